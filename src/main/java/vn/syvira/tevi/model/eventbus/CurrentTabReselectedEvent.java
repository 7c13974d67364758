/*
 * Event object that carries one tab index through its public field.
 */
package vn.syvira.tevi.model.eventbus;

public class CurrentTabReselectedEvent {
    public int tabIndex; // tab index

    public CurrentTabReselectedEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
