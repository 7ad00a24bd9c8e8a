// Stand-in for the Android support library's ContextCompat (not served by the registries here):
// hands each call on to the framework's Context.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * This calls Context.getColor directly and so needs API 23 or later, unlike the support
     * library, which falls back to Resources.getColor below that level.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
