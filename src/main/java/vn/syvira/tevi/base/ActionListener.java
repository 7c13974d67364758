/*
 * Single-method callback that hands a result of type T to its receiver.
 */
package vn.syvira.tevi.base;

public interface ActionListener<T> {

    void onCallback(T result);
}
