/*
 * Event object carrying one Channel reference, stored as passed to the constructor.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.Channel;

public class ShowChannelDetailEvent {
    public Channel channel;

    public ShowChannelDetailEvent(Channel channel) {
        this.channel = channel;
    }
}
