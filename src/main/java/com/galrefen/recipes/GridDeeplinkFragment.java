/*
 * Shows a list of recipe images for the category passed in the fragment arguments. It fetches a
 * JSON page from a server and, when the request fails, falls back to a response saved earlier in
 * DatabaseHandler under the same request URL. onActivityCreated starts GetData for the first page.
 * Its onPostExecute builds the list and, when at least 30 items arrive, adds a footer button whose
 * clicks run GetData2 for the next page number. Both tasks turn the "data" array into three
 * delimiter-joined strings held in fields, which onPostExecute splits into parallel arrays for
 * LazyImageLoadAdapter. A failure with no saved response opens a connection-error dialog offering
 * retry, exit, back navigation, or a jump to favourites or the shopping list.
 */
package com.galrefen.recipes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridDeeplinkFragment extends Fragment {

    /**
     * Rebuilt with all items so far after every page; onDestroy detaches it only when one was
     * created.
     */
    LazyImageLoadAdapter adapter;
    /**
     * Looked up from the root view only when a first page is shown, so it stays null if the first
     * request ends in the toast or the offline dialog.
     */
    ListView list;
    /**
     * Footer created only when the first page holds at least 30 items; GetData2 hides it once the
     * running total stops being a multiple of 30.
     */
    Button btnLoadMore;
    /**
     * Parallel arrays with one entry per item: the source image, the qsource image and the id sit
     * at the same index, each made by splitting the matching string below on "xstream".
     */
    String[] mphotos,mqphotos,mpid;
    /**
     * photos, qphotos and pid collect field values, each followed by "xstream"; GetData clears
     * them for a first page, while GetData2 appends further pages. category holds the URL-encoded
     * argument used in every request URL.
     */
    String photos,qphotos,category,pid;
    /**
     * Progress dialog of the request in flight; each new request replaces it, and onPostExecute
     * dismisses whichever one is current.
     */
    private ProgressDialog dialog;
    /**
     * Page number for GetData2 requests; the first request carries no page parameter, so the first
     * load-more click asks for page 2.
     */
    int pagecount=1;
    DatabaseHandler db;
    /**
     * Row 1, column 1 of this helper supplies the lang value appended to every request URL.
     */
    private DBHelper mydb ;
    /**
     * Latest task started, kept so onDestroy can cancel it.
     */
    private AsyncTask<String, Void, String> task;

    /**
     * Static, so one loaded font is shared by every instance; it stays null if loading fails.
     */
    private static Typeface typeFace=null;
    public GridDeeplinkFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the list view is looked up later through getView() once data has arrived.
        View rootView = inflater.inflate(R.layout.fragment_grid, container, false);

        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The arguments must carry "category"; it is encoded once here so every URL built below
        // reuses the encoded form.
        category= getArguments().getString("category");
        category=encodeQueryValue(category);
        db=new DatabaseHandler(getActivity());
        mydb = new DBHelper(getActivity());
        initTypeFace(getActivity());

        // The banner ad view is found in the activity's layout rather than in this fragment's
        // view.
        AdView adView = getActivity().findViewById(R.id.adViewgrid);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // Runs last because the request needs category and mydb, both set above.
        loadingPopup();
    }
    /**
     * URLEncoder form-encodes spaces as "+", which are then replaced by "%20"; e.g. "main dish"
     * becomes "main+dish", then "main%20dish". A literal "+" in the input is already encoded as
     * "%2B", so the replace never touches it. Every Java platform must support UTF-8, so the
     * checked exception is rethrown as unchecked instead of being declared.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * Starts the first-page request: shows a progress dialog, reads lang, builds the URL without a
     * page parameter and runs GetData. GetData.onPostExecute rebuilds the same URL string to look
     * up and replace the saved response, so the two builds must stay identical.
     */
    private void loadingPopup()
    {
        final GetData obj = new GetData();
        // An indeterminate dialog whose content is swapped for a custom layout on the next line.
        dialog = ProgressDialog.show(getActivity(), "", "Loading recipes...", true);
        dialog.setContentView(R.layout.custom_progress_dialog);
        // Transparent, undimmed window; the back key may cancel it, while the next line stops
        // outside touches from doing so.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Cancelling stops the task and leaves this screen by popping the back stack.
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A task cancelled this way gets onCancelled instead of onPostExecute, so
                        // the list and offline dialog are not shown afterwards.
                        obj.cancel(true);
                        FragmentManager fm=getActivity().getSupportFragmentManager();
                        fm.popBackStack();


                    }
                }
        );
        // Expects row 1 to exist, since the result of moveToFirst is not checked; column 1 gives
        // lang.
        Cursor rs = mydb.getData(1);
        rs.moveToFirst();
        String lang=rs.getString(1);
        rs.close();
        String url="http://recipehub.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/deeplinkgrid.php?category="+category+"&lang="+lang;
        task=obj.execute(url);
    }

    @Override
    public void onDestroy() {

        // The latest request is cancelled, so its onPostExecute does not run once this fragment
        // has no activity or view.
        if (task!=null){
            // cancel(true) also interrupts the background thread if the request is still running.
            task.cancel(true);
        }
        if (adapter!=null){
            // list is assigned in the same branches that create the adapter, so it is non-null
            // here.
            list.setAdapter(null);
        }
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));

        super.onDestroy();

    }
    /**
     * Loads the font from assets into the static field; on any failure it prints the trace and
     * leaves the field unchanged.
     */
    public static void initTypeFace(Context context) {
        try {

            /* Font : Nexa_Light.otf */
            typeFace = Typeface.createFromAsset(context.getAssets(), "Nexa_Light.otf");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches one further page; unlike GetData it never clears photos, qphotos or pid, so each
     * page's items are appended to those of earlier pages.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Declared outside the try so the finally block can close it on every path.
            BufferedReader reader = null;
            try
            {

                URL  url = new URL(params[0]);

                // A plain GET; HttpURLConnection throws from getInputStream on error statuses, so
                // those also end as a null result.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                // No charset is given, so the platform default charset decodes the body.
                reader=new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer("");
                String line="";

                // readLine strips line breaks, so lines are joined with no separator; JSON allows
                // raw breaks only as whitespace between tokens, so parsing is unaffected.
                while((line = reader.readLine()) != null) {

                    sb.append(line);
                    // Append server response in string
                }

                reader.close();

                // Parsing happens here on the background thread, and the fields it fills are read
                // later in onPostExecute on the UI thread.
                String full_data=sb.toString();
                JSONObject fulldata = new JSONObject(full_data);
                JSONArray albumdata=(JSONArray)fulldata.get("data");
                // Stops at length-1, so the last array element is never appended; e.g. 31 entries
                // yield 30 items.
                for (int j=0;j<albumdata.length()-1;j++)
                {
                    JSONObject sobj=(JSONObject)albumdata.get(j);
                    // Each value is followed by "xstream", so a later split gives one entry per
                    // item.
                    photos=photos+(String)sobj.get("source")+"xstream";
                    qphotos=qphotos+(String)sobj.get("qsource")+"xstream";
                    pid=pid+(String)sobj.get("id")+"xstream";
                }

                // Return result
                return full_data;

            }catch(IOException ex)
            {
                ex.printStackTrace();
                // A null result tells onPostExecute to fall back to the saved response for this
                // page URL.
                return null;

            }catch(Exception ex)
            {

                // JSON, missing-key and cast failures also return null, without logging.
                return null;

            } finally {   // Close all objects to clean memory

                try{

                // Closing a second time after the close in the try block has no effect.
                if(reader != null)     reader.close();



            }catch(Exception ex) {}
            }
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            try {
                // Any exception from dismissing is only logged, so the list update below still
                // runs.
                dialog.dismiss();
            }catch (Exception e)
            {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }


            // No fresh data: look up the response saved earlier for this exact page URL.
            if (result==null)
            {
                //choosing option depending upon data
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                String lang=rs.getString(1);
                rs.close();
                // The key must match, character for character, the URL the click handler
                // requested, including lang and the current pagecount.
                int rescount=db.getResponseCount("http://recipehub.example/" + getActivity().getString(R.string.hbrecipes) + "/commoncodes/deeplinkgrid.php?category=" + category + "&lang="+lang+"&page=" + String.valueOf(pagecount));
                if (rescount > 0)
                {
                    String data = db.getResponse("http://recipehub.example/" + getActivity().getString(R.string.hbrecipes) + "/commoncodes/deeplinkgrid.php?category=" + category + "&lang="+lang+"&page=" + String.valueOf(pagecount));
                    // A stored response that fails to parse is ignored, leaving the strings with
                    // earlier pages only.
                    try

                    {
                        JSONObject fulldata = new JSONObject(data);
                        JSONArray albumdata=(JSONArray)fulldata.get("data");
                        for (int j=0;j<albumdata.length()-1;j++)
                        {
                            JSONObject sobj=(JSONObject)albumdata.get(j);
                            photos=photos+(String)sobj.get("source")+"xstream";
                            qphotos=qphotos+(String)sobj.get("qsource")+"xstream";
                            pid=pid+(String)sobj.get("id")+"xstream";
                        }


                    }catch (Exception ex)
                    {

                    }
                    // split drops trailing empty strings, so "axstreambxstream" gives two entries,
                    // matching the item count.
                    mphotos=photos.split("xstream");
                    mqphotos=qphotos.split("xstream");
                    mpid=pid.split("xstream");

                    // Pages hold 30 items, so a total that is not a multiple of 30 means this page
                    // came back short and no more are offered; e.g. 30 + 12 = 42, 42 % 30 = 12, so
                    // the button is hidden, while 30 + 30 = 60 keeps it.
                    if (mpid.length%30!=0)
                    {btnLoadMore.setVisibility(View.GONE);}

                    // The first visible row is read before a new adapter with all items replaces
                    // the old one, then reapplied one row further down.
                    int currentPosition = list.getFirstVisiblePosition();
                    adapter = new LazyImageLoadAdapter(getActivity(), mphotos,mqphotos,mpid);
                    list.setAdapter(adapter);
                    list.setSelectionFromTop(currentPosition+1, 0);






                }
                else
                {
                    // No saved response exists for this page, so an offline dialog is shown
                    // instead of the list.
                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    final View offlineView = factory.inflate(R.layout.custom_offline_alertbox, null);
                    //custom_offline_alertbox holds the favourites and shopping list links shown in the dialog
                    TextView tfavorites= offlineView.findViewById(R.id.item9);
                    TextView tshoppinglist= offlineView.findViewById(R.id.item10);


                    // Not cancelable, so the user must pick one of the three buttons or one of the
                    // two links.
                    final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Connection error !")
                            .setCancelable(false)
                            .setView(offlineView)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface ddialog, int whichButton)
                                {

                                    // Retries the same page: the click handler already raised
                                    // pagecount, so it is not raised again.
                                    final GetData2 obj = new GetData2();
                                    dialog = ProgressDialog.show(getActivity(), "", "Loading recipes...", true);
                                    dialog.setContentView(R.layout.custom_progress_dialog);
                                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); dialog.setCancelable(true);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setOnCancelListener(
                                            new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    obj.cancel(true);
                                                    FragmentManager fm=getActivity().getSupportFragmentManager();
                                                    fm.popBackStack();


                                                }
                                            }
                                    );
                                    Cursor rs = mydb.getData(1);
                                    rs.moveToFirst();
                                    String lang=rs.getString(1);
                                    rs.close();
                                    String url = "http://recipehub.example/" + getActivity().getString(R.string.hbrecipes) + "/commoncodes/deeplinkgrid.php?category=" + category + "&lang=" + lang+"&page="+ String.valueOf(pagecount);

                                    task=obj.execute(url);


                                }
                            })
                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {

                                    // Exit finishes the whole activity, not just this fragment.
                                    getActivity().finish();
                                }
                            })
                            .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // Cancel behaves like the back key.
                                    getActivity().onBackPressed();

                                }
                            })
                            .create();
                    conDialog.show();
                    // The favourites link clears the back stack, shows FindPeopleFragment in
                    // frame_container, then closes the dialog.
                    tfavorites.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Fragment fragment = new FindPeopleFragment();

                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                            // clear the back stack
                            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                                fragmentManager.popBackStack();
                            }
                            // The replace is not added to the back stack, so the new screen
                            // becomes the root.
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                            try{
                                conDialog.dismiss();
                            }catch (Exception e)
                            {
                                Log.e(e.getClass().getName(), e.getMessage(), e);
                            }
                        }
                    });
                    // Same sequence as the favourites link, but opens ShoppinglistFragment.
                    tshoppinglist.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Fragment fragment = new ShoppinglistFragment();
                            FragmentManager fragmentManager =getActivity(). getSupportFragmentManager();

                            // clear the back stack
                            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                                fragmentManager.popBackStack();
                            }
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                            try{
                                conDialog.dismiss();
                            }catch (Exception e)
                            {
                                Log.e(e.getClass().getName(), e.getMessage(), e);
                            }
                        }
                    });
                }
            }
            else
            {
                //data received: replace the cached copy of this page

                //deleting data automatically from db according to last data retrieval
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                String lang=rs.getString(1);
                rs.close();
                // Any response saved earlier under this page URL is deleted before the new one is
                // added, so this path leaves at most one per URL.
                int rescount = db.getResponseCount("http://recipehub.example/" + getActivity().getString(R.string.hbrecipes) + "/commoncodes/deeplinkgrid.php?category=" + category + "&lang="+lang+"&page=" + String.valueOf(pagecount));
                if (rescount > 0)
                {
                    db.deleteResponse("http://recipehub.example/" + getActivity().getString(R.string.hbrecipes) + "/commoncodes/deeplinkgrid.php?category=" + category + "&lang="+lang+"&page=" + String.valueOf(pagecount));
                }
                // The raw response text is saved, which is what the null branch parses when a
                // later request for this page fails.
                db.addoffline(new Contact("http://recipehub.example/"+ getActivity().getString(R.string.hbrecipes) + "/commoncodes/deeplinkgrid.php?category="+category+ "&lang="+lang+"&page=" + String.valueOf(pagecount), result));

                // The strings already include this page's items, appended in doInBackground.
                mphotos=photos.split("xstream");
                mqphotos=qphotos.split("xstream");
                mpid=pid.split("xstream");
                if (mpid.length%30!=0)
                {btnLoadMore.setVisibility(View.GONE);}
                //setting adapter and data in desc home page
                int currentPosition = list.getFirstVisiblePosition();
                adapter = new LazyImageLoadAdapter(getActivity(), mphotos,mqphotos,mpid);
                list.setAdapter(adapter);
                list.setSelectionFromTop(currentPosition+1, 0);



            }

        }

    }
    /**
     * Fetches the first page, which has no page parameter, and clears the three strings before
     * filling them.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            try
            {

                URL  url = new URL(params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                reader=new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer("");
                String line="";

                while((line = reader.readLine()) != null) {

                    sb.append(line);
                    // Append server response in string
                }

                reader.close();

                String full_data=sb.toString();
                JSONObject fulldata = new JSONObject(full_data);
                JSONArray albumdata=(JSONArray)fulldata.get("data");
                // Cleared only after the "data" array is read, so a failed parse leaves the
                // previous strings untouched.
                photos="";
                qphotos="";
                pid="";
                // Skips the last element as well; e.g. a "data" array with one entry yields no
                // items.
                for (int j=0;j<albumdata.length()-1;j++)
                {
                    JSONObject sobj=(JSONObject)albumdata.get(j);
                    photos=photos+(String)sobj.get("source")+"xstream";
                    qphotos=qphotos+(String)sobj.get("qsource")+"xstream";
                    pid=pid+(String)sobj.get("id")+"xstream";
                }

                // Return result
                return full_data;

            }catch(IOException ex) {
                ex.printStackTrace();
                // A null result sends onPostExecute to the saved first-page response.
                return null;


            }catch(Exception ex)
            {

                // JSON, missing-key and cast failures also end in null, without logging.
                return null;

            } finally {   // Close all objects to clean memory

                try{

                    if(reader != null)     reader.close();


                }catch(Exception ex) {}
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // data is now stored in your result string
            super.onPostExecute(result);
            try {
                dialog.dismiss();
            }catch (Exception e)
            {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
            // No fresh data: look up the response saved under the first-page URL, which carries no
            // page parameter.
            if (result==null)
            {
                //getting data from database according to requirement
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                String lang=rs.getString(1);
                rs.close();
                int rescount=db.getResponseCount("http://recipehub.example/"+ getActivity().getString(R.string.hbrecipes) +"/commoncodes/deeplinkgrid.php?category="+category+"&lang="+lang);
                if (rescount > 0) {
                    String data = db.getResponse("http://recipehub.example/"+ getActivity().getString(R.string.hbrecipes) +"/commoncodes/deeplinkgrid.php?category="+category+"&lang="+lang);
                    try

                    {
                        JSONObject fulldata = new JSONObject(data);
                        JSONArray albumdata=(JSONArray)fulldata.get("data");
                        // Cleared before parsing the saved copy, so a run after a partial fill
                        // does not duplicate items.
                        photos="";
                        qphotos="";
                        pid="";
                        for (int j=0;j<albumdata.length()-1;j++)
                        {
                            JSONObject sobj=(JSONObject)albumdata.get(j);
                            photos=photos+(String)sobj.get("source")+"xstream";
                            qphotos=qphotos+(String)sobj.get("qsource")+"xstream";
                            pid=pid+(String)sobj.get("id")+"xstream";
                        }


                    }catch (Exception ex)
                    {

                    }
                    mphotos = photos.split("xstream");
                    mqphotos=qphotos.split("xstream");
                    mpid=pid.split("xstream");
                    //setting adapter and data in desc home page
                    list = getView().findViewById(R.id.list);


                    // Only the first page needs to be full to offer more; e.g. 30 items add the
                    // footer, while 29 add none and GetData2 never runs.
                    if (mpid.length>=30) {
                        // The footer is built in code and attached before setAdapter below, which
                        // older Android versions require for footer views.
                        btnLoadMore=new Button(getActivity());
                        btnLoadMore.setBackgroundColor(Color.rgb(244,67,54));
                        btnLoadMore.setTextColor(Color.WHITE);
                        btnLoadMore.setTypeface(typeFace);
                        btnLoadMore.setText("Load More Recipes");
                        list.addFooterView(btnLoadMore);
                        btnLoadMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                               // Raised before the URL is built, so the first click requests page
                               // 2 and each later click the next page.
                               pagecount++;
                                final GetData2 obj = new GetData2();
                                dialog = ProgressDialog.show(getActivity(), "", "Loading recipes...", true);
                                dialog.setContentView(R.layout.custom_progress_dialog);
                                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOnCancelListener(
                                        new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                // Cancelling a load-more request also pops the back
                                                // stack and leaves the screen, not only the footer
                                                // request.
                                                obj.cancel(true);
                                                FragmentManager fm=getActivity().getSupportFragmentManager();
                                                fm.popBackStack();


                                            }
                                        }
                                );
                                Cursor rs = mydb.getData(1);
                                rs.moveToFirst();
                                String lang=rs.getString(1);
                                rs.close();
                                String url="http://recipehub.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/deeplinkgrid.php?category="+category+"&lang="+lang+"&page="+ String.valueOf(pagecount);
                                task=obj.execute(url);
                            }
                        });

                    }
                    // A first page needs no scroll restore, so the adapter is simply attached.
                    adapter = new LazyImageLoadAdapter(getActivity(), mphotos, mqphotos,mpid);
                    list.setAdapter(adapter);



                }
                else
                {
                    // No saved first-page response exists, so the offline dialog is shown.
                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    final View offlineView = factory.inflate(R.layout.custom_offline_alertbox, null);
                    //custom_offline_alertbox holds the favourites and shopping list links shown in the dialog
                    TextView tfavorites= offlineView.findViewById(R.id.item9);
                    TextView tshoppinglist= offlineView.findViewById(R.id.item10);


                    final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Connection error !")
                            .setCancelable(false)
                            .setView(offlineView)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface ddialog, int whichButton)
                                {

                                    // Retry reruns GetData with the same unpaged URL, which clears
                                    // the strings again.
                                    final GetData obj = new GetData();
                                    dialog = ProgressDialog.show(getActivity(), "", "Loading recipes...", true);
                                    dialog.setContentView(R.layout.custom_progress_dialog);
                                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); dialog.setCancelable(true);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setOnCancelListener(
                                            new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    obj.cancel(true);
                                                    FragmentManager fm=getActivity().getSupportFragmentManager();
                                                    fm.popBackStack();


                                                }
                                            }
                                    );
                                    Cursor rs = mydb.getData(1);
                                    rs.moveToFirst();
                                    String lang=rs.getString(1);
                                    rs.close();
                                    String url = "http://recipehub.example/" + getActivity().getString(R.string.hbrecipes) + "/commoncodes/deeplinkgrid.php?category=" + category+ "&lang="+lang;

                                    task=obj.execute(url);


                                }
                            })
                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {

                                    // Exit finishes the whole activity.
                                    getActivity().finish();
                                }
                            })
                            .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // Cancel behaves like the back key.
                                    getActivity().onBackPressed();

                                }
                            })
                            .create();
                    conDialog.show();
                    // The favourites link queues one pop per back stack entry, then replaces
                    // frame_container with FindPeopleFragment and closes the dialog.
                    tfavorites.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Fragment fragment = new FindPeopleFragment();

                            FragmentManager fragmentManager =getActivity().getSupportFragmentManager();

                            // clear the back stack
                            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                                fragmentManager.popBackStack();
                            }
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                            try{
                                conDialog.dismiss();
                            }catch (Exception e)
                            {
                                Log.e(e.getClass().getName(), e.getMessage(), e);
                            }
                        }
                    });
                    // Same as the favourites link, but shows ShoppinglistFragment.
                    tshoppinglist.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Fragment fragment = new ShoppinglistFragment();
                            FragmentManager fragmentManager =getActivity().getSupportFragmentManager();

                            // clear the back stack
                            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                                fragmentManager.popBackStack();
                            }
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                            try{
                                conDialog.dismiss();
                            }catch (Exception e)
                            {
                                Log.e(e.getClass().getName(), e.getMessage(), e);
                            }
                        }
                    });
                }
            }
            else if (photos.equals(""))
            {
                Toast.makeText(getActivity(), "No matching data found! Redirecting.", Toast.LENGTH_LONG).show();
                // Finishes the whole activity rather than returning to an earlier fragment.
                getActivity().finish();
            }
            else
            {
                //deleting data for new data entry for same url automatically
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                String lang=rs.getString(1);
                rs.close();
                // Only responses that produced items reach this point, so an empty result is never
                // saved.
                int rescount = db.getResponseCount("http://recipehub.example/" +getActivity().getString(R.string.hbrecipes) + "/commoncodes/deeplinkgrid.php?category=" + category+ "&lang="+lang);
                if (rescount > 0) {
                    db.deleteResponse("http://recipehub.example/" + getActivity().getString(R.string.hbrecipes) + "/commoncodes/deeplinkgrid.php?category=" + category+ "&lang="+lang);
                }
                // Saves the raw response under the unpaged URL, which the null branch above reads
                // back after a later failure.
                db.addoffline(new Contact("http://recipehub.example/" + getActivity().getString(R.string.hbrecipes) + "/commoncodes/deeplinkgrid.php?category=" + category+ "&lang="+lang, result));


                //retrieving and setting data to desc home page

                mphotos = photos.split("xstream");
                mqphotos=qphotos.split("xstream");
                mpid=pid.split("xstream");
                // First assignment of list on this path; the load-more handler and GetData2 rely
                // on it.
                list = getView().findViewById(R.id.list);


                // The footer is added only for a full first page, as in the offline branch.
                if (mpid.length>=30) {
                    btnLoadMore=new Button(getActivity());
                    btnLoadMore.setBackgroundColor(Color.rgb(244,67,54));
                    btnLoadMore.setTextColor(Color.WHITE);
                    btnLoadMore.setTypeface(typeFace);
                    btnLoadMore.setText("Load More Recipes");
                    list.addFooterView(btnLoadMore);
                    btnLoadMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Raised before the URL is built, so clicks request pages 2, 3 and so
                            // on.
                            pagecount++;
                            final GetData2 obj = new GetData2();
                            dialog = ProgressDialog.show(getActivity(), "", "Loading recipes...", true);
                            dialog.setContentView(R.layout.custom_progress_dialog);
                            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            obj.cancel(true);
                                            FragmentManager fm=getActivity().getSupportFragmentManager();
                                            fm.popBackStack();


                                        }
                                    }
                            );
                            Cursor rs = mydb.getData(1);
                            rs.moveToFirst();
                            String lang=rs.getString(1);
                            rs.close();
                            String url="http://recipehub.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/deeplinkgrid.php?category="+category+"&lang="+lang+"&page="+ String.valueOf(pagecount);
                            // Replaces task, so onDestroy cancels this request rather than the
                            // finished first-page one.
                            task=obj.execute(url);
                        }
                    });

                }
                // A new adapter over the arrays split above; later pages replace it from GetData2.
                adapter = new LazyImageLoadAdapter(getActivity(), mphotos, mqphotos,mpid);
                list.setAdapter(adapter);
            }

        }
    }

}
