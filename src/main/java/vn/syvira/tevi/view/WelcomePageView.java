/*
 * Declares a single operation that loads a welcome page's background image.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface WelcomePageView extends MvpView{
    void loadBackgroundImage();
}
