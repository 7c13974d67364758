/*
 * Closes the app's screens: once started on top of the task, it finishes the whole task stack
 * during creation and never sets a layout.
 */
package vn.syvira.tevi.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Quit target for MainActivity.quitApp: it shows nothing and at once finishes itself together
 * with every other activity of its task.
 */
public class FinishActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This ends this activity and every activity below it in the task, so no back stack is
        // left to return to.
        finishAffinity();
    }
}
