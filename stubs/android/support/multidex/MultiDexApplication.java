// Stand-in for the Android support library's MultiDexApplication (not served by the registries here):
// from API 21 on the platform loads every dex file itself, so the framework's Application is all it takes.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
