// Stand-in for xUtils' com.lidroid.xutils.BitmapUtils: display(ImageView, url) loads the picture off the
// main thread (kept in a small memory cache) and sets it on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "BitmapUtils");
        t.setDaemon(true);
        return t;
    });
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** the url each view was last given, so that a late load does not overwrite a newer one */
    private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<>());

    public BitmapUtils(Context context) {
    }

    public void display(final ImageView view, final String url) {
        wanted.put(view, url);
        Bitmap cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (url == null) {
            return;
        }
        LOADER.execute(() -> {
            final Bitmap bitmap = load(url);
            if (bitmap == null) {
                return;
            }
            CACHE.put(url, bitmap);
            mainHandler.post(() -> {
                // a recycled row may have been given another url meanwhile
                if (url.equals(wanted.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap load(String url) {
        if (url.startsWith("/")) {
            return BitmapFactory.decodeFile(url);
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w(TAG, "load failed: " + url, e);
            return null;
        }
    }
}
