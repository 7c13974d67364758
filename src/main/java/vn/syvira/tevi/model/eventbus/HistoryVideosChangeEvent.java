package vn.syvira.tevi.model.eventbus;

/**
 * received when history video list changes
 */
public class HistoryVideosChangeEvent {
    // currently do nothing
}
