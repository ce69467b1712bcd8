/*
 * Lists the attachments picked for sending through AttachmentAdapter. On the send action it
 * renames each selected file and returns RESULT_OK. MainActivity starts this screen with request 2
 * and, on that result, mails MainApplication.selectedFiles. The renamed File objects stored back
 * into each attachment are therefore the ones that get sent.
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

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.Attachment;
import app.contacts.AttachmentAdapter;
import app.contacts.FileUtils;

public class GalleryActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public AttachmentAdapter adapter;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.text_send);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.rvGallery);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new AttachmentAdapter(this);
        recyclerView.setAdapter(adapter);
        // Keeps the soft keyboard closed when the list opens.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_gallery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.gallery_action_send)
        {
            // Each new name is the attachment's name plus the old extension, except that modified
            // attachments always get .jpeg. For example, name "page1" becomes "page1.jpeg"
            // whatever the old extension was.
            for (Attachment attachment : MainApplication.selectedFiles){
                String[] fileName = FileUtils.splitFileName(attachment.file.getName());
                String ext = fileName[1];
                if (attachment.modified) {
                    ext = ".jpeg";
                }
                // The File returned by rename replaces attachment.file, so later sharing uses the
                // renamed path.
                attachment.file = FileUtils.rename(attachment.file, attachment.name + ext);
            }
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
