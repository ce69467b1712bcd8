/*
 * Shows the about screen with the app name, the installed version, a button to rate the app and a
 * link to email the team. Leaving by the back key or the toolbar arrow stores "1" under
 * key_first_launch. MainActivity.onResume opens this screen again on each resume until that value
 * is stored. The version is read once at creation and kept in a field with the app name so the
 * email subject can reuse both. Each outgoing intent is wrapped so that a missing handler shows a
 * toast instead of ending the activity.
 */
package ru.mitabex.domashka;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

public class AboutActivity extends AppCompatActivity
{
    public Toolbar toolbar;
    public String versionName;
    public String appName;
    /**
     * Opaque green for the version line; parseColor reads #RRGGBB as fully opaque.
     */
    public final int greenColor = Color.parseColor("#007f00");

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Stores "1" so MainActivity.onResume stops opening this screen; apply writes in the
        // background. Any other stored value still counts as a first launch.
        SharedPreferences.Editor Ed = PreferenceManager.getDefaultSharedPreferences(MainApplication.appContext).edit();
        Ed.putString("key_first_launch", "1").apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.action_About);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar arrow records the first launch the same way as the back key, then closes the
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor Ed = PreferenceManager.getDefaultSharedPreferences(MainApplication.appContext).edit();
                Ed.putString("key_first_launch", "1").apply();
                finish();
            }
        });

        // If the package lookup throws, the version shown on screen and used in the email subject
        // stays "?".
        String version = "?";
        try {
            // The package is looked up by this fixed id, not by getPackageName(), so a version is
            // found only when the installed package has exactly this id.
            PackageInfo pinfo = getPackageManager().getPackageInfo("ru.mitabex.domashka", PackageManager.GET_META_DATA);
            version = pinfo.versionName;
        }
        catch (Exception e)
        {
            // keep the "?" placeholder
        }
        versionName = version;

        appName = getResources().getText(R.string.app_name).toString();

        TextView textAppName = findViewById(R.id.about_app_name);
        TextView textAppVersion = findViewById(R.id.about_app_version);

        textAppName.setText(appName);
        // The text is the version label resource, a colon and a space, then versionName, or "?"
        // when the lookup failed.
        String versionText = getResources().getText(R.string.about_text_version).toString() + ": " + versionName;
        textAppVersion.setTextColor(greenColor);
        textAppVersion.setText(versionText);
        LinearLayout btn_rate = findViewById(R.id.about_app_button_rate);
        btn_rate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tries the store app's market: URI first. If no activity can open it,
                // startActivity throws and the web page for the same package id is tried next.
                Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(goToMarket);
                }
                catch (Exception e_)
                {
                    try
                    {
                        Intent intent_ = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName()));
                        startActivity(intent_);
                    }
                    catch (Exception e__)
                    {
                        // Both attempts threw, so a generic error toast is shown in place of a
                        // crash.
                        Toast t = Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG);
                        t.show();
                    }
                }
            }
        });

        TextView textEmail = findViewById(R.id.textEmail);
        // Underlines the address and gives it the default link color so it reads as clickable.
        textEmail.setPaintFlags(textEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textEmail.setTextColor(textEmail.getLinkTextColors().getDefaultColor());
        textEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822"); // only email apps should handle this
                PackageManager packageManager = getBaseContext().getPackageManager();
                // Checks for a handler before adding extras. With no email app the chooser is
                // skipped and a short toast is shown instead.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(emailIntent, 0);
                if (activities.size() > 0)
                {
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getText(R.string.text_email_iprgteam).toString()});
                    // The subject is the app name, a space and the version, e.g. app name A with
                    // an unknown version gives "A ?".
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + versionName);
                    try {
                        // The chooser lets the user pick among email apps; a launch failure shows
                        // the long error toast.
                        startActivity(Intent.createChooser(emailIntent, getResources().getText(R.string.text_send_mail).toString()));
                    }
                    catch (Exception e_){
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
            }
        });
    }
}
