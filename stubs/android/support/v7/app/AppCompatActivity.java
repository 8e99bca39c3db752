// Stand-in for the Android support library's AppCompatActivity, which no registry here serves.
// The activities call only android.app.Activity's own members, so it adds nothing.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
