/*
 * Event object carrying a single Constants.QueryParamType value, set once through its constructor.
 */
package vn.syvira.tevi.model.eventbus;

import vn.syvira.tevi.base.Constants;

public class FilterGenreEvent {
    public Constants.QueryParamType queryParamType;// filter type

    public FilterGenreEvent(Constants.QueryParamType queryParamType) {
        this.queryParamType = queryParamType;
    }
}
