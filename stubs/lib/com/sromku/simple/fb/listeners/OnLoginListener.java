// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served): listener of a login.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

import java.util.List;

public interface OnLoginListener {
    void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions);

    void onCancel();

    void onException(Throwable throwable);

    /**
     * @param reason why the login failed; a reason containing "cancel" means the user cancelled
     */
    void onFail(String reason);
}
