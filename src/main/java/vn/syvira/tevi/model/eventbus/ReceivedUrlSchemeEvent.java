package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.base.Constants;

/**
 * The constructor's url argument is stored in the value field.
 */
public class ReceivedUrlSchemeEvent {
    public Constants.TeviMediaType type;
    public String value;

    public ReceivedUrlSchemeEvent(Constants.TeviMediaType type, String url) {
        this.type = type;
        this.value = url;
    }
}
