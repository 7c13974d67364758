/*
 * Builds, shows and returns the app's dialogs, toasts and croutons through static helpers. Most
 * custom dialogs start in createDialog, which makes a dimmed, transparent-backed Dialog with a
 * layout but does not show it. Each show method then finds views in that layout, wires listeners
 * that usually dismiss first and then call the caller's optional callback, and calls show. The
 * AlertDialog variants go through createAlertDialog and setButton instead. The toast and crouton
 * are kept in static fields so that a new one cancels the previous one, and onDestroy releases
 * them; popup buttons post play events on the default EventBus.
 */
package vn.syvira.tevi.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.adapter.ActionSheetAdapter;
import vn.syvira.tevi.base.ActionListener;
import vn.syvira.tevi.base.OnRecyclerViewItemClickListener;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.ActionSheetItem;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.UserAccount;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.PlayChannelEvent;
import vn.syvira.tevi.model.eventbus.PlayVideoEvent;
import vn.syvira.tevi.model.network.PopupEnt;
import vn.syvira.tevi.ui.AlphaOnClickButton;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.ui.StarBar;

public class DialogUtil {

  /**
   * Last toast made by showToastWithIcon, cancelled there before the next one is built, so toasts
   * from this class replace rather than queue.
   */
  private static Toast toast;

  /**
   * Crouton on screen or null; it is nulled by the cancel button, by the crouton's own onRemoved
   * callback, by a newer showCrouton and by onDestroy.
   */
  private static Crouton crouton;

  /**
   * Shows the image at link in a full-screen dialog; tapping the image dismisses it first, then
   * calls the listener if one was given.
   */
  public static Dialog showFullscreenImageDialog(Context context,
      String link,
      boolean cancelable,
      View.OnClickListener onImageClickedListener) {

    Dialog dialog = createDialog(context,
        R.style.DialogTheme,
        R.layout.dialog_image_fullscreen,
        cancelable);

    ImageView ivImage = (ImageView) dialog.findViewById(R.id.dialog_image_fullscreen_ivImage);
    ImageLoader.loadImage(link, 0, ImageLoader.ImageSize.SELF_SIZE, ivImage);
    ivImage.setOnClickListener(v -> {
      dialog.dismiss();
      if (onImageClickedListener != null) {
        onImageClickedListener.onClick(v);
      }
    });

    dialog.show();
    return dialog;
  }

  /**
   * Same as the link variant, but the image comes from a drawable resource id.
   */
  public static Dialog showFullscreenImageDialog(Context context,
      int imageResId,
      boolean cancelable,
      View.OnClickListener onImageClickedListener) {

    Dialog dialog = createDialog(context,
        R.style.DialogTheme,
        R.layout.dialog_image_fullscreen,
        cancelable);

    ImageView ivImage = (ImageView) dialog.findViewById(R.id.dialog_image_fullscreen_ivImage);
    ImageLoader.loadImage(imageResId, ivImage);
    ivImage.setOnClickListener(v -> {
      dialog.dismiss();
      if (onImageClickedListener != null) {
        onImageClickedListener.onClick(v);
      }
    });

    dialog.show();
    return dialog;
  }

