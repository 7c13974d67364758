/*
 * Event object carrying an Android Bundle of data, held by reference.
 */
package vn.syvira.tevi.model.eventbus;

import android.os.Bundle;

public class RedirectEvent {
    public Bundle data;

    public RedirectEvent(Bundle data) {
        this.data = data;
    }
}
