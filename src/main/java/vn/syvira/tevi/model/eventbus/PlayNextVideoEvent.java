package vn.syvira.tevi.model.eventbus;

/**
 * No payload; the event type alone triggers the next video.
 */
public class PlayNextVideoEvent {
    // currently do nothing
}