  /**
   * The dialog is not cancelable, so only its buttons close it. popupEnt.buttonText must hold at
   * least one entry, since get(0) is read in both branches; with two or more, entries after the
   * second are ignored.
   */
  public static Dialog showPopupDialog(Context context, PopupEnt popupEnt) {

    Dialog dialog = createDialog(context, R.style.DialogTheme, R.layout.dialog_popup, false);

    ImageView ivTopCover = (ImageView) dialog.findViewById(R.id.dialog_popup_ivTopCover);
    TextView tvContent = (TextView) dialog.findViewById(R.id.dialog_popup_tvContent);
    Button btnPositive = (Button) dialog.findViewById(R.id.dialog_popup_btnPositive);
    Button btnNegative = (Button) dialog.findViewById(R.id.dialog_popup_btnNegative);

    ImageLoader.loadImage(popupEnt.imgUrl, 0, ImageLoader.ImageSize.SELF_SIZE, ivTopCover);
    tvContent.setText(popupEnt.content);

    boolean haveTwoButton = popupEnt.buttonText.size() > 1;

    // With two texts the first labels the positive button and the second a negative button that
    // only dismisses; with one the negative button is hidden.
    if (haveTwoButton) {
      btnPositive.setText(popupEnt.buttonText.get(0));
      btnNegative.setText(popupEnt.buttonText.get(1));
      btnNegative.setOnClickListener(v -> dialog.dismiss());
    } else {
      btnNegative.setVisibility(View.GONE);
      btnPositive.setText(popupEnt.buttonText.get(0));
    }
    // The positive button always dismisses; a null or empty link stops there, and any action
    // without a case does nothing more. For example, action VIDEO with link "abc" builds a Video
    // whose id is "abc" and posts it in a PlayVideoEvent.
    btnPositive.setOnClickListener(v -> {
      dialog.dismiss();
      if (popupEnt.link != null && popupEnt.link.length() > 0) {
        switch (popupEnt.action) {
          case VIDEO:
            Video video = new Video();
            video.setVideoId(popupEnt.link);
            EventBus.getDefault().post(new PlayVideoEvent(video));
            break;
          case CHANNEL:
            Channel channel = new Channel();
            channel.id = popupEnt.link;
            EventBus.getDefault().post(new PlayChannelEvent(channel));
            break;
          case OPEN_URL:
            Util.openBrowser(v.getContext(), popupEnt.link);
            break;
          case APP:
            Util.openAppByStoreUrl(v.getContext(), popupEnt.link);
            break;
        }
      }
    });

    dialog.show();
    return dialog;
  }

