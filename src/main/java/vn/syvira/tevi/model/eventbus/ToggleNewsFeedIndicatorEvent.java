/*
 * Plain event object holding one public boolean flag, show, set by its constructor.
 */
package vn.syvira.tevi.model.eventbus;

public class ToggleNewsFeedIndicatorEvent {
    public boolean show;

    public ToggleNewsFeedIndicatorEvent(boolean show) {
        this.show = show;
    }
}
