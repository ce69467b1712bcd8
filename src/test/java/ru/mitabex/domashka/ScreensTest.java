/*
 * Covers the settings screen, the About screen with its mail and rate buttons, the first-launch
 * visit to About, the removal of old temp files on resume and the storage permission flow. Screens
 * are reached as a user reaches them, through the main toolbar, and the recorded intent is used to
 * build the next activity. Intents that leave the app resolve only through handlers registered
 * with handle, and when none resolves the screens show a toast.
 */
package ru.mitabex.domashka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** Jobs 2, 8, 9 and 10, and the storage permission of job 1. */
public class ScreensTest extends AppTest {

    private SharedPreferences preferences() {
        // Reads the same default preferences file the app uses, through the context
        // MainApplication keeps.
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.appContext);
    }

    private <T extends android.app.Activity> T open(MainActivity main, int menuItem, Class<T> screen) {
        // The menu action only records the started intent; the next screen is built from it so it
        // sees the same extras as in the app.
        toolbar(main).getMenu().performIdentifierAction(menuItem, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void settingsShowTheFourPreferencesAndStoreWhatMainReads() {
        SettingsActivity settings = open(startMain(), R.id.menu_settings, SettingsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        String[] keys = {"key_student_name", "key_student_group", "key_add_predmet_mail", "key_add_date_mail"};
        // The adapter count shows the screen holds exactly four preferences, with no other rows
        // among them.
        assertEquals(4, fragment.getListView().getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(keys[i], fragment.getPreferenceScreen().getPreference(i).getKey());
            assertTrue(fragment.getPreferenceScreen().getPreference(i).getTitle().length() > 0);
        }
        ((EditTextPreference) fragment.findPreference("key_student_group")).setText("7B");
        // Clicking the fourth row, the date preference, must leave false stored; the default of
        // true in the read makes a key never written fail the check.
        row(fragment.getListView(), 3).performClick();
        assertEquals("7B", preferences().getString("key_student_group", ""));
        assertFalse(preferences().getBoolean("key_add_date_mail", true));
    }

    @Test
    public void aboutShowsNameAndVersionAndMailsTheTeam() {
        AboutActivity about = open(startMain(), R.id.action_about, AboutActivity.class);
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        TextView version = about.findViewById(R.id.about_app_version);
        assertEquals("version: 1.0", version.getText().toString());
        assertEquals(0xFF007F00, version.getCurrentTextColor());

        about.findViewById(R.id.textEmail).performClick();
        // With no handler for a mail intent, nothing is started and a toast appears instead.
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals(app.getString(R.string.text_no_email_clients), ShadowToast.getTextOfLatestToast());

        handle(new Intent(Intent.ACTION_SEND).setType("message/rfc822"));
        about.findViewById(R.id.textEmail).performClick();
        // Once a handler exists, the started intent wraps the mail intent as EXTRA_INTENT, so it
        // is a chooser rather than the mail itself.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{app.getString(R.string.text_email_iprgteam)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the app's name, a space and the version shown above.
        assertEquals(app.getString(R.string.app_name) + " 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateTriesTheStoreThenTheWebThenShowsAToast() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the first click can only end in the toast.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.about_app_button_rate).performClick();
        assertEquals(app.getString(R.string.intent_exception_universal_text), ShadowToast.getTextOfLatestToast());

        handle(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id=ru.mitabex.domashka")));
        about.findViewById(R.id.about_app_button_rate).performClick();
        // With only the web handler known, the click falls back to the http address.
        assertEquals("http", shadowOf(about).getNextStartedActivity().getData().getScheme());

        handle(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=ru.mitabex.domashka")));
        about.findViewById(R.id.about_app_button_rate).performClick();
        // Once the market scheme resolves too it wins, so the store is tried before the web.
        assertEquals("market", shadowOf(about).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void firstLaunchOpensAboutUntilBackOrTheArrowLeavesIt() {
        // Two passes leave About the two ways, by the back press and by the toolbar arrow, each
        // from a fresh first launch.
        for (int way = 0; way < 2; way++) {
            preferences().edit().remove("key_first_launch").commit();
            MainActivity main = startMain();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
            if (way == 0) {
                about.onBackPressed();
            } else {
                clickArrow(about);
            }
            // Leaving About either way stores "1", so the next main screen starts nothing.
            assertEquals("way " + way, "1", preferences().getString("key_first_launch", ""));
            assertTrue("way " + way, about.isFinishing());
            assertNull(shadowOf(startMain()).getNextStartedActivity());
        }
    }

    private File file(File dir, String name, long hoursOld) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        // 3,600,000 ms per hour, so 13 hours is 46,800,000 ms back from now.
        file.setLastModified(System.currentTimeMillis() - hoursOld * 3600_000L);
        return file;
    }

    @Test
    public void resumeDeletesTempFilesOlderThan12Hours() throws IOException {
        File temp = new File(appDirectory(), "temp");
        // Ages of 13 and 11 hours lie on either side of the 12-hour limit.
        File old = file(new File(temp, "1"), "page1.png", 13);
        File mixedOld = file(new File(temp, "2"), "page2.png", 13);
        File mixedNew = file(new File(temp, "2"), "video1.mp4", 11);
        File loose = file(temp, "loose.txt", 13);

        startMain();

        // The folder whose only file is old goes away whole, while a folder that also holds a new
        // file keeps it and loses only the old one.
        assertFalse(old.getParentFile().exists());
        assertFalse(mixedOld.exists());
        assertTrue(mixedNew.exists());
        // A file lying directly in temp is kept even when old, so only files inside the subfolders
        // are checked.
        assertTrue(loose.exists());
    }

    @Test
    public void withoutStorageItAsksAndAGrantLoadsTheList() throws IOException {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The process restarts without the permission; 101 below is the request code the main
        // screen uses.
        restartProcess();
        MainActivity main = startMain();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Without the permission no temp folder is made.
        assertFalse(new File(appDirectory(), "temp").exists());

        writeDatabase(new String[]{"Petrova Anna", "Math", "anna@school.org", ""});
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file is written before the grant, so the list shown afterwards can only come from a
        // load run in onRequestPermissionsResult.
        main.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(appDirectory(), "temp").isDirectory());
        assertEquals("Petrova Anna", names(main));
    }

    @Test
    public void aPermanentDenialStopsAskingAndTheDialogAllowsOrCloses() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(101, storage, denied);
        // With no rationale to show, a denial counts as permanent: no new request object and no
        // dialog.
        assertSame(first, shadowOf(main).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        main.onRequestPermissionsResult(101, storage, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The request still in place before the dialog button is clicked, kept to show that the
        // click asks again.
        ShadowActivity.PermissionsRequest second = shadowOf(main).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button asks for the permission again and keeps the screen open.
        assertNotSame(second, shadowOf(main).getLastRequestedPermission());
        assertFalse(main.isFinishing());

        main.onRequestPermissionsResult(101, storage, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button closes the main screen.
        assertTrue(main.isFinishing());
    }
}
