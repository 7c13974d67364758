/*
 * Event object pairing a link string with a last viewed position; Video persists a field of the
 * same name.
 */
package vn.syvira.tevi.model.eventbus;

public class OfflineVideoProgressUpdateEvent {
     public String link;
     public int lastViewedPosition;

     public OfflineVideoProgressUpdateEvent(String link, int lastViewedPosition) {
          this.link = link;
          this.lastViewedPosition = lastViewedPosition;
     }
}
