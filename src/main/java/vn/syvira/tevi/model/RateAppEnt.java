/*
 * Plain holder of rating-prompt state that has no Gson keys; every field starts false or zero
 * except rejectType.
 */
package vn.syvira.tevi.model;

public class RateAppEnt {

    public boolean rated;
    public int videoViewedSeconds;
    /**
     * The enum value NONE is the default until another value is set.
     */
    public RateAppRejectType rejectType = RateAppRejectType.NONE;
    public enum RateAppRejectType {
        NONE, REMIND_LATER, IGNORE
    }
    public int lastBuildCode;
    public long lastCheckTimestamp;
}
