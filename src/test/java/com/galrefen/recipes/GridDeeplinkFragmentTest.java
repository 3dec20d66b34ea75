/*
 * Robolectric tests that open MainActivity through deep links against a RecipeHub server, which is
 * started on the proxy port before each test and stopped after it. Deeplink.open waits until no
 * progress dialog shows. The tests then check the GridDeeplinkFragment's adapter, its footer
 * button, any dialog or toast, and the rows that DatabaseHandler holds. Stopping the server
 * partway through a test forces the app onto its cache or into the connection-error dialog.
 * Editing row 1 of DBHelper's settings checks that cached URLs carry the language.
 */
package com.galrefen.recipes;

import static com.galrefen.recipes.Deeplink.grid;
import static com.galrefen.recipes.Deeplink.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import recipehub.RecipeHub;

@RunWith(RobolectricTestRunner.class)
public class GridDeeplinkFragmentTest {

    private static final String DESSERTS = "recipes://grid?category=Desserts";
    /**
     * This is the prefix of every request the app makes. The tests expect the cache key to append
     * the category, then lang, then page from page 2 on, for example URL +
     * "Desserts&lang=en&page=2".
     */
    private static final String URL = "http://recipehub.example/hbrecipes/commoncodes/deeplinkgrid.php?category=";

    private RecipeHub hub;

    @Before
    public void startServer() throws Exception {
        hub = RecipeHub.start(Deeplink.PORT);
    }

    @After
    public void stopServer() {
        goOffline();
    }

    private void goOffline() {
        if (hub != null) {
            hub.stop();
            hub = null;
        }
    }

    private static void leave(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
    }

    private static int cached(MainActivity activity, String url) {
        // A new handler opens the same database by name, so it sees the rows the app wrote.
        return new DatabaseHandler(activity).getResponseCount(url);
    }

    private static AlertDialog connectionError() {
        // The cast fails if the latest dialog is not an AlertDialog, for example when a progress
        // dialog is still the newest one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Connection error !", title.getText().toString());
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void loadMore(MainActivity activity) {
        grid(activity).btnLoadMore.performClick();
        // Waiting until no progress dialog shows lets the next page's rows be counted.
        Deeplink.waitUntil(Deeplink::loaded);
    }

    @Test
    public void opensTheLinkedCategoryWithAFullPageAndLoadMore() {
        MainActivity activity = open(DESSERTS).get();
        GridDeeplinkFragment grid = grid(activity);

        assertEquals("Desserts", grid.getArguments().getString("category"));
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // 30 is one full page. RecipeHub ends each answer with an empty object, and the test
        // expects that object not to become a row.
        assertEquals(30, grid.adapter.getCount());
        assertEquals("1001", grid.adapter.getItem(0));
        assertEquals(View.VISIBLE, grid.btnLoadMore.getVisibility());
        // The footer holding the load-more button counts as one footer view.
        assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getFooterViewsCount());
        assertEquals(1, cached(activity, URL + "Desserts&lang=en"));
    }

    @Test
    public void aShortCategoryIsEncodedAndShowsNoLoadMore() {
        MainActivity activity = open("recipes://grid?category=Main%20Dish").get();

        // Main Dish has 7 recipes, fewer than a page, so the test expects no button to be created
        // at all rather than a hidden one.
        assertEquals(7, grid(activity).adapter.getCount());
        assertNull(grid(activity).btnLoadMore);
        // The space in the category stays encoded as %20 in the cached URL.
        assertEquals(1, cached(activity, URL + "Main%20Dish&lang=en"));
    }

    @Test
    public void loadMoreAppendsThenHidesWhenTheTotalIsNotAMultipleOf30() {
        MainActivity activity = open(DESSERTS).get();
        loadMore(activity);

        // 30 from page 1 plus 15 from page 2 gives 45. A page shorter than 30 means nothing more
        // is left, so the button is expected to be gone. Ids run from 1001 in served order, so
        // position 44 is 1045.
        assertEquals(45, grid(activity).adapter.getCount());
        assertEquals("1045", grid(activity).adapter.getItem(44));
        assertEquals(View.GONE, grid(activity).btnLoadMore.getVisibility());
        assertEquals(1, cached(activity, URL + "Desserts&lang=en&page=2"));
    }

    @Test
    public void offlineThePagesComeFromTheCache() {
        ActivityController<MainActivity> online = open(DESSERTS);
        loadMore(online.get());
        // The first activity caches page 1 and page 2 and is then destroyed. With the server
        // stopped, the second open can only read those rows.
        leave(online);
        goOffline();

        MainActivity activity = open(DESSERTS).get();
        assertEquals(30, grid(activity).adapter.getCount());
        loadMore(activity);
        assertEquals(45, grid(activity).adapter.getCount());
        assertEquals(View.GONE, grid(activity).btnLoadMore.getVisibility());
    }

