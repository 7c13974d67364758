/*
 * MVP view contract with one call that renders a given Channel.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import vn.syvira.tevi.model.Channel;

public interface ChannelFullDescriptionView extends MvpView {
    void displayChannel(Channel channel);
}
