// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served): a comment on a
// Facebook object. The project only passes lists of them around.
package com.sromku.simple.fb.entities;

public class Comment {
}
