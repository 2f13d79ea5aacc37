/*
 * Robolectric tests of the app's upgrade check against the server from StandIn.start(). Each test
 * edits the store's "version" object, launches MainPagerActivity and polls the latest dialog until
 * its message holds the expected text, then drives the dialog's buttons. The download test first
 * grants storage permission and mounts external storage, because the APK is written to the public
 * download directory. Other tests cover the forced notice, the notice surviving a recreation and a
 * process restart, the up-to-date case with no dialog, and the two tab-bar screens.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cyrofen.cams.helper.MyNetworkSingleton;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Started fresh in setUp and stopped in tearDown; tests change its store to decide what the
     * app receives.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when a test fails, so one test's server never keeps answering the
        // next.
        StandIn.stop(server);
    }

    /** Sets the server's latest version, opens the app and waits for an alert whose text contains `text`. */
    private AlertDialog startAndAwait(String version, boolean need, String text) throws InterruptedException {
        // The store's object is edited in place before the activity starts, so the check the
        // activity triggers sees the new version and flag.
        JsonObject latest = server.store().obj("version");
        latest.addProperty("version", version);
        latest.addProperty("need", need);
        // setup() drives create, start and resume, but the alert may appear only after the request
        // returns, hence the wait that follows.
        Robolectric.buildActivity(MainPagerActivity.class).setup();
        return await(text);
    }

    private static AlertDialog await(String text) throws InterruptedException {
        // Polls until the latest dialog's message contains the text; message() gives "" for a null
        // or non-alert dialog, so polling before any dialog exists does not throw.
        StandIn.idleUntil(() -> message(ShadowDialog.getLatestDialog()).contains(text));
        // Re-checks after the wait, so a condition that never came true fails here instead of
        // returning the wrong dialog.
        assertTrue(message(ShadowDialog.getLatestDialog()).contains(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog d) {
        // Only support AlertDialogs are searched for android.R.id.message; anything else,
        // including null, yields "", which contains no non-empty text.
        TextView tv = d instanceof AlertDialog ? d.findViewById(android.R.id.message) : null;
        return tv == null ? "" : tv.getText().toString();
    }

    @Test
    public void olderAppSeesTheDialogAndDownloadsTheFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()); // as on a device
        // need=false picks the optional notice, whose text carries the version number taken from
        // the store.
        AlertDialog notice = startAndAwait("1.1", false, "检测到新版本(1.1)，立即更新？");
        // The positive button starts the download.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The stand-in file is no signed APK, so the signature check offers a retry instead of the installer.
        AlertDialog failed = await("更新时出错");
        // The file must be cams_temp.apk in the public "download" directory, byte for byte equal
        // to the server's cams-1.0.apk.
        File apk = new File(Environment.getExternalStoragePublicDirectory("download"), "cams_temp.apk");
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/files/cams-1.0.apk")), Files.readAllBytes(apk.toPath()));
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
        // provider's configured paths, so a non-null Uri shows the installer could be handed this
        // file under that authority.
        assertNotNull(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.cyrofen.cams.jian.provider", apk));

        // Retry on the error alert brings the new-version notice back instead of ending the flow.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("检测到新版本(1.1)");
    }

    @Test
    public void forcedUpgradeCannotBeDismissed() throws Exception {
        // need=true selects the forced wording, and the cancel button is hidden.
        AlertDialog notice = startAndAwait("2.0", true, "检测到新版本(2.0)，请更新！");
        assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Back must not dismiss a forced notice, so the dialog is still showing afterwards.
        notice.onBackPressed();
        assertTrue(notice.isShowing());
    }

    @Test
    public void theNoticeOutlivesARotationAndAKilledProcess() throws Exception {
        // Only the version is changed here; "need" keeps whatever value the store already holds.
        server.store().obj("version").addProperty("version", "1.1");
        ActivityController<MainPagerActivity> app = Robolectric.buildActivity(MainPagerActivity.class).setup();
        await("检测到新版本(1.1)");
        // recreate() replays a configuration change such as rotation; the notice must appear again
        // on the new instance.
        app.recreate();
        await("检测到新版本(1.1)");

        Bundle saved = new Bundle();
        app.saveInstanceState(saved).pause().stop().destroy();
        // set(null, null) works only because mVersionBean is static; clearing it leaves the saved
        // Bundle as the only source for the notice.
        Field bean = UpgradeDialogFragment.class.getDeclaredField("mVersionBean");
        bean.setAccessible(true);
        bean.set(null, null); // a new process starts without it
        // Forgets the dialogs shown so far, so await cannot match the alert left by the destroyed
        // activity.
        ShadowDialog.reset();
        // setup(saved) hands the Bundle to the new activity's creation and state restore.
        Robolectric.buildActivity(MainPagerActivity.class).setup(saved);
        await("检测到新版本(1.1)");
    }

    @Test
    public void upToDateShowsNothing() throws Exception {
        // A one-element array, because the lambda may only capture effectively final locals yet
        // must set the flag.
        boolean[] checked = {false};
        // The flag is set once any request whose tag ends in "_version" finishes, and |= keeps it
        // set; the test thus waits for the answer rather than a fixed time.
        MyNetworkSingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener((r, event) ->
                checked[0] |= event == RequestQueue.RequestEvent.REQUEST_FINISHED && String.valueOf(r.getTag()).endsWith("_version"));
        Robolectric.buildActivity(MainPagerActivity.class).setup();
        StandIn.idleUntil(() -> checked[0]);
        assertTrue(checked[0]);
        // With the store left as seeded, the finished version request must raise no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tabBarScreensSwitchTabs() {
        BottomNavigationActivity nav = Robolectric.buildActivity(BottomNavigationActivity.class).setup().get();
        // Clicking the dashboard item must select it and put that tab's title in the message view.
        nav.findViewById(R.id.navigation_dashboard).performClick();
        assertEquals(R.id.navigation_dashboard, ((BottomNavigationView) nav.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals("随手拍", ((TextView) nav.findViewById(R.id.message)).getText().toString());

        BottomNavigationTestActivity strip = Robolectric.buildActivity(BottomNavigationTestActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        ((PageNavigationView) strip.findViewById(R.id.tab)).findViewsWithText(found, "文化圈", View.FIND_VIEWS_WITH_TEXT);
        TextView zone = (TextView) found.get(0);
        ((View) zone.getParent().getParent()).performClick();
        // A selected tab's label is drawn in the tabTextAccent colour.
        assertEquals(strip.getResources().getColor(R.color.tabTextAccent), zone.getCurrentTextColor());
    }
}
