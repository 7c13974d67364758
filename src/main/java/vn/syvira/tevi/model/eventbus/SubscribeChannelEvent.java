/*
 * Event object carrying one Channel reference, stored as passed to the constructor.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.Channel;

public class SubscribeChannelEvent {
    public Channel channel;

    public SubscribeChannelEvent(Channel channel) {
        this.channel = channel;
    }
}
