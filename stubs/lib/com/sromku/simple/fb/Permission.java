// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served): the permissions an
// app asks for at login.
package com.sromku.simple.fb;

public enum Permission {
    USER_PHOTOS,
    EMAIL,
    PUBLISH_ACTION
}
