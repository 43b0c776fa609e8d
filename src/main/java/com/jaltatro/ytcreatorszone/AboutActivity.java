/*
 * Shows the activity_about layout and, on finish, plays the stay and exit_slide_in_r8 animations
 * in place of the default transition.
 */
package com.jaltatro.ytcreatorszone;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.exit_slide_in_r8);
    }
}
