// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served): the size and type of
// a requested profile picture.
package com.sromku.simple.fb.utils;

public class PictureAttributes {
    public enum PictureType {
        SMALL,
        LARGE
    }

    private int width;
    private int height;
    private PictureType type;

    PictureAttributes() {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setType(PictureType type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public PictureType getType() {
        return type;
    }
}
