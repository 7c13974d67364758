/*
 * Wraps a static SimpleFacebook instance so that login, profile lookup, feed publishing, comment
 * fetching and logout each return an Observable that starts its request when it is subscribed.
 * init stores the app configuration once. The activity lifecycle calls keep the shared fb field
 * and app-event logging tied to the foreground activity, and onActivityResult passes results
 * through to the SDK. Each Observable starts its request on a new thread and delivers results on
 * the Android main thread. A user cancel in login, getProfile or shareFeed ends as a plain
 * completion with no item, not as an error.
 */
package vn.syvira.tevi.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.appevents.AppEventsLogger;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Comment;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnCommentsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.util.DebugLog;

/**
 * Static wrapper that turns SimpleFacebook callbacks into Observables. fb is set only in onResume,
 * so every method that uses it, except onDestroy, needs onResume to have run first.
 */
public class FacebookService {
    private static final String TAG = FacebookService.class.getSimpleName();
    /**
     * Shared by every static method and replaced with the current activity's instance on each
     * onResume, so calls made after another activity resumes go through that activity's instance.
     */
    static SimpleFacebook fb;

    /**
     * Only stores the configuration built from the app id string resource and the three requested
     * permissions; it does not set fb.
     */
    public static void init(Context context) {
        Permission[] permissions = new Permission[]{
                Permission.USER_PHOTOS,
                Permission.EMAIL,
                Permission.PUBLISH_ACTION
        };

        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(context.getString(R.string.fb_app_id))
                .setPermissions(permissions)
                .build();

        SimpleFacebook.setConfiguration(configuration);
    }

    /**
     * Reads fb directly, so calling it before any onResume throws NullPointerException.
     */
    public static boolean isLogin() {
        return fb.isLogin();
    }

