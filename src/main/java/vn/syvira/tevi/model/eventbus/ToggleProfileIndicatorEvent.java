/*
 * Plain event object holding one public boolean flag, show, set by its constructor.
 */
package vn.syvira.tevi.model.eventbus;

public class ToggleProfileIndicatorEvent {
    public boolean show;

    public ToggleProfileIndicatorEvent(boolean show) {
        this.show = show;
    }
}
