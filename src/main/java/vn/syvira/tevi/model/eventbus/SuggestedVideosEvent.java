/*
 * Plain event object holding one public boolean flag, showed, set by its constructor.
 */
package vn.syvira.tevi.model.eventbus;

public class SuggestedVideosEvent {
    public boolean showed;

    public SuggestedVideosEvent(boolean showed) {
        this.showed = showed;
    }
}