    /**
     * Emits the access token once, then completes. A cancel, reported either through onCancel or
     * through a failure reason that contains "cancel", completes with no item, so an empty
     * completion means the user backed out.
     */
    public static Observable<String> login() {
        return prepareObservable(
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(final Subscriber<? super String> subscriber) {
                        fb.login(new OnLoginListener() {
                            @Override
                            public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                                subscriber.onNext(accessToken);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onCancel() {
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onException(Throwable throwable) {
                                DebugLog.e(TAG, throwable);
                                subscriber.onError(throwable);
                            }

                            @Override
                            public void onFail(String reason) {
                                // The check is a case-insensitive substring match: a reason such
                                // as "User Canceled" becomes a completion, and any other text
                                // becomes an Exception carrying that reason.
                                if (reason.toLowerCase().contains("cancel")) {
                                    subscriber.onCompleted();
                                } else {
                                    Exception e = new Exception(reason);
                                    DebugLog.e(TAG, e);
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })
        );
    }

    /**
     * Requests id, name, an avatar of avatarSize by avatarSize and a cover of coverWidth by
     * coverHeight in a single profile call; for example, getProfile(100, 800, 300) asks for a
     * 100x100 SMALL picture and an 800x300 LARGE cover. It emits one Profile and handles cancel
     * and failure the same way login does.
     */
    public static Observable<Profile> getProfile(final int avatarSize, final int coverWidth, final int coverHeight) {
        return prepareObservable(
                Observable.create(new Observable.OnSubscribe<Profile>() {
                    @Override
                    public void call(final Subscriber<? super Profile> subscriber) {
                        PictureAttributes avatarPictureAttributes = Attributes.createPictureAttributes();
                        avatarPictureAttributes.setWidth(avatarSize);
                        avatarPictureAttributes.setHeight(avatarSize);
                        avatarPictureAttributes.setType(PictureAttributes.PictureType.SMALL);

                        PictureAttributes coverPictureAttributes = Attributes.createPictureAttributes();
                        coverPictureAttributes.setWidth(coverWidth);
                        coverPictureAttributes.setHeight(coverHeight);
                        coverPictureAttributes.setType(PictureAttributes.PictureType.LARGE);

                        Profile.Properties properties = new Profile.Properties.Builder()
                                .add("id")
                                .add("name")
                                .add("picture", avatarPictureAttributes)
                                .add("cover", coverPictureAttributes)
                                .build();
                        fb.getProfile(properties, new OnProfileListener() {
                            @Override
                            public void onException(Throwable throwable) {
                                DebugLog.e(TAG, throwable);
                                subscriber.onError(throwable);
                            }

                            @Override
                            public void onFail(String reason) {
                                if (reason.toLowerCase().contains("cancel")) {
                                    subscriber.onCompleted();
                                } else {
                                    Exception e = new Exception(reason);
                                    DebugLog.e(TAG, e);
                                    // Subscribers receive a new Exception with the same message,
                                    // not the instance that was just logged.
                                    subscriber.onError(new Exception(reason));
                                }
                            }

                            @Override
                            public void onComplete(Profile response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        });
                    }
                })
        );
    }

    /**
     * Publishes a feed post built from the caption and link, emits the response string once, then
     * completes; cancel reasons complete with no item, as in login.
     */
    public static Observable<String> shareFeed(final String caption, final String link) {
        return prepareObservable(
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(final Subscriber<? super String> subscriber) {
                        Feed feed = new Feed.Builder()
                                .setCaption(caption)
                                .setLink(link)
                                .build();
                        fb.publish(feed, true, new OnPublishListener() {
                            @Override
                            public void onException(Throwable throwable) {
                                DebugLog.e(TAG, throwable);
                                subscriber.onError(throwable);
                            }

                            @Override
                            public void onFail(String reason) {
                                if (reason.toLowerCase().contains("cancel")) {
                                    subscriber.onCompleted();
                                } else {
                                    Exception e = new Exception(reason);
                                    DebugLog.e(TAG, e);
                                    subscriber.onError(new Exception(reason));
                                }
                            }

                            @Override
                            public void onComplete(String response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        });
                    }
                })
        );
    }

    /**
     * Unlike the other calls, every onFail reason, including a cancel, becomes an error. Each
     * successful response is logged as JSON through the app's shared Gson before it is emitted.
     */
    public static Observable<List<Comment>> getComments(final String entityId) {
        return prepareObservable(
                Observable.create(new Observable.OnSubscribe<List<Comment>>() {
                    @Override
                    public void call(final Subscriber<? super List<Comment>> subscriber) {
                        fb.getComments(entityId, new OnCommentsListener() {
                            @Override
                            public void onComplete(List<Comment> response) {
                                DebugLog.i(TAG, "Comments: " + TeviApplication.GSON.toJson(response));
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onException(Throwable throwable) {
                                DebugLog.e(TAG, throwable);
                                subscriber.onError(throwable);
                            }

                            @Override
                            public void onFail(String reason) {
                                Exception e = new Exception(reason);
                                DebugLog.e(TAG, e);
                                subscriber.onError(e);
                            }
                        });
                    }
                })
        );
    }

    /**
     * Only onLogout is handled, so true is the only value this Observable can emit.
     */
    public static Observable<Boolean> logout() {
        return prepareObservable(
                Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(final Subscriber<? super Boolean> subscriber) {
                        fb.logout(new OnLogoutListener() {
                            @Override
                            public void onLogout() {
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }
                        });
                    }
                })
        );
    }

    /**
     * subscribeOn makes each subscription run OnSubscribe.call, and so start the SDK request, on a
     * fresh thread. observeOn delivers onNext, onCompleted and onError on the main thread, so
     * subscribers can update views directly.
     */
    private static <T> Observable<T> prepareObservable(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Meant to be called from each activity's onResume: it rebinds fb to that activity and starts
     * app-event logging, which onPause stops.
     */
    public static void onResume(Activity activity) {
        fb = SimpleFacebook.getInstance(activity);
        AppEventsLogger.activateApp(activity);
    }

    public static void onPause(Activity activity) {
        AppEventsLogger.deactivateApp(activity);
    }

    /**
     * Forwards the hosting activity's results to fb unchanged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        fb.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This is the only method that checks fb for null, so it can run even if onResume never did.
     * It does not clear fb, which keeps pointing at the cleaned instance until the next onResume.
     */
    public static void onDestroy() {
        if (fb != null) {
            fb.clean();
        }
    }
}
