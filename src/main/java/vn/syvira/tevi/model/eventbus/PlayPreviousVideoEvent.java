package vn.syvira.tevi.model.eventbus;

/**
 * No payload; the event type alone triggers the previous video.
 */
public class PlayPreviousVideoEvent {
    // currently do nothing
}
