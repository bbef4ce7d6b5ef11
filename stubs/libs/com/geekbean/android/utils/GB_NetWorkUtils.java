// Stands in for the GeekBean Android library class GB_NetWorkUtils.
package com.geekbean.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.geekbean.android.GB_GeekBeanConfig;
import com.geekbean.android.GB_GeekBeanStatic;
import com.geekbean.android.generics.GB_File;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnDownLoadListener;
import com.geekbean.android.listeners.GB_OnLoadImageListener;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.options.GB_ImageCacheType;
import com.zaldevia.www.global.GB_NameObjectPair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Network work off the main thread; every listener is called on the main thread. */
public class GB_NetWorkUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "GB_NetWork");
        t.setDaemon(true);
        return t;
    });
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(60);
    /** The last URL asked for each view, so that a late image does not land on a reused row. */
    private static final Map<ImageView, String> WANTED = new WeakHashMap<>();

    /** hasNetwork, and a toast when there is none. */
    public static boolean checkNetWork() {
        boolean has = GB_HttpUtils.hasNetwork();
        if (!has && GB_GeekBeanStatic.isAlert()) {
            GB_AlertUtils.alertMsgInContext("网络不可用，请检查网络设置");
        }
        return has;
    }

    public static void loadImage(String url, ImageView view, GB_ImageCacheType cacheType) {
        loadImage(url, view, cacheType, null);
    }

    /** tag: the caller's id for the request; the view's latest URL decides who gets the image. */
    public static void loadImage(String url, ImageView view, GB_ImageCacheType cacheType,
            GB_OnLoadImageListener listener, int tag) {
        loadImage(url, view, cacheType, listener);
    }

    /**
     * Loads the image at url: without a listener it is set on the view; a listener gets it (null
     * when it could not be loaded) and the view as target, and may hand it on with useBitmap.
     */
    public static void loadImage(final String url, final ImageView view, final GB_ImageCacheType cacheType,
            final GB_OnLoadImageListener listener) {
        synchronized (WANTED) {
            WANTED.put(view, url);
        }
        final boolean cached = cacheType == GB_ImageCacheType.GB_ImageCacheTypeAll;
        Bitmap hit = cached && url != null ? CACHE.get(url) : null;
        if (hit != null) {
            deliver(hit, url, view, cacheType, listener);
            return;
        }
        POOL.execute(() -> {
            Bitmap bitmap = null;
            if (GB_StringUtils.isNotBlank(url)) {
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException | RuntimeException e) {
                    GB_GeekBeanConfig.Log("GB_NetWorkUtils: image " + url + " " + e);
                }
            }
            if (bitmap != null && cached) {
                CACHE.put(url, bitmap);
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> deliver(result, url, view, cacheType, listener));
        });
    }

    private static void deliver(Bitmap bitmap, String url, ImageView view, GB_ImageCacheType cacheType,
            GB_OnLoadImageListener listener) {
        synchronized (WANTED) {
            String wanted = WANTED.get(view);
            if (wanted == null ? url != null : !wanted.equals(url)) {
                return;
            }
        }
        if (listener != null) {
            listener.GB_loadImageDidFinish(bitmap, view, cacheType.ordinal());
        } else if (bitmap != null) {
            useBitmap(bitmap, view);
        }
    }

    /** Shows the bitmap on the target view. */
    public static void useBitmap(Bitmap bitmap, Object target) {
        if (target instanceof ImageView) {
            ((ImageView) target).setImageBitmap(bitmap);
        }
    }

    /**
     * POSTs the pairs and files as multipart/form-data; the reply text goes to
     * GB_requestDidSuccess, a failed connection to GB_requestDidFailed.
     */
    public static void startMultipartPostAsyncRequest(final String url, final String charSet,
            final List<GB_NameObjectPair> pairs, final Map<String, GB_File> files, final String mimeType,
            final int requestID, final GB_OnNetWorkListener listener) {
        POOL.execute(() -> {
            GB_Response response = null;
            String boundary = "----GB" + System.nanoTime();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                    for (GB_NameObjectPair p : pairs) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
                                + "\"\r\n\r\n" + p.getObj() + "\r\n").getBytes(charSet));
                    }
                    for (Map.Entry<String, GB_File> e : files.entrySet()) {
                        File f = e.getValue().getFile();
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                                + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: " + mimeType
                                + "\r\n\r\n").getBytes(charSet));
                        out.write(Files.readAllBytes(f.toPath()));
                        out.write("\r\n".getBytes(charSet));
                    }
                    out.write(("--" + boundary + "--\r\n").getBytes(charSet));
                }
                InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
                response = new GB_Response(new String(readAll(in), charSet));
            } catch (IOException | RuntimeException e) {
                GB_GeekBeanConfig.Log("GB_NetWorkUtils: upload " + url + " " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            final GB_Response result = response;
            MAIN.post(() -> {
                if (result != null) {
                    listener.GB_requestDidSuccess(result, requestID);
                } else {
                    listener.GB_requestDidFailed(requestID);
                }
            });
        });
    }

    /**
     * When the offered version code is newer than versionCode, asks in a dialog whether to update
     * and returns true; confirming downloads url (to filePath, or the temp folder when null) and
     * hands its bytes and path to the listener. Returns false when it is not newer.
     * showProgress shows the download's progress; cancelable lets the user decline or stop.
     */
    public static boolean checkUpdate(final String url, int versionCode, final int taskID, long newVersionCode,
            final String filePath, String desc, String size, final boolean showProgress, final boolean cancelable,
            final GB_OnDownLoadListener listener, final Activity activity) {
        if (newVersionCode <= versionCode) {
            return false;
        }
        String msg = (desc == null ? "" : desc) + (size == null ? "" : "\n大小：" + size);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton("立即更新", (d, w) -> download(url, filePath, taskID, showProgress, cancelable,
                        listener, activity));
        if (cancelable) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
        return true;
    }

    private static void download(final String url, String filePath, final int taskID, boolean showProgress,
            boolean cancelable, final GB_OnDownLoadListener listener, Activity activity) {
        String name = Uri.parse(url).getLastPathSegment();
        final String path = filePath != null ? filePath
                : GB_FileUtils.getGeekBeanTempPath() + "/" + (GB_StringUtils.isBlank(name) ? "update.apk" : name);
        final boolean[] canceled = {false};
        final ProgressDialog dialog = showProgress ? new ProgressDialog(activity) : null;
        if (dialog != null) {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage("正在下载");
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(d -> canceled[0] = true);
            dialog.show();
        }
        final Long id = (long) taskID;
        POOL.execute(() -> {
            int code = -1;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                code = conn.getResponseCode();
                final int total = conn.getContentLength();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[8192];
                    int n, lastPercent = -1;
                    while ((n = in.read(buf)) > 0) {
                        if (canceled[0]) {
                            MAIN.post(() -> listener.GB_downLoadDidCanceled(0, id));
                            return;
                        }
                        bytes.write(buf, 0, n);
                        final int done = bytes.size();
                        int percent = total > 0 ? done * 100 / total : -1;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            MAIN.post(() -> {
                                if (dialog != null) {
                                    dialog.setMax(Math.max(total, done));
                                    dialog.setProgress(done);
                                }
                                listener.GB_fileSizeChanged(done, total, taskID);
                            });
                        }
                    }
                }
                final byte[] data = bytes.toByteArray();
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(data);
                }
                MAIN.post(() -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    listener.GB_downLoadDidFinished(data, path, id);
                });
            } catch (IOException | RuntimeException e) {
                GB_GeekBeanConfig.Log("GB_NetWorkUtils: download " + url + " " + e);
                final int errorCode = code;
                MAIN.post(() -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    listener.GB_downLoadDidFailed(errorCode, id);
                });
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }
}
