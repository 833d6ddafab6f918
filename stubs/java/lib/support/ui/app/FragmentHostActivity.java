/*
 * Stand-in for the bundled support library's FragmentHostActivity: an activity whose "support"
 * fragment manager is the framework's own.
 */
package lib.support.ui.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentHostActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
