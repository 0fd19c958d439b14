package com.zentarel.number.add.sim.phone.recent.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: marks the app as started through its launcher and opens MainActivity.
 */
public class SplashHomeActivity extends AppCompatActivity {

    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
