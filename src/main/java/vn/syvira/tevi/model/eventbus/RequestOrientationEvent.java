package vn.syvira.tevi.model.eventbus;

/**
 * No payload; receivers decide the orientation themselves.
 */
public class RequestOrientationEvent {
    // currently do nothing
}
