/*
 * Marker class with no fields, so only its type carries any information.
 */
package vn.syvira.tevi.model.eventbus;

public class VideoPlayCompletedEvent {
}
