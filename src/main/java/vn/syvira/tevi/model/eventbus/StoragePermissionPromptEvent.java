package vn.syvira.tevi.model.eventbus;

/**
 * No payload; receivers handle the storage permission prompt themselves.
 */
public class StoragePermissionPromptEvent {
    // currently do nothing
}
