package vn.syvira.tevi.model.eventbus;

/**
 * No payload; the event type alone asks receivers to minimize.
 */
public class MinimizePlayerEvent {
    // currently do nothing
}
