package com.galrefen.recipes;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A deep link recipes://grid?category=<name> opens that category's list. It goes on the
        // back stack, since GridDeeplinkFragment pops it when its loading is cancelled.
        Uri link = getIntent().getData();
        if (savedInstanceState == null && link != null && link.getQueryParameter("category") != null) {
            Bundle args = new Bundle();
            args.putString("category", link.getQueryParameter("category"));
            Fragment fragment = new GridDeeplinkFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow that GridDeeplinkFragment shows goes back.
        onBackPressed();
        return true;
    }
}
