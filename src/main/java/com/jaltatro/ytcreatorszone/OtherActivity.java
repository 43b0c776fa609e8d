/*
 * Screen showing activity_other. Its public show method takes a View, as click handlers do, and
 * only displays a short under-development notice.
 */
package com.jaltatro.ytcreatorszone;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

public class OtherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);

    }

    public void show(View view) {
        Toasty.info(this,"This feature is under development.",Toasty.LENGTH_SHORT).show();
    }
}
