/*
 * Base for the app's Robolectric tests. Before each test it mounts external storage, clears cached
 * storage roots, grants the storage permission and marks the first launch done, so screens open
 * straight to the contact list. Subclasses lay the XML database file with writeDatabase or
 * writeDatabaseText, call restartProcess so MainApplication reads it, and only then call
 * startMain. The view helpers force a layout, drive popup menus and toolbars, and read names back
 * from the screen or from the reloaded file.
 */
package ru.mitabex.domashka;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.contacts.Contact;
import app.contacts.StorageUtils;

/**
 * Mounted storage, the storage permission held and the first launch over, as on a phone where
 * the app ran before; helpers to lay the database file and to start the process and screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void setUpDevice() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test has its own storage folder, which a process keeps for its life: the app's
        // cached root and FileProvider's cached roots start anew.
        StorageUtils.lastCheckTime = 0;
        // The private static field is reached by reflection, so if the library renames it, setup
        // fails with a ReflectiveOperationException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "1" under this key skips the first-launch path that opens the About screen; commit
        // writes synchronously, so the value is there before any activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_first_launch", "1").commit();
    }

    protected File appDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Domashka");
    }

    /** Writes the database file the way ContactDatabase.save does; each row is NAME, SUBJECT, EMAIL, COMMENT. */
    protected void writeDatabase(String[]... rows) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n<DB ver=\"1\">\n");
        for (String[] r : rows) {
            // Values go in without XML escaping, so a quote or ampersand in a value breaks the
            // file; each row needs at least four entries or indexing throws.
            xml.append(String.format("  <T NAME=\"%s\" SUBJECT=\"%s\" EMAIL=\"%s\" COMMENT=\"%s\" />\n", r[0], r[1], r[2], r[3]));
        }
        writeDatabaseText(xml.append("</DB>\n").toString());
    }

    protected void writeDatabaseText(String text) throws IOException {
        appDirectory().mkdirs();
        // Overwrites any earlier database file; the mkdirs above is needed on the first write in a
        // test, and its result is not checked.
        try (FileOutputStream out = new FileOutputStream(new File(appDirectory(), "Database_Domashka"))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Starts the process again, as Android would: MainApplication.onCreate loads the file. */
    protected void restartProcess() {
        // Runs onCreate again on the same Application object; static fields keep whatever onCreate
        // does not reset.
        app.onCreate();
    }

    protected MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs create, start and resume; idling the main looper then runs the tasks they
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The row view of a list, laid out as on a phone's screen. */
    protected static View row(RecyclerView list, int position) {
        // Without a measure and layout pass the RecyclerView binds no rows, so a fixed tall size
        // is forced here; a position with no bound row makes itemView throw NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the view and picks the item of the popup menu that this shows. */
    protected static void choose(View view, int itemId) {
        // The long press only posts the popup; the idle lets it appear as a window before the
        // search.
        view.performLongClick(); // false: the popup is not the context menu that Android asks for
        shadowOf(Looper.getMainLooper()).idle();
        // Each window is searched depth-first for its first ListView, and the popup's entries are
        // matched by item id, not by text.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView list = findList(window);
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                    list.performItemClick(list, i, 0);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached when no window holds a list with that id, for example when the long press showed
        // no popup.
        throw new AssertionError("no popup item " + itemId);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Starts the process again and gives the names that the file held. */
    protected String savedNames() {
        // Reloads from disk, so the result shows what was saved rather than what the list holds in
        // memory.
        restartProcess();
        return contactNames();
    }

    /** The names in the app's contact list, in its order. */
    protected static String contactNames() {
        List<String> names = new ArrayList<>();
        for (Contact c : MainApplication.contacts.contacts) {
            names.add(c.name);
        }
        // An empty name still takes a slot, so a list of "" and "B" gives ",B".
        return String.join(",", names);
    }

    protected static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    /** Installs an app that handles the intent. */
    protected void handle(Intent intent) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        // Any package and class name serve; the shadow package manager only needs an entry that
        // resolves for this intent.
        handler.activityInfo.packageName = "org.example.handler";
        handler.activityInfo.name = "org.example.handler.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    /** Clicks the toolbar's arrow, its only image button. */
    protected static void clickArrow(Activity activity) {
        for (int i = 0; i < toolbar(activity).getChildCount(); i++) {
            // Every image button child is clicked, so a toolbar with more than one would get
            // several clicks.
            if (toolbar(activity).getChildAt(i) instanceof ImageButton) {
                toolbar(activity).getChildAt(i).performClick();
            }
        }
    }

    /** The names on the cards, in screen order. */
    protected static String names(MainActivity main) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < main.adapter.getItemCount(); i++) {
            // row is called for each position and repeats the layout pass every time.
            names.append(i > 0 ? "," : "").append(((TextView) row(main.recyclerView, i).findViewById(R.id.row_TextView_Name)).getText());
        }
        return names.toString();
    }
}
