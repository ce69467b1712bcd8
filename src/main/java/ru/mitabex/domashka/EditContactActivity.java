/*
 * Edits one contact or creates a new one through name, subject, email and comment fields. If the
 * launching intent carries a non-negative contact_pos, the contact at that index in the shared
 * list is loaded and later changed in place; otherwise an empty contact is created. Nothing is
 * written until the check action copies all four fields into the contact, inserts a new contact at
 * the front of the list and returns RESULT_OK. MainActivity sorts and saves the list when request
 * 1 returns that result. Leaving by the toolbar arrow returns no result and leaves the contact
 * unchanged.
 */
package ru.mitabex.domashka;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.contacts.Contact;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class EditContactActivity extends AppCompatActivity
{
    public EditText nameEdit;
    public EditText subjectEdit;
    public EditText emailEdit;
    public EditText commentEdit;
    public AdView adView;

    public Toolbar toolbar;
    public Contact contact = null;
    /**
     * -1 means a new contact; otherwise this is the index in MainApplication.contacts.contacts of
     * the contact being edited.
     */
    public int contactPos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact);

        nameEdit = findViewById(R.id.edit_EditText_Name);
        subjectEdit = findViewById(R.id.edit_EditText_Subject);
        emailEdit = findViewById(R.id.edit_EditText_EMail);
        commentEdit = findViewById(R.id.edit_EditText_Comment);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.word_edit);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            // A missing contact_pos reads as -1, which keeps the screen in new-contact mode.
            contactPos = b.getInt("contact_pos", -1);
            if (contactPos >= 0) {
                contact = MainApplication.contacts.contacts.get(contactPos);
            }
        }
        // contact is still null here exactly when no valid position was given, so this branch also
        // decides between new and edit.
        if (contact != null) {
            setKeyboardShown(nameEdit, false);
        } else {
            setKeyboardShown(nameEdit, true);
            // Empty strings rather than nulls, so the fields below and any later edits start out
            // blank.
            contact = new Contact("","","","");
        }

        nameEdit.setText(contact.name);
        subjectEdit.setText(contact.subject);
        emailEdit.setText(contact.email);
        commentEdit.setText(contact.comment);

        OnInitializationCompleteListener initListener = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        };
        // Starts the ads SDK before the banner request. The completion callback is empty, so
        // nothing waits for initialization to finish.
        MobileAds.initialize(this, initListener);

        adView = findViewById(R.id.adViewEdit);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Every ad callback is empty, so loading or failing ads has no effect on editing.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.edit_action_check)
        {
            // Field values overwrite the contact only here, so edits are discarded when the screen
            // is left any other way.
            contact.name = nameEdit.getText().toString();
            contact.email = emailEdit.getText().toString();
            contact.subject = subjectEdit.getText().toString();
            contact.comment = commentEdit.getText().toString();
            if (contactPos < 0)
            {
                // Only new contacts are inserted, because an edited contact is already in the
                // list. Index 0 is not final, since MainActivity sorts the list after request 1.
                MainApplication.contacts.contacts.add(0, contact);
            }
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For a new contact the field takes focus with the soft keyboard; otherwise the keyboard
     * stays closed.
     */
    private void setKeyboardShown(EditText edit, boolean shown)
    {
        if (shown) {
            edit.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }
}
