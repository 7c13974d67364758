// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served): listener of
// fetching a profile.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener extends OnActionListener<Profile> {
}
