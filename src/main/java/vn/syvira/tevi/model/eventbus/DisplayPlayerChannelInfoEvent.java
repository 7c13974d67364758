/*
 * Event object carrying a Channel reference, held as passed, not copied.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.model.Channel;

public class DisplayPlayerChannelInfoEvent {
    public Channel channel;

    public DisplayPlayerChannelInfoEvent(Channel channel) {
        this.channel = channel;
    }
}
