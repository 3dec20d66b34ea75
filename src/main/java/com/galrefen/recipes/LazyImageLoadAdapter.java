package com.galrefen.recipes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One row per photo. A row's picture is fetched off the main thread the first time the row is
 * shown and kept in memory, so later adapters for the same list do not fetch it again.
 */
public class LazyImageLoadAdapter extends BaseAdapter {

    private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private static final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    private final LayoutInflater inflater;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String[] data;
    private final String[] ids;

    public LazyImageLoadAdapter(Context context, String[] photos, String[] qphotos, String[] ids) {
        inflater = LayoutInflater.from(context);
        data = photos;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return ids[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.listview_row, parent, false);
        ImageView image = row.findViewById(R.id.image);
        // A reused row is set from its new position alone, so it never keeps the old picture.
        Bitmap bitmap = memoryCache.get(data[position]);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageDrawable(new ColorDrawable(Color.LTGRAY));
            fetch(data[position]);
        }
        return row;
    }

    private void fetch(final String url) {
        if (!loading.add(url)) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null) {
                            memoryCache.put(url, bitmap);
                            // The shown rows are bound again and take the picture from memory.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loading.remove(url);
                }
            }
        });
    }
}
