/*
 * Used as an entry point rather than as a check. It starts RecipeHub on the proxy port and opens
 * MainActivity with the link from the link system property, Desserts by default. It then waits for
 * the loading and for the shown rows' pictures, and prints what the screen ends up with. The
 * printout covers the title, each row's id, photo URL and picture state, the footer, any open
 * alert dialog with its three buttons, the latest toast, and whether the activity is finishing.
 * The server is stopped in finally even when a step throws.
 */
package com.galrefen.recipes;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import recipehub.RecipeHub;

/**
 * The start: does the host's part. Starts the recipe server stand-in, opens MainActivity with the
 * link in -Dlink, waits for the loading to end and prints what the screen shows.
 * mvn -q test -Dtest=Launch -Dlink='recipes://grid?category=Desserts'
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        RecipeHub hub = RecipeHub.start(Deeplink.PORT);
        try {
            MainActivity activity = Deeplink.open(System.getProperty("link", "recipes://grid?category=Desserts")).get();
            // list is null when the current layout has no list. The wait below then ends after its
            // first looper step.
            final ListView list = activity.findViewById(R.id.list);
            // The pictures of the shown rows arrive on their own.
            Deeplink.waitUntil(() -> list == null || picturesArrived(list));
            System.out.println("title: " + activity.getSupportActionBar().getTitle());
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            // After an error or a redirect the container can hold another fragment or none, so the
            // grid is picked by type.
            GridDeeplinkFragment grid = shown instanceof GridDeeplinkFragment ? (GridDeeplinkFragment) shown : null;
            if (grid != null && grid.adapter != null) {
                for (int i = 0; i < grid.adapter.getCount(); i++) {
                    System.out.println("row " + i + ": id " + grid.adapter.getItem(i) + ", photo " + grid.mphotos[i] + ", " + picture(list, i));
                }
            }
            if (grid != null && grid.btnLoadMore != null) {
                Button more = grid.btnLoadMore;
                // Any visibility other than VISIBLE, GONE or INVISIBLE, is printed as hidden.
                System.out.println("footer: " + more.getText() + (more.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing alert dialog is printed. A finished progress dialog is skipped.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                AlertDialog alert = (AlertDialog) dialog;
                TextView title = alert.findViewById(android.support.v7.appcompat.R.id.alertTitle);
                System.out.println("dialog: " + title.getText() + " [" + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                        + "] [" + alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] [" + alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + "]");
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (activity.isFinishing()) {
                System.out.println("the activity finished");
            }
        } finally {
            hub.stop();
        }
    }

    /**
     * Children that are not an ImageView, such as the footer button, are skipped. A list with no
     * children counts as done.
     */
    private static boolean picturesArrived(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof ImageView && !(((ImageView) child).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }

    private static String picture(ListView list, int position) {
        // Positions outside the visible range have no child view to inspect.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            return "not shown";
        }
        // The child index is the position minus the first visible position; with position 3 first,
        // position 5 is child 2.
        Drawable drawable = ((ImageView) list.getChildAt(position - list.getFirstVisiblePosition())).getDrawable();
        return drawable instanceof BitmapDrawable
                ? "picture " + ((BitmapDrawable) drawable).getBitmap().getWidth() + "x" + ((BitmapDrawable) drawable).getBitmap().getHeight()
                : "placeholder";
    }
}
