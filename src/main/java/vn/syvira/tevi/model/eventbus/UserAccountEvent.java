/*
 * Event object holding two public boolean flags, login and success, both set by its constructor.
 */
package vn.syvira.tevi.model.eventbus;

public class UserAccountEvent {
    public boolean login;
    public boolean success;

    public UserAccountEvent(boolean login, boolean success) {
        this.login = login;
        this.success = success;
    }
}
