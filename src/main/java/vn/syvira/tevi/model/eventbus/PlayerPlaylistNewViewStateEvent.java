package vn.syvira.tevi.model.eventbus;

/**
 * No payload; receivers react to the event type alone.
 */
public class PlayerPlaylistNewViewStateEvent {
    // currently do nothing
}
