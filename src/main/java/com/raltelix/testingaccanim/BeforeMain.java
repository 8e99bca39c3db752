package com.raltelix.testingaccanim;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The step between Splash and the level: opens MainActivity and finishes.
 */
public class BeforeMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        // finish() drops this step, so Back from MainActivity skips it.
        finish();
    }
}
