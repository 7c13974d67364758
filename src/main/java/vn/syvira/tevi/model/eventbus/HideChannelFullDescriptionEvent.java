package vn.syvira.tevi.model.eventbus;

/**
 * No payload; posting the event is the whole message to subscribers.
 */
public class HideChannelFullDescriptionEvent {
    // currently do nothing
}
