package com.galrefen.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Opens MainActivity with a deep link, as the system does, and waits for its loading to end. */
final class Deeplink {

    /** The recipe server stand-in listens where the JVM's http.proxyPort sends the app. */
    static final int PORT = Integer.getInteger("http.proxyPort");

    private Deeplink() {
    }

    /** Opens the link and returns at once, while the first page loads. */
    static ActivityController<MainActivity> start(String link) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }

    static ActivityController<MainActivity> open(String link) {
        ActivityController<MainActivity> controller = start(link);
        waitUntil(Deeplink::loaded);
        return controller;
    }

    static boolean loaded() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper, what is queued first, until done holds, for ten seconds at most. */
    static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static GridDeeplinkFragment grid(MainActivity activity) {
        return (GridDeeplinkFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
