/*
 * Shows the place-info screen by inflating its layout when created; the activity has no other
 * state or behavior.
 */
package com.cyrofen.cams.main.my.place;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyrofen.cams.R;

public class MyPlaceInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_place_info);
    }
}
