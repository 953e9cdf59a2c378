/*
 * Shows a screen that only inflates the activity_for_design layout and keeps no logic or state of
 * its own.
 */
package com.dradador.somorio.rainbow7;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActivityForDesign extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_design);
    }
}
