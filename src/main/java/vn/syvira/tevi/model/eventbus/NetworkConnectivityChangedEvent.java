/*
 * Event object carrying a single isOnline flag set by the constructor.
 */
package vn.syvira.tevi.model.eventbus;

public class NetworkConnectivityChangedEvent {
    public boolean isOnline;

    public NetworkConnectivityChangedEvent(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
