/*
 * Event object holding a single tab position, set through the constructor.
 */
package vn.syvira.tevi.model.eventbus;

public class AppLogoClickEvent {
    public int tabPosition;

    public AppLogoClickEvent(int tabPosition) {
        this.tabPosition = tabPosition;
    }
}
