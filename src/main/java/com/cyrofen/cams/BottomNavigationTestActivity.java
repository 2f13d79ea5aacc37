/*
 * Builds a four-tab bottom bar with the PageNavigationView library, where each tab has a normal
 * icon, a checked icon and a label, and sets badges on two of the tabs.
 */
package com.cyrofen.cams;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.item.NormalItemView;

public class BottomNavigationTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_navigation_test);

        PageNavigationView tab = (PageNavigationView) findViewById(R.id.tab);

        NavigationController navigationController = tab.custom()
                .addItem(newItem(R.drawable.ic_tab_home_normal,R.drawable.ic_tab_home_selected,"首页"))
                .addItem(newItem(R.drawable.ic_tab_camera_normal,R.drawable.ic_tab_camera_selected,"随手拍"))
                .addItem(newItem(R.drawable.ic_tab_zone_normal,R.drawable.ic_tab_zone_selected,"文化圈"))
                .addItem(newItem(R.drawable.ic_tab_my_normal,R.drawable.ic_tab_my_select,"我的"))
                .build();
        // Badges are set by tab index: a message dot on index 1 and the number 3 on index 2, with
        // indices following the order of the addItem calls.
        navigationController.setHasMessage(1,true);
        navigationController.setMessageNumber(2,3);

    }

    /**
     * Creates one tab item from its two icons and label, using the default and checked text colors
     * from resources.
     */
    private BaseTabItem newItem(int drawable, int checkedDrawable, String text){
        NormalItemView normalItemView = new NormalItemView(this);
        normalItemView.initialize(drawable, checkedDrawable, text);
        normalItemView.setTextDefaultColor(getResources().getColor(R.color.tabText));
        normalItemView.setTextCheckedColor(getResources().getColor(R.color.tabTextAccent));
        return normalItemView;
    }
}
