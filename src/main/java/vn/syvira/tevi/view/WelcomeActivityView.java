/*
 * Declares no operations of its own; it only marks the welcome activity as an MvpView.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface WelcomeActivityView extends MvpView{
}
