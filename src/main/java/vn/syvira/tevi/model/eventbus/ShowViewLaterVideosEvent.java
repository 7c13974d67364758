package vn.syvira.tevi.model.eventbus;

/**
 * No payload; the event type alone is the signal to receivers.
 */
public class ShowViewLaterVideosEvent {
    // currently do nothing
}
