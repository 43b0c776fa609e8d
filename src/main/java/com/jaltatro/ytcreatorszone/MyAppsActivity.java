/*
 * Screen that only displays the activity_my_apps layout and has no behaviour of its own.
 */
package com.jaltatro.ytcreatorszone;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MyAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apps);
    }
}
