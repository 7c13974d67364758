package vn.syvira.tevi.model.eventbus;

/**
 * No payload; receivers must read the progress from elsewhere.
 */
public class OfflineVideoProgressPercentUpdateEvent {
    // currently do nothing
}
