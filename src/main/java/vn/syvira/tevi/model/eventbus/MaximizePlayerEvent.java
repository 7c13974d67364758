package vn.syvira.tevi.model.eventbus;

/**
 * No payload; the event type alone asks receivers to maximize.
 */
public class MaximizePlayerEvent {
    // currently do nothing
}
