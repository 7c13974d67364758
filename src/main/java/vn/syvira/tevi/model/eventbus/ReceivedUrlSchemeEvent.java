package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.base.Constants;

/**
 * Carries the media type and the id that a URL scheme link names.
 */
public class ReceivedUrlSchemeEvent {
    public Constants.TeviMediaType type;
    public String value;

    public ReceivedUrlSchemeEvent(Constants.TeviMediaType type, String value) {
        this.type = type;
        this.value = value;
    }
}
