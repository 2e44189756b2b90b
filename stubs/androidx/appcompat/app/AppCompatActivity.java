package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for androidx AppCompatActivity (served only as an AAR): a framework Activity whose
 * support action bar is the window's own action bar.
 */
public class AppCompatActivity extends Activity {
    /**
     * Returns the framework ActionBar, not AppCompat's own ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
