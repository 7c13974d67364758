// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served): factory of request
// attributes.
package com.sromku.simple.fb.utils;

public class Attributes {
    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}
