package vn.syvira.tevi.model.eventbus;

/**
 * received when genre page coach mark is dismissed. One-off operations can be done after this
 */
public class GenreCoachMarkDismissedEvent { }
