package ru.mitabex.domashka;

import a.b.k.j;
import a.k.d.r;
import a.k.d.z;
import a.o.f;

import android.os.Bundle;

public class SettingsActivity extends j {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        r supportFragmentManager = f();
        if (supportFragmentManager == null) {
            // throw null raises NullPointerException, stopping creation when
            // supportFragmentManager is null.
            throw null;
        }
        z transaction = new a.k.d.a_2(supportFragmentManager);
        transaction.a(R.id.settings, new SettingsFragment());
        transaction.a();
        a.b.k.a_2 actionBar = i();
        if (actionBar != null) {
            actionBar.c(true);
        }
    }

    public static class SettingsFragment extends f {
    }

}