    @Test
    public void theCacheServesOnlyTheSameLanguageAndPage() {
        MainActivity online = open(DESSERTS).get();
        goOffline();
        ContentValues hebrew = new ContentValues();
        hebrew.put("lang", "he");
        // With lang set to he the request URL ends in lang=he, which was never cached, so the open
        // must fail.
        new DBHelper(online).getWritableDatabase().update("settings", hebrew, "id=1", null);
        open(DESSERTS);
        connectionError();

        // The same ContentValues is reused to set English again. Page 1 in English was cached by
        // the first open.
        hebrew.put("lang", "en");
        new DBHelper(online).getWritableDatabase().update("settings", hebrew, "id=1", null);
        MainActivity activity = open(DESSERTS).get();
        assertEquals(30, grid(activity).adapter.getCount());
        loadMore(activity);
        // Page 2 was never fetched in this test, so loading more has no cached answer and shows
        // the error.
        connectionError();
    }

    @Test
    public void connectionErrorRetryFetchesAgain() throws Exception {
        goOffline();
        MainActivity activity = open(DESSERTS).get();
        AlertDialog dialog = connectionError();
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

        // The server is restarted on the same port before Retry, so the refetch can succeed.
        hub = RecipeHub.start(Deeplink.PORT);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Deeplink.waitUntil(Deeplink::loaded);
        assertEquals(30, grid(activity).adapter.getCount());
    }

    @Test
    public void connectionErrorCancelGoesBackAndExitFinishes() {
        goOffline();
        MainActivity activity = open(DESSERTS).get();
        connectionError().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // An always-true condition runs the main looper for one 20 ms step, enough for the click's
        // posted work.
        Deeplink.waitUntil(() -> true);
        // Cancel is expected to pop the back-stack entry that MainActivity added, which leaves the
        // container empty.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container));

        activity = open(DESSERTS).get();
        connectionError().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Deeplink.waitUntil(() -> true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectionErrorLinksOpenFavouritesAndShoppingList() {
        goOffline();
        // item9 and item10 are views inside the error dialog's layout; each pass opens a fresh
        // activity.
        int[] links = {R.id.item9, R.id.item10};
        Class<?>[] screens = {FindPeopleFragment.class, ShoppinglistFragment.class};
        String[] titles = {"Favourites", "Shopping list"};
        for (int i = 0; i < links.length; i++) {
            MainActivity activity = open(DESSERTS).get();
            AlertDialog dialog = connectionError();
            dialog.findViewById(links[i]).performClick();
            Deeplink.waitUntil(() -> true);

            assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
            // Each link is expected to replace the screen with the back stack cleared, not to push
            // onto it.
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertFalse(dialog.isShowing());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void cancellingTheLoadingPopsTheScreen() {
        // start does not wait, so the progress dialog is still showing when it is cancelled.
        MainActivity activity = Deeplink.start(DESSERTS).get();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        loading.cancel();
        Deeplink.waitUntil(Deeplink::loaded);

        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container));
    }

    @Test
    public void anUnknownCategoryToastsAndFinishes() {
        // No recipe has this category, so the server answers with only the trailing empty object.
        MainActivity activity = open("recipes://grid?category=Nothing").get();

        assertEquals("No matching data found! Redirecting.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheScreenClearsTheListAndResetsTheTitle() {
        MainActivity activity = open("recipes://grid?category=Main%20Dish").get();
        ListView list = activity.findViewById(R.id.list);
        // The title is set by hand so that the reset to "Recipes" after going up can be observed.
        activity.getSupportActionBar().setTitle("Main Dish");
        activity.onSupportNavigateUp();
        Deeplink.waitUntil(() -> true);

        assertNull(list.getAdapter());
        assertEquals("Recipes", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void rotatingWhileLoadingDropsTheOldRequest() {
        // AsyncTask work queued here waits until runAll, so the first request is still pending
        // when the activity is recreated.
        PausedExecutorService network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        final ActivityController<MainActivity> controller = Deeplink.start(DESSERTS);
        controller.recreate();
        network.runAll();
        Deeplink.waitUntil(() -> grid(controller.get()).adapter != null);

        // 31 is 30 rows plus the footer view. A second batch from the old request would raise this
        // count.
        assertEquals(31, ((ListView) controller.get().findViewById(R.id.list)).getCount());
    }

    @Test
    public void shownRowsGetTheirOwnServedPictures() {
        MainActivity activity = open(DESSERTS).get();
        final ListView list = activity.findViewById(R.id.list);
        // Row children are cast straight to ImageView, so this relies on the listview_row root
        // being the image view itself.
        Deeplink.waitUntil(() -> ((ImageView) list.getChildAt(1)).getDrawable() instanceof BitmapDrawable);

        Bitmap green = ((BitmapDrawable) ((ImageView) list.getChildAt(1)).getDrawable()).getBitmap();
        // 48 by 32 is the size of the photo the server sends for row 1.
        assertEquals(48, green.getWidth());
        assertEquals(32, green.getHeight());
        // A row reused for a position whose picture has not arrived shows the placeholder.
        Drawable reused = ((ImageView) grid(activity).adapter.getView(29, list.getChildAt(1), list)).getDrawable();
        // The check compares by identity: row 1's view rebound to position 29 must not keep row
        // 1's bitmap.
        assertFalse(reused instanceof BitmapDrawable && ((BitmapDrawable) reused).getBitmap() == green);
    }
}
