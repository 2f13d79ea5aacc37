/*
 * Hosts the basic-information preference screen and adds a toolbar with an up button above it,
 * finishing with RESULT_OK when that button is pressed.
 */
package com.cyrofen.cams;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UserBasicSettingActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private String mInFrom = "setting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reference);
        Intent intent = getIntent();
        // Overwrites the default and becomes null when the launching intent has no from_in extra.
        mInFrom = intent.getStringExtra("from_in");

        // getFragmentManager is the platform manager, which matches the platform preference
        // fragment placed in main_frame_layout.
        getFragmentManager().beginTransaction().replace(R.id.main_frame_layout, new SettingsActivity.UserBasicPreferenceFragment()).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Walks three parents up from the content frame to the window's LinearLayout, so the
        // toolbar inserted at index 0 sits above the content; the cast relies on that decor
        // hierarchy.
        final LinearLayout contentView = (LinearLayout) findViewById(android.R.id.content).getParent().getParent().getParent();
        Toolbar pToolBar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.layout_pref_toolbar, contentView, false);
        contentView.addView(pToolBar, 0);
        setSupportActionBar(pToolBar);
        // The toolbar's own title is cleared so only title_tv's text shows.
        pToolBar.setTitle("");
        TextView title = (TextView) findViewById(R.id.title_tv);
        if (title != null) {
            title.setText("基本信息");
        }
        actionBar = getSupportActionBar();
        // set the home button to be enabled
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // app icon in action bar clicked; goto parent activity.
        if (id == android.R.id.home) {
                this.finish();
                setResult(RESULT_OK);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
