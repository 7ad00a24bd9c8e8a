// Stand-in for the Android support library's AppCompatActivity (not served by the registries here):
// the framework's Activity, which does all that the app asks of it.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
