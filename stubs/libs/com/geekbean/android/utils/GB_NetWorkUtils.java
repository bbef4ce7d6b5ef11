// Stands in for the GeekBean Android library class GB_NetWorkUtils.
package com.geekbean.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.geekbean.android.GB_GeekBeanConfig;
import com.geekbean.android.GB_GeekBeanStatic;
import com.geekbean.android.generics.GB_File;
import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnDownLoadListener;
import com.geekbean.android.listeners.GB_OnLoadImageListener;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.options.GB_ImageCacheType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zaldevia.www.global.GB_NameObjectPair;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
     * Loads the image at url with Universal Image Loader (cached in its memory and disk caches for
     * GB_ImageCacheTypeAll): without a listener it is set on the view; a listener gets it (null when
     * it could not be loaded) and the view as target, and may hand it on with useBitmap.
     */
    public static void loadImage(String url, final ImageView view, final GB_ImageCacheType cacheType,
            final GB_OnLoadImageListener listener) {
        boolean cached = cacheType == GB_ImageCacheType.GB_ImageCacheTypeAll;
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(cached).cacheOnDisk(cached);
        if (listener == null) {
            ImageLoader.getInstance().displayImage(url, view, options.build());
            return;
        }
        options.displayer((bitmap, imageAware, loadedFrom) -> { });   // the listener shows it
        ImageLoader.getInstance().displayImage(url, view, options.build(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View v, Bitmap bitmap) {
                listener.GB_loadImageDidFinish(bitmap, view, cacheType.ordinal());
            }

            @Override
            public void onLoadingFailed(String uri, View v, FailReason reason) {
                listener.GB_loadImageDidFinish(null, view, cacheType.ordinal());
            }
        });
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
            PostMethod post = new PostMethod(url);
            try {
                List<Part> parts = new ArrayList<>();
                for (GB_NameObjectPair p : pairs) {
                    parts.add(new StringPart(p.getKey(), String.valueOf(p.getObj()), charSet));
                }
                for (Map.Entry<String, GB_File> e : files.entrySet()) {
                    File f = e.getValue().getFile();
                    parts.add(new FilePart(e.getKey(), f.getName(), f, mimeType, charSet));
                }
                post.setRequestEntity(new MultipartRequestEntity(parts.toArray(new Part[0]), post.getParams()));
                new HttpClient().executeMethod(post);
                response = new GB_Response(new String(post.getResponseBody(), charSet));
            } catch (IOException | RuntimeException e) {
                GB_GeekBeanConfig.Log("GB_NetWorkUtils: upload " + url + " " + e);
            } finally {
                post.releaseConnection();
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
}
