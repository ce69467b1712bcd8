/*
 * Holds process-wide state in static fields that the activities read directly: the contact
 * database, the attachments chosen for sending and the application context. onCreate runs before
 * any activity; it fills these fields, creates the app directories and loads the contacts.
 */
package ru.mitabex.domashka;

import android.app.Application;
import android.content.Context;

import app.contacts.Attachment;
import app.contacts.ContactDatabase;
import app.contacts.StorageUtils;

import java.util.ArrayList;

public class MainApplication extends Application
{
    public static ContactDatabase contacts;
    public static ArrayList<Attachment> selectedFiles;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        selectedFiles = new ArrayList<Attachment>();
        contacts = new ContactDatabase();
        StorageUtils.createAppDirectories(true);
        contacts.load();
    }
}
