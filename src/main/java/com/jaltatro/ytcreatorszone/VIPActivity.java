/*
 * Screen showing the activity_v_i_p layout. Its public vip method takes a View and only shows a
 * "Feature Not Available" toast without an icon. Closing plays the same exit animation pair as
 * InviteActivity.
 */
package com.jaltatro.ytcreatorszone;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

public class VIPActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v_i_p);
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.exit_slide_in_r8);
    }

    public void vip(View view) {
        Toasty.info(VIPActivity.this,"Feature Not Available",Toasty.LENGTH_SHORT,false).show();
    }
}
