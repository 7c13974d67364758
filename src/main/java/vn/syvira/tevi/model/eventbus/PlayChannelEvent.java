/*
 * Event object carrying one Channel reference, stored as passed.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.Channel;

public class PlayChannelEvent {
    public Channel channel;

    public PlayChannelEvent(Channel channel) {
        this.channel = channel;
    }
}
