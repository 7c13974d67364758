/*
 * Shows the splash images and resets two app-wide popup flags. Once the Google Play Services check
 * passes, it registers the GCM key and, after a delay, forwards any launch extras as a sticky
 * RedirectEvent. It then opens the welcome pages on first run, or MainActivity afterwards.
 * onCancel, registered through that check, exits the app.
 */
package vn.syvira.tevi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.eventbus.RedirectEvent;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;

public class SplashActivity extends AppCompatActivity implements DialogInterface.OnCancelListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        TeviApplication.showedRateApp = false;
        TeviApplication.showPopup = false;

        ImageView ivBackground = (ImageView) findViewById(R.id.splash_ivBackground);
        Picasso.with(this).load(R.drawable.bg_splash).into(ivBackground);
        ImageView ivLogo = (ImageView) findViewById(R.id.splash_ivLogo);
        Picasso.with(this).load(R.drawable.ic_splash_logo).into(ivLogo);

        // Without a passing check no navigation is scheduled from here.
        if (Util.checkGooglePlayServices(this, this)) {
            Util.getGCMKey(this);

            Util.delayExecute(2000).subscribe(new SubscriberImpl<Long>() {
                @Override
                public void onNext(Long tick) {
                    Bundle data = getIntent().getExtras();
                    if (data != null) {
                        // Posted sticky so a subscriber that registers after the next activity
                        // starts still receives the redirect extras.
                        EventBus.getDefault().postSticky(new RedirectEvent(data));
                    }
                    // The welcome flag is set by WelcomeActivity's Next button, so the welcome
                    // pages show only until that button is tapped.
                    if (!PrefUtil.isViewWelcomePage()) {
                        startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Left empty so Back does nothing while the splash is showing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Util.exitApp(this);
    }
}
