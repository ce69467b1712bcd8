/*
 * Follows homework from the send icon on a contact card to the mail intent. MainActivity starts a
 * file picker for request 101 and turns the picked URIs into Attachment entries in
 * MainApplication.selectedFiles. It then opens GalleryActivity for request 2 and, once the gallery
 * returns, builds the mail with the files shared through the FileProvider.
 * MainActivity.pendingContact carries the contact across these steps and is cleared once the mail
 * is sent or fails. Native graphics mode lets the PNG files written here decode and rotate with
 * real sizes.
 */
package ru.mitabex.domashka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.contacts.Attachment;
import app.contacts.Contact;

/** Job 7: pick files, review them in the gallery and mail them to the contact. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendHomeworkTest extends AppTest {
    /**
     * Computed once when the class loads, in the dd.MM.yyyy form the subject uses, wrapped in
     * brackets.
     */
    private static final String TODAY = "(" + new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + ")";
    private MainActivity main;

    @Before
    public void startWithAContact() throws Exception {
        writeDatabase(new String[]{"Petrova Anna", "Math", "anna@school.org", ""});
        restartProcess();
        main = startMain();
    }

    private Uri image(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size; only its width and height matter, for the rotation
            // check.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private Uri text(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        // Not an image, so it becomes a fileN attachment with a .txt extension.
        Files.write(file.toPath(), "page 12, tasks 1 to 4".getBytes());
        return Uri.fromFile(file);
    }

    /** The picker's answer: several files in the clip data. */
    private static Intent picked(Uri... files) {
        // The first URI makes the clip and the rest are added as items, so at least one file is
        // needed; the label is empty.
        ClipData clip = ClipData.newRawUri("", files[0]);
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(files[i]));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        return picked;
    }

    private static String names() {
        List<String> names = new ArrayList<>();
        for (Attachment a : MainApplication.selectedFiles) {
            names.add(a.name);
        }
        return String.join(",", names);
    }

    @Test
    public void sendButtonToMailChooser() throws Exception {
        // The subject's name and group come from these keys.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_student_name", "Ivan Sidorov").putString("key_student_group", "7B").commit();
        handle(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822"));

        row(main.recyclerView, 0).findViewById(R.id.row_ImageView_Send).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        Intent picker = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The picker offers images and videos, several at a time, and comes wrapped in a chooser.
        assertArrayEquals(new String[]{"image/*", "video/*"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked(image("wide.png", 40, 20), image("square.png", 30, 30), text("tasks.txt")));
        // Images get page numbers and other files their own count: two PNGs and one text file give
        // page1, page2, file1.
        assertEquals("page1,page2,file1", names());

        ShadowActivity.IntentForResult review = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, review.requestCode);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, review.intent).setup().get();
        // The rotate button is hidden on the text file's row.
        assertEquals(View.GONE, row(gallery.recyclerView, 2).findViewById(R.id.row_gallery_ImageButton_Rotate).getVisibility());
        ((EditText) row(gallery.recyclerView, 2).findViewById(R.id.row_gallery_EditText_ImageName)).setText("tasks");
        row(gallery.recyclerView, 0).findViewById(R.id.row_gallery_ImageButton_Rotate).performClick();
        // Rotating the 40 by 20 image and moving it down swaps it with the square one. After the
        // idle, the square image in row 0 carries the name page1, so image names follow position
        // while the edited name "tasks" stays.
        row(gallery.recyclerView, 0).findViewById(R.id.row_gallery_ImageButton_Down).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("page1", ((EditText) row(gallery.recyclerView, 0).findViewById(R.id.row_gallery_EditText_ImageName)).getText().toString());
        assertEquals("page1,page2,tasks", names());

        assertTrue(toolbar(gallery).getMenu().performIdentifierAction(R.id.gallery_action_send, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        shadowOf(main).receiveResult(review.intent, Activity.RESULT_OK, null);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"anna@school.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Name, group and subject joined with single spaces, then the bracketed date.
        assertEquals("Ivan Sidorov 7B Math " + TODAY, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        String[] expected = {"page1.png", "page2.jpeg", "tasks.txt"};
        for (int i = 0; i < 3; i++) {
            // Each file reaches the mail through the app's FileProvider authority, and the URI's
            // last segment is the attachment's file name.
            assertEquals("ru.mitabex.domashka.provider", files.get(i).getAuthority());
            assertEquals(expected[i], files.get(i).getLastPathSegment());
            File file = MainApplication.selectedFiles.get(i).file;
            assertEquals(expected[i], file.getName());
            // The attachment files live in subfolders of the temp directory.
            assertTrue(file.getParent().startsWith(new File(appDirectory(), "temp").getPath()));
        }
        BitmapFactory.Options rotated = new BitmapFactory.Options();
        BitmapFactory.decodeFile(MainApplication.selectedFiles.get(1).file.getPath(), rotated);
        // The rotated image was written again as JPEG, which is why its name ends in .jpeg; its
        // width and height swap from 40 by 20 to 20 by 40.
        assertEquals("image/jpeg", rotated.outMimeType);
        assertEquals(20, rotated.outWidth);
        assertEquals(40, rotated.outHeight);
        assertNull(MainActivity.pendingContact);
    }

    @Test
    public void attachmentsAreNumberedPerTypeAfterTheHighest() throws Exception {
        main.onActivityResult(101, Activity.RESULT_OK, picked(image("a.png", 8, 8), text("b.txt"), image("c.png", 8, 8), text("noextension")));
        // Images and other files are numbered separately in pick order; a file with no extension
        // gets a bare name, file2.
        assertEquals("page1,file1,page2,file2", names());
        assertEquals("file2", MainApplication.selectedFiles.get(3).file.getName());

        MainApplication.selectedFiles.get(2).position = 5;
        MainApplication.selectedFiles.get(2).name = "page5";
        // The new image is numbered after the highest image number already present, here 5, so it
        // gets page6 rather than page4.
        MainApplication.selectedFiles.add(new Attachment(image("d.png", 8, 8)));
        assertEquals("page6", MainApplication.selectedFiles.get(4).name);
        assertEquals("page6.png", MainApplication.selectedFiles.get(4).file.getName());
    }

    @Test
    public void renumberingKeepsEditedNames() throws Exception {
        main.onActivityResult(101, Activity.RESULT_OK, picked(image("a.png", 8, 8), image("b.png", 8, 8), image("c.png", 8, 8)));
        // Built with no intent, the gallery still lists the attachments held in
        // MainApplication.selectedFiles.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ((EditText) row(gallery.recyclerView, 1).findViewById(R.id.row_gallery_EditText_ImageName)).setText("cover");
        // Moving the third image up swaps it with the renamed one; the moved image takes the page2
        // name while the edited name stays.
        row(gallery.recyclerView, 2).findViewById(R.id.row_gallery_ImageButton_Up).performClick();
        row(gallery.recyclerView, 0).findViewById(R.id.row_gallery_ImageButton_Up).performClick(); // the first stays
        assertEquals("page1,page2,cover", names());
        // The renamed attachment's position number moves with it and is now 3.
        assertEquals(3, MainApplication.selectedFiles.get(2).position);
    }

    private String subjectWith(String name, String group, boolean addSubject, boolean addDate) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_student_name", name).putString("key_student_group", group)
                .putBoolean("key_add_predmet_mail", addSubject).putBoolean("key_add_date_mail", addDate).commit();
        MainActivity.pendingContact = new Contact("Petrova Anna", "Math", "anna@school.org", "");
        MainApplication.selectedFiles.clear();
        MainApplication.selectedFiles.add(new Attachment(text("tasks.txt")));
        // Delivering the result of request 2 directly skips the picker and the gallery; the
        // contact and one attachment are set up just above.
        main.onActivityResult(2, Activity.RESULT_OK, null);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return mail.getStringExtra(Intent.EXTRA_SUBJECT);
    }

    @Test
    public void subjectJoinsTheSetPartsWithSingleSpaces() throws Exception {
        handle(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822"));
        // The name is trimmed, an empty group is left out, and the contact's subject is added only
        // when its switch is on.
        assertEquals("Ivan Math", subjectWith("  Ivan ", "", true, false));
        assertEquals("7B", subjectWith("", "7B", false, false));
        // With everything else off, the subject is only the date.
        assertEquals(TODAY, subjectWith("", "", false, true));
    }

    @Test
    public void withoutAMailAppAToastIsShown() throws Exception {
        MainActivity.pendingContact = new Contact("Petrova Anna", "Math", "anna@school.org", "");
        MainApplication.selectedFiles.add(new Attachment(text("tasks.txt")));
        main.onActivityResult(2, Activity.RESULT_OK, null);
        // No mail handler is registered in this test, so nothing starts and a toast explains why.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.text_no_email_clients), ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.pendingContact);
        // The contact is cleared, but the picked files stay in the list.
        assertFalse(MainApplication.selectedFiles.isEmpty());
    }
}
