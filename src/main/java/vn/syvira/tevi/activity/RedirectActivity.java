/*
 * Turns an inbound deep link or app link into redirect extras for MainActivity, then closes
 * itself. onCreate prefers the App Links target URL over the intent's raw data URI and passes it
 * to handleTargetUrl, which returns null for anything it cannot parse; getKeyFromUrl pulls the
 * value out of a dotted web path segment.
 */
package vn.syvira.tevi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import bolts.AppLinks;

import java.util.List;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.util.DebugLog;

public class RedirectActivity extends AppCompatActivity {

    private static final String TEVI_SCHEME = "tevi";

    private static final String QUERY_PARAMS_KEY = "key";

    private static final String TAG = RedirectActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = null;
        // deeplink
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        // The App Links target URL wins; the raw data URI is only read when AppLinks finds none.
        if (targetUrl != null) {
            data = handleTargetUrl(targetUrl);
        } else {
            // app linking
            Uri uri = getIntent().getData();
            if (uri != null) {
                data = handleTargetUrl(uri);
            }
        }
        if (data != null) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and drops the
            // activities above it instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(data);
            startActivity(intent);
        }
        // Finishes whether or not a redirect was sent, so this activity never stays on the back
        // stack.
        finish();
    }

    private Bundle handleTargetUrl(Uri uri) {
        Bundle data = null;
        try {
            String scheme = uri.getScheme();
            if (scheme != null) {
                final List<String> pathSegments = uri.getPathSegments();
                // Only URIs with exactly two path segments, type then value, produce extras; all
                // others return null.
                if (pathSegments != null && pathSegments.size() == 2) {
                    String type = pathSegments.get(0);
                    String key = "";
                    switch (scheme) {
                        case TEVI_SCHEME:
                            key = pathSegments.get(1);
                            data = new Bundle();
                            data.putString(Constants.KEY_REDIRECT, Constants.RedirectType.URL_SCHEME.name());
                            data.putString(Constants.KEY_URL_SCHEME_TYPE, type);
                            data.putString(Constants.KEY_URL_SCHEME_VALUE, key);
                            break;
                        case "http":
                        case "https":
                            // Gson maps the first segment onto the enum; a name it cannot map
                            // gives null, so no Bundle is built, and a parse error lands in the
                            // catch below.
                            Constants.TeviMediaType teviMediaType = TeviApplication.GSON.fromJson(type, Constants.TeviMediaType.class);
                            if (teviMediaType != null) {
                                switch (teviMediaType) {
                                    case VIDEO:
                                        key = getKeyFromUrl(pathSegments.get(1));
                                        break;
                                    case CHANNEL:
                                        key = uri.getQueryParameter(QUERY_PARAMS_KEY);
                                        break;
                                }
                                data = new Bundle();
                                data.putString(Constants.KEY_REDIRECT, Constants.RedirectType.URL_SCHEME.name());
                                // A found key is sent as VIDEO; with no key, for example a URL
                                // lacking the "key" query parameter, the value is taken from the
                                // second segment and sent as CHANNEL.
                                if (key != null) {
                                    data.putString(Constants.KEY_URL_SCHEME_TYPE, TeviApplication.GSON.toJson(Constants.TeviMediaType.VIDEO));
                                    data.putString(Constants.KEY_URL_SCHEME_VALUE, key);
                                } else {
                                    key = getKeyFromUrl(pathSegments.get(1));
                                    data.putString(Constants.KEY_URL_SCHEME_TYPE, TeviApplication.GSON.toJson(Constants.TeviMediaType.CHANNEL));
                                    data.putString(Constants.KEY_URL_SCHEME_VALUE, key);
                                }
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a substring error from getKeyFromUrl, is logged and whatever
            // data was built so far is returned.
            DebugLog.e(TAG, e);
        }
        return data;
    }

    private String getKeyFromUrl(String url) {
        // Returns the text between the last two dots: "some-title.abc123.html" gives "abc123", and
        // "abc.html" gives "abc" because the second search returns -1. A string with no dot makes
        // substring throw.
        int lastDotIndex = url.lastIndexOf('.');
        int secondLastDotIndex = url.substring(0, lastDotIndex).lastIndexOf('.');
        return url.substring(secondLastDotIndex + 1, lastDotIndex);
    }
}
