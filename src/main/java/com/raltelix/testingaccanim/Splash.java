/*
 * Shows the splash layout while a background thread waits three seconds, then finishes this
 * activity and opens BeforeMain unless the activity is already finishing.
 */
package com.raltelix.testingaccanim;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Splash extends AppCompatActivity {

    private Thread splashThread;
    public int touch = 0;

    /**
     * Length of the wait in milliseconds.
     */
    protected int _splashTime = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt ends the wait early, and the finally block still opens the next
                    // screen.
                    sleep(_splashTime);
                } catch (Exception e) {
                } finally {

                    // Back pressed during the wait has already finished the splash: open nothing.
                    if (!isFinishing()) {
                        finish();
                        Intent intent = new Intent(getApplicationContext(), BeforeMain.class);
                        startActivity(intent);
                    }
                }
            }
        };
        splashThread.start();
    }
}
