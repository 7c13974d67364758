// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served): base of the
// listeners of calls that complete with a result; every callback does nothing unless overridden.
package com.sromku.simple.fb.listeners;

public abstract class OnActionListener<T> {
    public void onComplete(T response) {
    }

    public void onException(Throwable throwable) {
    }

    /**
     * @param reason why the call failed; a reason containing "cancel" means the user cancelled
     */
    public void onFail(String reason) {
    }
}
