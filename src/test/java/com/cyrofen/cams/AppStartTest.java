/*
 * Checks under Robolectric that the package's launch intent opens MainPagerActivity, that the
 * activity sets up with a filled bottom tab strip, and that the application object already holds
 * the expected server address, group id, version name and a user once the activity is up.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.majiajie.pagerbottomtabstrip.PageNavigationView;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensWithTabsAndConfigFromCamsDb() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent comes from the manifest's launcher entry, so this fails as soon as
        // another activity is made the launcher; getComponent would also be null if no launcher
        // were declared.
        assertEquals(MainPagerActivity.class.getName(), launch.getComponent().getClassName());

        MainPagerActivity activity = Robolectric.buildActivity(MainPagerActivity.class, launch).setup().get();
        PageNavigationView tab = activity.findViewById(R.id.tab);
        // Only checks that the tab strip has at least one child view, not how many tabs it shows.
        assertTrue(tab.getChildCount() > 0);

        // RuntimeEnvironment hands back the manifest's application class, so the config and user
        // checks below read state that application built during startup.
        assertTrue(context instanceof MyApplication);
        assertEquals("http://127.0.0.1:18080", MyApplication.getInstance().getConfig().getServer());
        assertEquals("cams", MyApplication.getInstance().getConfig().getGid());
        assertEquals("1.0", MyApplication.getInstance().getConfig().getVersionName());
        assertNotNull(MyApplication.getInstance().getUser_2());
    }
}
