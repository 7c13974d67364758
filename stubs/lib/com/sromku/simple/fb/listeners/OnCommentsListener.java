// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served): listener of
// fetching comments.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Comment;

import java.util.List;

public abstract class OnCommentsListener extends OnActionListener<List<Comment>> {
}
