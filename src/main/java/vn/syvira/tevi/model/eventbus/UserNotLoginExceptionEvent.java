package vn.syvira.tevi.model.eventbus;

/**
 * User had not logged in
 */
public class UserNotLoginExceptionEvent {
}
