/*
 * Stand-in for the bundled support library's ResourceUtil: looks a resource up by type and name
 * in the running app's package.
 */
package lib.support.ui.res;

import android.app.Application;

public class ResourceUtil {
    public static int getIdentifier(String type, String name) {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getResources().getIdentifier(name, type, app.getPackageName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
