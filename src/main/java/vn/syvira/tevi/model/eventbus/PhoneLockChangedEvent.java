/*
 * Event object carrying a single isLocked flag set by the constructor.
 */
package vn.syvira.tevi.model.eventbus;

public class PhoneLockChangedEvent {
    public boolean isLocked;

    public PhoneLockChangedEvent(boolean isLocked) {
        this.isLocked = isLocked;
    }
}
