/*
 * Event object carrying one link string, like Video's linkShare field.
 */
package vn.syvira.tevi.model.eventbus;

public class ShareFbEvent {
    public String linkShare;

    public ShareFbEvent(String linkShare) {
        this.linkShare = linkShare;
    }
}
