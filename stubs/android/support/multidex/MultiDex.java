// Stand-in for the Android support library's MultiDex (not served by the registries here).
// From API 21 on the platform loads every dex file itself, so there is nothing left to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
