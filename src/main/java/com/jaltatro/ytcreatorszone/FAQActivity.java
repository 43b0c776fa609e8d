/*
 * Shows the FAQ layout; finish overrides the exit transition so this screen leaves with
 * exit_slide_in_r8 while the screen beneath uses stay.
 */
package com.jaltatro.ytcreatorszone;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class FAQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_a_q);

    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay,R.anim.exit_slide_in_r8);
    }

}
