/*
 * Main screen: it shows the contact list, requests storage permission and drives the send flow
 * across other screens through request codes. Request 1 opens the contact editor; on success the
 * list is sorted, saved and redrawn. A result for request 101 carries picked content, which
 * becomes attachments in MainApplication.selectedFiles and opens GalleryActivity with request 2.
 * On that result an email is built from the preferences and pendingContact, with every selected
 * file attached as a FileProvider URI. onResume opens the about screen until the first launch is
 * recorded and clears old temp files while storage permission is held.
 */
package ru.mitabex.domashka;

import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.Attachment;
import app.contacts.Contact;
import app.contacts.ContactAdapter;
import app.contacts.StorageUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public ContactAdapter adapter;
    public RecyclerView recyclerView;
    public AdView adView;

    /**
     * Only WRITE_EXTERNAL_STORAGE is listed; requestMissingPermissions asks for whichever entries
     * are not yet granted.
     */
    public String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Recipient for the next email: its email becomes the address and its subject can join the
     * email subject. It is static, so all instances share it, and it is cleared after a send
     * attempt.
     */
    public static Contact pendingContact = null;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each handled case returns, so one result never falls into another branch.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            MainApplication.contacts.sort();
            MainApplication.contacts.save();
            adapter.notifyDataSetChanged();
            return;
        }
        // Here 101 is an activity request code. The permission callback uses the same number, but
        // it arrives through a separate callback.
        if (((requestCode == 101) && (resultCode == RESULT_OK)) && (data != null)) {

            // New selections replace earlier ones rather than adding to them.
            MainApplication.selectedFiles.clear();
            // Several picks arrive in ClipData, while a single pick may set only getData(), so
            // both are checked with ClipData first.
            if (data.getClipData() != null) {
                ClipData cd = data.getClipData();

                int count = cd.getItemCount();
                for (int i = 0; i < count; i++){
                    ClipData.Item cdi = cd.getItemAt(i);
                    Uri uri = cdi.getUri();
                    Attachment attachment = new Attachment(uri);
                    // Attachments whose file could not be resolved are dropped.
                    if (attachment.file != null) MainApplication.selectedFiles.add(attachment);
                }

            } else if (data.getData() != null) {
                Uri uri = data.getData();
                Attachment attachment = new Attachment(uri);
                if (attachment.file != null) MainApplication.selectedFiles.add(attachment);
            }
            // If nothing usable was picked, the gallery step is skipped and no email is started.
            if (MainApplication.selectedFiles.size() > 0) {
                Intent intent = new Intent(this, GalleryActivity.class);
                startActivityForResult(intent, 2);
            }
            return;
        }
        if ((requestCode == 2) && (resultCode == RESULT_OK)) {
            // Sending needs at least one file; with none, pendingContact also stays set.
            if (MainApplication.selectedFiles.size() > 0) {
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd.MM.yyyy");
                Calendar cal = Calendar.getInstance();

                String studentName = "";
                String studentGroup = "";

                boolean addContactSubject = true;
                boolean addDate = true;

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.appContext);
                // Each preference is read only when stored. Absent keys keep the defaults above,
                // so the contact subject and the date are included by default.
                if (sharedPreferences.contains("key_student_name")) studentName = sharedPreferences.getString("key_student_name", "");
                if (sharedPreferences.contains("key_student_group")) studentGroup = sharedPreferences.getString("key_student_group", "");
                if (sharedPreferences.contains("key_add_predmet_mail")) addContactSubject = sharedPreferences.getBoolean("key_add_predmet_mail", true);
                if (sharedPreferences.contains("key_add_date_mail")) addDate = sharedPreferences.getBoolean("key_add_date_mail", true);

                // Non-empty parts are joined with single spaces. Example: name " N ", group "G",
                // contact subject "S" and the date option on give "N G S (dd.MM.yyyy)" with
                // today's date filled in. With name and group empty and the date off, the result
                // is just "S".
                String emailSubject = (studentName != null ? studentName : "").trim();
                if (studentGroup != null && studentGroup.length() > 0){
                    if (emailSubject.length() > 0) emailSubject += " ";
                    emailSubject += studentGroup;
                }
                if (addContactSubject && pendingContact != null) {
                    if (emailSubject.length() > 0) emailSubject += " ";
                    emailSubject += pendingContact.subject;
                }
                if (addDate){
                    if (emailSubject.length() > 0) emailSubject += " ";
                    emailSubject += "(" + sdf.format(cal.getTime()) + ")";
                }

                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("message/rfc822");

                PackageManager packageManager = getBaseContext().getPackageManager();
                // Checks for an email handler before adding extras. With none, only a short toast
                // is shown and nothing is sent.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

                if (activities.size() > 0)
                {
                    // Without a pending contact no recipient address is set.
                    if (pendingContact != null) intent.putExtra(Intent.EXTRA_EMAIL, new String[]{pendingContact.email});
                    intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    ArrayList<Uri> files = new ArrayList<Uri>();
                    for (Attachment attachment : MainApplication.selectedFiles) {
                        // Each file is shared as a content URI from the app's FileProvider, whose
                        // authority is the package name plus ".provider".
                        Uri path = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", attachment.file);
                        files.add(path);
                    }
                    // ACTION_SEND_MULTIPLE carries the list of URIs in EXTRA_STREAM.
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    try {
                        startActivity(Intent.createChooser(intent, getResources().getText(R.string.text_send_mail).toString()));
                    }
                    catch (Exception e_) {
                        Toast t = Toast.makeText(getBaseContext() , R.string.intent_exception_universal_text, Toast.LENGTH_LONG);
                        t.show();
                    }
                }
                else
                {
                    // no email apps installed
                    Toast t = Toast.makeText(getBaseContext() , R.string.text_no_email_clients , Toast.LENGTH_SHORT);
                    t.show();
                }
                // Cleared whether or not an email app was found, so the next send has no recipient
                // unless one is set again. selectedFiles is not cleared here.
                pendingContact = null;
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.rvMain);
        // Adapter changes never resize the RecyclerView, which lets it skip extra layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new ContactAdapter(this);
        recyclerView.setAdapter(adapter);

        OnInitializationCompleteListener initListener = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        };
        // The ads SDK is started before the banner request. The empty callback means nothing waits
        // for it, and every ad callback below is empty too.
        MobileAds.initialize(this, initListener);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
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

        try
        {
            // Runtime permission requests exist only from API 23 (M); older versions grant
            // permissions at install, so no request is made.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                requestMissingPermissions();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the code that requestMissingPermissions passes to requestPermissions.
        if (requestCode == 101)
        {
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    // Repeats the startup work of MainApplication.onCreate now that storage writes
                    // are allowed: it creates the directories, reloads the contacts and redraws
                    // the list.
                    StorageUtils.createAppDirectories(true);
                    MainApplication.contacts.load();
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    // When a rationale may still be shown, a denial asks again at once and a
                    // dialog also offers to ask again or close the screen. A permanent denial
                    // asks no more. The method returns after the first denial.
                    if (shouldShowRequestPermissionRationale(permissions[i]))
                    {
                        requestMissingPermissions();
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.permissions_error);
                        builder.setPositiveButton(R.string.word_allow, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                MainActivity.requestPermissionsFor(MainActivity.this);
                            }
                        });
                        builder.setNegativeButton(R.string.word_close, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Close ends the activity when the user will not grant storage
                                // access.
                                MainActivity.this.finish();
                            }
                        });
                        builder.create().show();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.appContext);

        // Any stored value other than "1", or no value at all, counts as a first launch.
        Boolean firstLaunch = true;
        if (sharedPreferences.contains("key_first_launch"))
        {
            String launchString = sharedPreferences.getString("key_first_launch", "");
            if (launchString != null && launchString.equals("1")){
                firstLaunch = false;
            }
        }

        // AboutActivity stores "1" when it is closed, so this opens it on every resume until then.
        if (firstLaunch) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }


        //очистка temp на устройстве пользователя. Определить файлы, созданные более 12 часов назад
        Long now = System.currentTimeMillis();
        // Without storage permission, temp cleanup is skipped.
        if (ContextCompat.checkSelfPermission(MainApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED)
            return;
        try {
            String storageRoot = StorageUtils.getStorageRoot();
            // With an empty storage root nothing is cleaned.
            if (!storageRoot.isEmpty()) {
                File dir = new File(StorageUtils.getTempDirectory());
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File[] dirs = dir.listFiles();

                // 12 hours in seconds: 12*60*60 = 43200.
                Long seconds_limit = 12L*60L*60L;

                // Only files directly inside subdirectories of the temp directory are checked;
                // files in the temp directory itself are kept. If listFiles returns null, the
                // exception ends cleanup in the catch below.
                for (File dir_way : dirs) {
                    if (dir_way.isDirectory()) {
                        for (File file_way : dir_way.listFiles()) {
                            Long fl = file_way.lastModified();
                            // Example: a file last modified 13 hours ago gives 46800 seconds,
                            // which is above 43200, so it is deleted. A file from 11 hours ago
                            // gives 39600 and stays.
                            Long seconds_diff = (now - fl) / 1000L;
                            if (seconds_diff > seconds_limit) {
                                file_way.delete();
                            }
                        }
                        // File.delete removes only empty directories, so a subdirectory that still
                        // holds recent files is kept.
                        dir_way.delete();
                    }
                }

            }
        } catch (Exception e){
            // cleanup errors are ignored
        }


    }

    /**
     * Static wrapper that the dialog's Allow button uses to run the permission request again on
     * the given activity.
     */
    public static boolean requestPermissionsFor(MainActivity act) {
        return act.requestMissingPermissions();
    }

    /**
     * Returns true when a request was started and false when every required permission is already
     * granted. Results come back to onRequestPermissionsResult with code 101.
     */
    public final boolean requestMissingPermissions() {
        ArrayList<String> permissionsList = new ArrayList<String>();
        for (String permission : requiredPermissions)
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(permission);
        if (permissionsList.size() != 0) {
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 101);
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Starts the editor without contact_pos, so it creates a new contact. Request 1 makes the
        // result sort and save the list.
        if (id == R.id.action_contact_add)
        {
            Intent intent = new Intent(this, EditContactActivity.class);
            startActivityForResult(intent, 1);
            return true;
        }
        if (id == R.id.menu_settings)
        {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_about)
        {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.action_exit)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
