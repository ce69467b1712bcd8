/*
 * Starts the main screen on three saved contacts and checks the card list and the exit item. The
 * contacts are written out of order and one name is lowercase, so the card order shows that
 * sorting ignores case. One contact has an email that is not an address and an empty comment, so
 * its send icon and comment line are hidden.
 */
package ru.mitabex.domashka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;

/** Jobs 1, 11 and 12: the contact list at start, the exit item and the ad banner's stand-in. */
public class MainActivityStartTest extends AppTest {

    @Test
    public void startShowsTheSavedContactsInNameOrder() throws Exception {
        writeDatabase(new String[]{"Petrova Anna", "Math", "anna@school.org", "room 12"},
                new String[]{"ivanov Oleg", "History", "no address", ""},
                new String[]{"Belova Irina", "Physics", "irina@school.org", "Tuesdays"});
        restartProcess();

        MainActivity main = startMain();

        // Starting the screen with storage granted creates the temp folder under the app
        // directory.
        assertTrue(new File(appDirectory(), "temp").isDirectory());
        assertEquals("Belova Irina,ivanov Oleg,Petrova Anna", names(main));
        View ivanov = row(main.recyclerView, 1);
        assertEquals(View.GONE, ivanov.findViewById(R.id.row_ImageView_Send).getVisibility());
        assertEquals(View.GONE, ivanov.findViewById(R.id.row_TextView_Comment).getVisibility());
        View petrova = row(main.recyclerView, 2);
        assertEquals(View.VISIBLE, petrova.findViewById(R.id.row_ImageView_Send).getVisibility());
        assertEquals("room 12", ((TextView) petrova.findViewById(R.id.row_TextView_Comment)).getText().toString());
        assertEquals("Math", ((TextView) petrova.findViewById(R.id.row_TextView_Subject)).getText().toString());
        // job 12: the banner runs through the ad stand-in and shows nothing
        assertEquals(View.GONE, main.adView.getVisibility());

        // The exit item finishes the main activity.
        assertTrue(toolbar(main).getMenu().performIdentifierAction(R.id.action_exit, 0));
        assertTrue(main.isFinishing());
    }
}