  /**
   * Not cancelable, so back or an outside touch cannot close it and one of the three buttons must
   * be pressed: neutral is rate now, positive is no thanks, negative is remind later.
   */
  public static Dialog showAppRatingDialog(Context context,
      DialogInterface.OnClickListener onRateNowClickedListener,
      DialogInterface.OnClickListener onRemindLaterClickedListener,
      DialogInterface.OnClickListener onNeverClickedListener) {

    AlertDialog dialog = createAlertDialog(context,
        context.getString(R.string.rate_app_tevi),
        context.getString(R.string.rate_app_tevi_des),
        false);

    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.rate_now),
        onRateNowClickedListener);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.no_thanks),
        onNeverClickedListener);
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.remind_later),
        onRemindLaterClickedListener);

    // Colors are applied in the show listener because AlertDialog.getButton returns the buttons
    // only once the dialog has been shown.
    dialog.setOnShowListener(di -> {
      dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(
          context.getResources().getColor(R.color.rate_now_title));
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
          context.getResources().getColor(R.color.gray));
      dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
          context.getResources().getColor(R.color.gray));
    });

    dialog.show();
    return dialog;
  }

  /**
   * All four int arguments are string resource ids. Button one sits in the negative slot and is
   * tinted gray; button two sits in the positive slot and is tinted red. The dialog is cancelable.
   */
  public static Dialog showUnrecoverableActionDialog(Context context,
      int titleId,
      int msgId,
      int btnOneTitle,
      DialogInterface.OnClickListener btnOneOnClickedListener,
      int btnTwoTitle,
      DialogInterface.OnClickListener btnTwoOnClickedListener) {
    AlertDialog dialog = createAlertDialog(context,
        context.getString(titleId),
        context.getString(msgId),
        true);

    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(btnOneTitle),
        btnOneOnClickedListener);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(btnTwoTitle),
        btnTwoOnClickedListener);

    dialog.setOnShowListener(di -> {
      Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
      btnNegative.setTextColor(context.getResources().getColor(R.color.gray));
      Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      btnPositive.setTextColor(context.getResources().getColor(R.color.red));
    });

    dialog.show();
    return dialog;
  }

  /**
   * Tells the user a newer version exists. "Upgrade" opens the store page of link; a forced
   * upgrade passes cancelable false, so back and outside touches do not close the dialog.
   */
  public static Dialog showUpgradeAppDialog(Activity activity, boolean cancelable, String link) {
    // Close uses a null listener, so it only dismisses through the AlertDialog's default button
    // handling.
    return showTwoButtonDialog(activity,
        activity.getString(R.string.notice),
        activity.getString(R.string.upgrade_app_prompt),
        cancelable,
        activity.getString(R.string.close),
        null,
        activity.getString(R.string.upgrade_app),
        (dialog, which) -> Util.showDownloadAppByStoreUrl(activity, link));
  }

  /**
   * ratingDescriptionColor must be at least as long as ratingDescriptions, because both are read
   * at the same index.
   */
  public static Dialog showRatingDialog(Context context,
      int[] ratingDescriptions,
      int[] ratingDescriptionColor,
      ActionListener<Integer> onRatingListener) {

    Dialog dialog = createDialog(context, R.style.DialogTheme, R.layout.dialog_rating, true);

    TextView tvRatingDescription =
        (TextView) dialog.findViewById(R.id.dialog_rating_tvRatingDescription);

    StarBar starBar = (StarBar) dialog.findViewById(R.id.starbar);
    starBar.setOnRatingSliderChangeListener(new StarBar.OnRatingSliderChangeListener() {
      @Override
      public boolean onStartRating() {
        return true;
      }

      @Override
      public void onPendingRating(int rating) {
        // Scales the rating to an index in 0..length-1 and truncates it. With 5 stars and 5
        // descriptions, rating 4 gives 4/5*4 = 3.2, so index 3; rating 5 gives 4; rating 0 gives
        // 0.
        int index = (int) (((float) rating / starBar.getNumStars()) * (ratingDescriptions.length
            - 1));

        int ratingDescription = ratingDescriptions[index];
        tvRatingDescription.setText(ratingDescription);
        tvRatingDescription.setTextColor(context.getResources()
            .getColor(ratingDescriptionColor[index]));
      }

      @Override
      public void onFinalRating(int rating, boolean swipe) {

      }

      @Override
      public void onCancelRating() {

      }
    });
    // Starts at four stars; Rate reports whatever rating the bar holds when it is pressed, and
    // Cancel reports nothing.
    starBar.setRating(4);

    Button btnRate = (Button) dialog.findViewById(R.id.dialog_rating_btnRate);
    btnRate.setOnClickListener(v -> {
      dialog.dismiss();
      if (onRatingListener != null) {
        onRatingListener.onCallback(starBar.getRating());
      }
    });

    Button btnCancel = (Button) dialog.findViewById(R.id.dialog_rating_btnCancel);
    btnCancel.setOnClickListener(v -> dialog.dismiss());

    dialog.show();
    return dialog;
  }

  /**
   * Each subscription shows a new login dialog. subscribeOn the main thread makes the dialog get
   * built on the UI thread, and the result is delivered there too. The observable emits the
   * account and then completes, or completes without a value.
   */
  public static Observable<UserAccount> showLoginDialogObservable(MainActivity mainActivity) {
    return Observable.create(new Observable.OnSubscribe<UserAccount>() {
      @Override
      public void call(Subscriber<? super UserAccount> subscriber) {
        // The close and ignore taps, back, a touch outside and a failed or cancelled login
        // complete without onNext, so subscribers see an empty completion when the user declines
        // to log in.
        DialogUtil.showLoginDialog(mainActivity,
            userAccount -> {
              subscriber.onNext(userAccount);
              subscriber.onCompleted();
            },
            v -> subscriber.onCompleted());
      }
    })
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * With no close listener, declining or failing to log in gives the caller no callback at all.
   */
  public static Dialog showLoginDialog(MainActivity mainActivity,
      ActionListener<UserAccount> onUserLoggedInListener) {
    return showLoginDialog(mainActivity, onUserLoggedInListener, null);
  }

  public static Dialog showLoginDialog(MainActivity mainActivity,
      ActionListener<UserAccount> onUserLoggedInListener,
      View.OnClickListener onBtnCloseClickListener) {
    // Cancelable, so createDialog also lets a touch-up on the decor cancel it, and that reaches
    // the cancel listener set below.
    Dialog dialog = createDialog(mainActivity, R.style.DialogTheme, R.layout.dialog_login, true);

    ImageButton btnLoginFB = (ImageButton) dialog.findViewById(R.id.dialog_login_btnLoginFB);
    btnLoginFB.setOnClickListener(v -> {
      // The dialog is dismissed before the login starts. The login listener is called only when
      // the login emits an account, and the close listener when it fails or is cancelled.
      dialog.dismiss();

      mainActivity.loginFb().subscribe(new SubscriberImpl<UserAccount>() {
        // Tells a completion that follows an account apart from one that came without any.
        private boolean loggedIn;

        @Override
        public void onNext(UserAccount userAccount) {
          loggedIn = true;
          if (onUserLoggedInListener != null) {
            onUserLoggedInListener.onCallback(userAccount);
          }
        }

        @Override
        public void onCompleted() {
          // A login cancelled on the sign-in screen completes without an account, and ends as a
          // close does.
          if (!loggedIn && onBtnCloseClickListener != null) {
            onBtnCloseClickListener.onClick(v);
          }
        }

        @Override
        public void onError(Throwable e) {
          // A failed login ends as a close does.
          if (onBtnCloseClickListener != null) {
            onBtnCloseClickListener.onClick(v);
          }
        }
      });
    });

    /**
     * Release rx observable {@link #showLoginDialogObservable(MainActivity)}
     */
    View.OnClickListener onCloseListener = v -> {
      dialog.dismiss();
      if (onBtnCloseClickListener != null) {
        onBtnCloseClickListener.onClick(v);
      }
    };

    ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.dialog_login_btnClose);
    // The close button and the ignore text share one listener, so both dismiss and then report
    // through the close listener.
    btnClose.setOnClickListener(onCloseListener);

    TextView tvIgnore = (TextView) dialog.findViewById(R.id.dialog_login_tvIgnore);
    tvIgnore.setOnClickListener(onCloseListener);

    // Back and touches outside or on the decor cancel the dialog, which closes it the same way.
    dialog.setOnCancelListener(d -> onCloseListener.onClick(btnClose));

    dialog.show();
    return dialog;
  }

  public static Crouton showCrouton(Activity activity, int textId, boolean success) {

    // Only one crouton is kept at a time: the previous one is cancelled before the new view is
    // inflated.
    if (crouton != null) {
      crouton.cancel();
      crouton = null;
    }

    ViewGroup container =
        (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_crouton_with_icon, null);

    ViewGroup backgroundContainer = (ViewGroup) container.findViewById(R.id.crouton_bgContainer);
    // Success gets the blue background and success icon; failure gets red and the fail icon.
    backgroundContainer.setBackgroundColor(activity.getResources().getColor(
        success ? R.color.trans_blue : R.color.trans_red));

    TextView textView = (TextView) container.findViewById(R.id.crouton_tvTitle);
    textView.setText(textId);

    textView.setCompoundDrawablesWithIntrinsicBounds(
        success ? R.drawable.ic_notice_success : R.drawable.ic_notice_fail, 0, 0, 0);

    final ImageButton btnCancel = (ImageButton) container.findViewById(R.id.crouton_btnCancel);
    btnCancel.setOnClickListener(v -> {
      if (crouton != null) {
        crouton.hide();
        crouton = null;
      }
    });

    // In portrait the content is pushed down by the height Util.getNavigationBarHeight returns; in
    // landscape there is no top padding.
    int yOffset = 0;
    if (activity.getResources().getConfiguration().orientation ==
        Configuration.ORIENTATION_PORTRAIT) {
      yOffset = Util.getNavigationBarHeight(activity);
    }
    container.setPadding(0, yOffset, 0, 0);

    crouton = Crouton.make(activity, container);
    de.keyboardsurfer.android.widget.crouton.Configuration configuration =
        new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setInAnimation(
            R.anim.crouton_slide_in_top)
            .setOutAnimation(R.anim.crouton_slide_out_top)
            .build();
    crouton.setConfiguration(configuration);

    // Clears the field once the library removes the crouton, so a later call does not cancel one
    // that has already finished.
    crouton.setLifecycleCallback(new LifecycleCallback() {
      @Override
      public void onDisplayed() {

      }

      @Override
      public void onRemoved() {
        crouton = null;
      }
    });

    crouton.show();
    return crouton;
  }

  /////////////// Toast ///////////////

  public static Toast showToastWithIcon(Context context, int textId, int iconResId) {
    // Defaults to bottom gravity and passes 2000 as the duration value.
    return showToastWithIcon(context, context.getString(textId), iconResId, Gravity.BOTTOM,
        2000);
  }

  public static Toast showToastWithIcon(Context context,
      int textId,
      int iconResId,
      int gravity,
      int toastDuration) {
    return showToastWithIcon(context, context.getString(textId), iconResId, gravity,
        toastDuration);
  }

  /**
   * Toast with icon
   */
  public static Toast showToastWithIcon(Context context,
      String text,
      int iconResId,
      int gravity,
      int toastDuration) {
    // Cancels any toast still showing, so the new one appears at once.
    if (toast != null) {
      toast.cancel();
      toast = null;
    }

    // Inflated with no parent, and only its text view is later set as the toast's view.
    View layout = LayoutInflater.from(context).inflate(R.layout.layout_toast_with_icon, null);

    // set a message
    TextView textView = (TextView) layout.findViewById(R.id.tvToastWithIcon);

    textView.setText(text);
    textView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);

    // Toast
    toast = new Toast(context);

    // Portrait keeps the toast's default y offset. Landscape uses minus half the value
    // Util.getNavigationBarHeight returns; for example, 96 gives -48.
    int yOffset;
    if (context.getResources().getConfiguration().orientation ==
        Configuration.ORIENTATION_PORTRAIT) {
      yOffset = toast.getYOffset();
    } else {
      yOffset = -Util.getNavigationBarHeight(context) / 2;
    }

    toast.setGravity(gravity, 0, yOffset);
    toast.setDuration(toastDuration);
    toast.setView(textView);

    toast.show();

    return toast;
  }

  /**
   *  dialog_webview.xml
   */
  public static Dialog showWebDialog(Context context,
      String url,
      View.OnClickListener onBtnCloseClicked) {

    // Cancelable dialog with an in-dialog web page; the close button dismisses it and then calls
    // the optional listener.
    Dialog dialog = createDialog(context, R.style.DialogTheme, R.layout.dialog_webview, true);

    AlphaOnClickButton btnClose = (AlphaOnClickButton) dialog.findViewById(R.id.webView_btnClose);
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();

        if (onBtnCloseClicked != null) {
          onBtnCloseClicked.onClick(v);
        }
      }
    });

    FrameLayout frProgress = (FrameLayout) dialog.findViewById(R.id.webView_frProgress);
    TextView tvProgress = (TextView) dialog.findViewById(R.id.webView_tvProgress);

    // Set WebView
    final View.OnTouchListener touchEnable = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    };

    // Returning true consumes every touch, so the page cannot be used while the progress overlay
    // is up; touchEnable returns false and lets touches through again.
    final View.OnTouchListener touchDisable = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    };

    final AlphaOnClickButton btnBack = (AlphaOnClickButton) dialog.findViewById(R.id.webView_btnBack);
    final AlphaOnClickButton btnForward =
        (AlphaOnClickButton) dialog.findViewById(R.id.webView_btnForward);

    WebView webView = (WebView) dialog.findViewById(R.id.webView_wvWeb);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setBuiltInZoomControls(false);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

    // After each finished page, the back and forward buttons are enabled only if the page history
    // allows that step.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(webView, url);
        btnBack.setEnabled(view.canGoBack());
        btnForward.setEnabled(view.canGoForward());
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description,
          String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);

        // A load error is shown as a bottom toast with the error description; the dialog stays
        // open.
        showToastWithIcon(context, description, R.drawable.ic_error, Gravity.BOTTOM, 2000);
      }
    });
    // The first progress update while the overlay is hidden shows it and blocks touches. The text
    // is the please-wait string followed by the number and "%", for example 42 gives "...42%". At
    // exactly 100 the overlay hides and touches are let through.
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        if (frProgress.getVisibility() == View.GONE) {
          webView.setOnTouchListener(touchDisable);
          frProgress.setVisibility(View.VISIBLE);
        }
        String stringProgress = context.getResources().getString(R.string.please_wait)
            + progress
            + "%";
        tvProgress.setText(stringProgress);

        if (progress == 100) {
          frProgress.setVisibility(View.GONE);
          webView.setOnTouchListener(touchEnable);
        }
      }
    });

    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        webView.goBack();
      }
    });

    btnForward.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        webView.goForward();
      }
    });

    // Loading starts before the dialog is shown, so progress updates can arrive while it is
    // opening.
    webView.loadUrl(url);

    dialog.show();

    return dialog;
  }

  /**
   * Layout: {@link R.layout#dialog_waiting}
   */
  public static Dialog showWaitingDialog(Context context, boolean cancelable) {
    // Uses the platform translucent no-title theme instead of DialogTheme; createDialog still adds
    // the dim and the transparent background.
    Dialog dialog = createDialog(context,
        android.R.style.Theme_Translucent_NoTitleBar,
        R.layout.dialog_waiting,
        cancelable);

    dialog.show();
    return dialog;
  }

  public static Dialog showOkCancelDialog(Context context,
      String message,
      boolean cancelable,
      DialogInterface.OnClickListener onBtnOkClickListener,
      DialogInterface.OnClickListener onBtnCancelClickListener) {

    // OK goes into the negative slot and Cancel into the positive slot, because
    // showTwoButtonDialog maps button one to negative and button two to positive.
    return showTwoButtonDialog(context,
        context.getString(R.string.notice),
        message,
        cancelable,
        context.getString(R.string.ok),
        onBtnOkClickListener,
        context.getString(R.string.cancel),
        onBtnCancelClickListener);
  }

  /**
   * @param buttonOneTitle can call {@link Context#getString(int)}
   * @param buttonTwoTitle can call {@link Context#getString(int)}
   */
  public static Dialog showTwoButtonDialog(Context context,
      String title,
      String message,
      boolean cancelable,
      String buttonOneTitle,
      DialogInterface.OnClickListener onBtnOneClickListener,
      String buttonTwoTitle,
      DialogInterface.OnClickListener onBtnTwoClickListener) {

    // Button one takes the negative slot and button two the positive slot; a null listener leaves
    // that button only dismissing the dialog.
    AlertDialog dialog = createAlertDialog(context, title, message, cancelable);
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonOneTitle, onBtnOneClickListener);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonTwoTitle, onBtnTwoClickListener);

    dialog.show();
    return dialog;
  }

  public static Dialog showOkDialog(Context context,
      String message,
      boolean cancelable,
      DialogInterface.OnClickListener onBtnOkClickListener) {

    // Single OK button under the notice title.
    return showOneButtonDialog(context,
        context.getString(R.string.notice),
        message,
        cancelable,
        context.getString(R.string.ok),
        onBtnOkClickListener);
  }

  public static Dialog showOneButtonDialog(Context context,
      String title,
      String message,
      boolean cancelable,
      String buttonTitle,
      DialogInterface.OnClickListener onBtnClickListener) {

    // The one button always takes the positive slot.
    AlertDialog dialog = createAlertDialog(context, title, message, cancelable);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonTitle, onBtnClickListener);

    dialog.show();
    return dialog;
  }

  /**
   * 返回dialog对象
   *
   * @param iconIds Can be null
   */
  public static Dialog showActionSheetDialog(Context context,
      int[] titleIds,
      int[] iconIds,
      OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {

    // Resolves each title id to its string. When iconIds is not null it must be at least as long
    // as titleIds, because the overload below reads it at the same indexes.
    String[] titles = new String[titleIds.length];
    for (int i = 0; i < titleIds.length; i++) {
      titles[i] = context.getString(titleIds[i]);
    }
    return showActionSheetDialog(context, titles, iconIds, onRecyclerViewItemClickListener);
  }

  public static Dialog showActionSheetDialog(Context context,
      String[] titles,
      int[] iconIds,
      final OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {

    final Dialog dialog =
        createDialog(context, R.style.ActionSheetDialog, R.layout.dialog_action_sheet, true);

    List<ActionSheetItem> items = new ArrayList<>();
    for (int i = 0; i < titles.length; i++) {
      ActionSheetItem item = new ActionSheetItem();
      // A null iconIds array or a 0 entry falls back to the transparent shape drawable.
      item.iconResId = iconIds != null ?
          iconIds[i] != 0 ? iconIds[i] : R.drawable.shape_transparent :
          R.drawable.shape_transparent;
      item.title = titles[i];
      items.add(item);
    }
    // A cancel row is always appended last, so the list holds titles.length + 1 items.
    ActionSheetItem item = new ActionSheetItem();
    item.title = context.getString(R.string.cancel);
    item.iconResId = R.drawable.selector_button_cancel;
    items.add(item);

    final RecyclerView rvList = (RecyclerView) dialog.findViewById(R.id.rvList);
    rvList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    rvList.addItemDecoration(new DividerDecoration(context, R.drawable.shape_divider));

    ActionSheetAdapter adapter = new ActionSheetAdapter(rvList);
    // Every tap dismisses. The last position is the cancel row and is not forwarded, so with 3
    // titles positions 0 to 2 reach the listener and position 3 does not. Forwarded positions
    // match the title indexes.
    adapter.setOnRecyclerViewItemClickListener((recyclerView, clickedView, position) -> {

      dialog.dismiss();

      // Handle callback on click item. ignore click at item cancel
      if (!(position == (rvList.getAdapter().getItemCount() - 1))) {
        if (onRecyclerViewItemClickListener != null) {
          onRecyclerViewItemClickListener.onRecyclerViewItemClick(recyclerView,
              clickedView,
              position);
        }
      }
    });

    adapter.setOptions(items);
    rvList.setAdapter(adapter);

    dialog.show();

    return dialog;
  }

  /**
   * Builds the AlertDialog without showing it, so callers can add buttons and listeners before
   * calling show.
   */
  private static AlertDialog createAlertDialog(Context context,
      String title,
      String message,
      boolean cancelable) {
    return new AlertDialog.Builder(context).setTitle(title)
        .setMessage(message)
        .setCancelable(cancelable)
        .create();
  }

  /**
   * Create new dialog but not show
   */
  private static Dialog createDialog(Context context,
      int themeId,
      int layoutId,
      boolean cancelable) {
    // The dialog is not shown here; callers find their views and call show themselves.
    Dialog dialog = new Dialog(context, themeId);

    // A transparent window background lets the layout's own shape show, and 0.7 dims what lies
    // behind the dialog.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 调用使背景变暗

    // 背景透明度
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.dimAmount = 0.7f;
    dialog.getWindow().setAttributes(lp);

    // 点击外面dismiss
    if (cancelable) {
      // On a cancelable dialog, any touch-up that reaches the decor view itself cancels it, as a
      // touch outside does. Touches consumed by child views never get here.
      dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          boolean isTouchUpEvent = event.getAction() == MotionEvent.ACTION_UP;
          if (isTouchUpEvent) {
            dialog.cancel();
          }
          return isTouchUpEvent;
        }
      });
    }

    // Back and outside touches follow the same flag; with false, only the content's own controls
    // can close the dialog.
    dialog.setCancelable(cancelable);
    dialog.setCanceledOnTouchOutside(cancelable);
    // The content is set only after the window is configured; callers' findViewById calls work
    // only after this line.
    dialog.setContentView(layoutId);

    // 显示dialog，关闭键盘
    dialog.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    // dialog dismiss => 取消透明背景
    dialog.setOnDismissListener(d -> {
      dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      dialog.getWindow().getAttributes().dimAmount = 0.0f;
    });

    return dialog;
  }

  /**
   * Cancels and drops the crouton. The toast reference is dropped without being cancelled, so a
   * toast already on screen runs out its time.
   */
  public static void onDestroy() {
    if (toast != null) {
      toast = null;
    }

    if (crouton != null) {
      crouton.cancel();
      crouton = null;
    }
  }
}
