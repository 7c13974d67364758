/*
 * Event object carrying a tab position and a float offset, both given to the constructor.
 */
package vn.syvira.tevi.model.eventbus;

public class GenrePageScrolledEvent {
    public int tabPosition;
    public float positionOffset;

    public GenrePageScrolledEvent(int tabPosition, float positionOffset) {
        this.tabPosition = tabPosition;
        this.positionOffset = positionOffset;
    }
}
