package com.welralia.instasaver.intro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welralia.instasaver.R;

/**
 * Tells how to save a post. Shown on the first launch and by the help button.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout alone holds the instructions; nothing is read or stored here.
        setContentView(R.layout.activity_intro);
    }
}
