// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served): listener of
// publishing a feed; completes with the new post's id.
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener extends OnActionListener<String> {
}
