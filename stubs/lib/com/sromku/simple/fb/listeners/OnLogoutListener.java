// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served): listener of a logout.
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void onLogout();
}
