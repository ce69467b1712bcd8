/*
 * Drives the contact editor through MainActivity. The main screen starts EditContactActivity for
 * result with request code 1; the test builds the editor from that intent, changes its fields and
 * hands the editor's result back to main by hand. Each test starts from two saved contacts, one of
 * them in lower case. Each ends by reading the names on the cards and, through savedNames, the
 * names saved to disk.
 */
package ru.mitabex.domashka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 3 to 6: add, edit, delete and copy a contact from the main screen. */
public class ContactEditingTest extends AppTest {
    private MainActivity main;
    /**
     * The intent main started the editor with; confirm needs it to deliver the result back to
     * main.
     */
    private Intent request;

    @Before
    public void startWithContacts() throws Exception {
        writeDatabase(new String[]{"petrova Anna", "Math", "anna@school.org", ""},
                new String[]{"Belova Irina", "Physics", "irina@school.org", "Tuesdays"});
        restartProcess();
        main = startMain();
    }

    /** Runs the editor that main started for request 1 and hands its result back to main. */
    private EditContactActivity editor() {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        request = started.intent;
        return Robolectric.buildActivity(EditContactActivity.class, request).setup().get();
    }

    private void confirm(EditContactActivity editor) {
        // The check action must finish the editor; its result code and intent then go to main as
        // if Android returned them.
        assertTrue(toolbar(editor).getMenu().performIdentifierAction(R.id.edit_action_check, 0));
        ShadowActivity shadow = shadowOf(editor);
        assertTrue(editor.isFinishing());
        shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void addInsertsSortsAndSaves() {
        assertTrue(toolbar(main).getMenu().performIdentifierAction(R.id.action_contact_add, 0));
        EditContactActivity editor = editor();
        // A new contact opens with the name field focused and the keyboard asked to show.
        assertTrue(editor.nameEdit.hasFocus());
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE, editor.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        assertEquals("", editor.nameEdit.getText().toString());
        editor.nameEdit.setText("Karpov Ilya");
        editor.emailEdit.setText("ilya@school.org");
        confirm(editor);

        // The new name lands between the two old ones, and the lowercase name stays last because
        // sorting ignores case.
        assertEquals("Belova Irina,Karpov Ilya,petrova Anna", names(main));
        assertEquals("Belova Irina,Karpov Ilya,petrova Anna", savedNames());
    }

    @Test
    public void tapEditsThatContactAndTheArrowDiscards() {
        // Row 1 is the lowercase name, which sorts after the capitalised one.
        row(main.recyclerView, 1).performClick();
        EditContactActivity editor = editor();
        assertEquals(1, editor.getIntent().getIntExtra("contact_pos", -1));
        assertEquals("petrova Anna", editor.nameEdit.getText().toString());
        assertEquals("anna@school.org", editor.emailEdit.getText().toString());
        editor.nameEdit.setText("Avdeeva Anna");
        confirm(editor);
        // Renaming moves the contact to the top, so the list is sorted again after each edit.
        assertEquals("Avdeeva Anna,Belova Irina", names(main));

        row(main.recyclerView, 0).performClick();
        editor = editor();
        editor.nameEdit.setText("Zueva Anna");
        editor.subjectEdit.setText("");
        // The arrow leaves without the check action, giving RESULT_CANCELED, so the subject
        // cleared here never reaches the stored contact.
        clickArrow(editor);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals("Math", MainApplication.contacts.contacts.get(0).subject);
        assertEquals("Avdeeva Anna,Belova Irina", savedNames());
    }

    @Test
    public void emptyNameIsAcceptedAndHidesTheNameView() {
        row(main.recyclerView, 0).performClick();
        EditContactActivity editor = editor();
        editor.nameEdit.setText("");
        confirm(editor);
        // An empty name sorts first, and its name view is gone rather than blank.
        assertEquals(View.GONE, row(main.recyclerView, 0).findViewById(R.id.row_TextView_Name).getVisibility());
        assertEquals(",petrova Anna", savedNames());
    }

    @Test
    public void longPressDeletesThatContact() {
        choose(row(main.recyclerView, 1), R.id.menu_cardview_delete);
        assertEquals("Belova Irina", names(main));
        assertEquals("Belova Irina", savedNames());
    }

    @Test
    public void longPressCopiesToASeparateContact() {
        choose(row(main.recyclerView, 0), R.id.menu_cardview_copy);
        assertEquals("Belova Irina,Belova Irina,petrova Anna", names(main));
        // A copy is a separate object, so editing one of the pair leaves the other as it was.
        assertTrue(MainApplication.contacts.contacts.get(0) != MainApplication.contacts.contacts.get(1));
        assertEquals("Belova Irina,Belova Irina,petrova Anna", savedNames());
    }

    @Test
    public void popupEditOpensTheEditorAsATapDoes() {
        choose(row(main.recyclerView, 1), R.id.menu_cardview_edit);
        assertEquals("petrova Anna", editor().nameEdit.getText().toString());
    }
}
