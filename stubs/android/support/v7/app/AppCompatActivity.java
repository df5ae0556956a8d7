package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity: a plain framework Activity whose support
 * action bar hands on to the framework action bar.
 */
public class AppCompatActivity extends Activity {

    /**
     * New wrapper each call.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
