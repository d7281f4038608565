/*
 * Loads images by URL for image views off the main thread, trying a memory cache, then a file
 * cache, then the network. DisplayImage and DisplayScreenshot bind a view to a URL in a weak map,
 * then show a cached bitmap or the placeholder and queue a PhotosLoader on a fixed pool; GetImage
 * only fills the caches. A URL held in alreadyRequested is not queued again until its loader
 * finishes and removes it. Each loader fetches through getBitmap, optionally fills the memory
 * cache, then posts view updates to the main thread, where the weak map decides which views still
 * want that URL.
 */
package com.pelmelix.utility.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmelix.Analytics;
import com.pelmelix.m2catalystutilities.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class ImageLoader {

    private MemoryCache memoryCache;
    private FileCache fileCache;
    /**
     * Holds the latest URL requested for each view, so a reused view is simply rebound here and
     * loaders check it before drawing; weak keys let views that are no longer referenced drop out.
     */
    private Map<ImageView, String> imageViews;
    private ExecutorService executorService;

    private Context mContext;
    private Handler mHandler;

    /**
     * URLs with a download queued or running, shared by all three queue methods, so a prefetch and
     * a display of the same URL start only one loader.
     */
    private ArrayList<String> alreadyRequested;

    /**
     * Shown while a bitmap is missing from memory; it starts as the launcher icon until
     * setDefaultImage replaces it.
     */
    private Drawable imagePlaceHolder;

    public ImageLoader(Context context) {

        mContext = context;
        // Handler on the main looper, which loaders use to reach views from pool threads.
        mHandler = new Handler(Looper.getMainLooper());

        // Up to 16 downloads run at once. alreadyRequested is read on the caller's thread and
        // changed from these pool threads, always under this loader's lock.
        executorService = Executors.newFixedThreadPool(16);

        fileCache = new FileCache(context);
        memoryCache = new MemoryCache();

        // The synchronized wrapper covers single calls made from the caller's thread, but
        // iterating it on the main thread still needs a lock on the map itself, as PhotosLoader
        // takes.
        imageViews = Collections
                .synchronizedMap(new WeakHashMap<ImageView, String>());

        alreadyRequested = new ArrayList<String>();

        imagePlaceHolder = context.getResources().getDrawable(R.drawable.ic_launcher);
    }

    public void setDefaultImage(int resourceID){
        // Affects only later placeholder assignments; views already showing the old placeholder
        // keep it.
        imagePlaceHolder = mContext.getResources().getDrawable(resourceID);
    }

    public void DisplayImage(String url, ImageView imageView) {
        DisplayImage(url, imageView, true);
    }

    public void DisplayImage(String url, ImageView imageView, boolean cache) {
        // The binding is recorded before the cache check, so a pending loader for this view's
        // earlier URL sees that the view was rebound.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);

        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else {
            imageView.setImageDrawable(imagePlaceHolder);
            // If the URL is already being fetched, no second loader is queued for this view.
            queuePhoto(url, imageView, cache);
        }
    }

    public void DisplayScreenshot(String url, ImageView imageView,
            boolean cache) {
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);

        if (bitmap != null) {
            // Screenshots are laid out at twice the bitmap's pixel size with a 10 px left margin,
            // so a 120x80 bitmap gets 240x160 layout params.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth() * 2,
                    bitmap.getHeight() * 2);
            params.setMargins(10, 0, 0, 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(params);
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(imagePlaceHolder);
            queueScreenshot(url, imageView, cache);
        }

    }

    public void GetImage(String url) {
        GetImage(url, true);
    }

    /**
     * Returns at once when the bitmap is already in memory; otherwise it queues a loader that has
     * no view and only fills the caches.
     */
    public void GetImage(String url, boolean cache) {
        Bitmap bitmap = memoryCache.get(url);

        if (bitmap != null)
            return;
        else {
            queuePhoto(url, cache);
        }
    }

    /**
     * Each queue method is synchronized on the loader, the same lock PhotosLoader takes to remove
     * a URL, so the check-then-add cannot interleave with a completion.
     */
    private synchronized void queueScreenshot(String url, ImageView imageView, boolean cache) {

        if (!alreadyRequested.contains(url)) {
            alreadyRequested.add(url);
            PhotoToLoad p = new PhotoToLoad(url, imageView, cache, true);
            executorService.submit(new PhotosLoader(p));
        }
    }

    private synchronized void queuePhoto(String url, ImageView imageView, boolean cache) {

        if (!alreadyRequested.contains(url)) {
            alreadyRequested.add(url);
            PhotoToLoad p = new PhotoToLoad(url, imageView, cache, false);
            executorService.submit(new PhotosLoader(p));
        }
    }

    private synchronized void queuePhoto(String url, boolean cache) {
        if (!alreadyRequested.contains(url)) {
            alreadyRequested.add(url);
            PhotoToLoad p = new PhotoToLoad(url, cache);
            executorService.submit(new PhotosLoader(p));
        }
    }

    public void resetCache() {
        // Clears only the memory cache; files already written by getBitmap stay on disk and are
        // decoded on the next memory miss.
        memoryCache.clear();
    }

    private Bitmap getBitmap(String url) {

        // Runs on pool threads: a file already cached for the URL is decoded with no network
        // access; otherwise the image is downloaded into that file and decoded from it, and any
        // failure returns null.
        File f = fileCache.getFile(url);

        if (f.exists()) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(f.getAbsolutePath(), o);
        } else {

            try {

                URL new_url = new URL(url);
                HttpURLConnection conn;
                // The lowercased scheme is checked for https, so HTTPS URLs get the default TLS
                // socket factory installed before connecting.
                if (new_url.getProtocol().toLowerCase(Locale.getDefault()).contains("https"))
                {
                    installDefaultTlsContext();
                    conn = (HttpsURLConnection) new_url.openConnection();
                }
                else {
                    conn = (HttpURLConnection) new_url.openConnection();
                }

                // The 30-second connect and read limits keep a stalled server from holding one of
                // the 16 pool threads longer than that.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();

                OutputStream os = new FileOutputStream(f);

                // The raw response bytes go into the cache file first, and the bitmap is then
                // decoded from that file rather than from the network stream.
                Utils.CopyStream(is, os);
                
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;

                Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), o);

                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);

                os.close();

                fileCache.saveFile(url, bmp);

                return bmp;

            } catch (Exception ex) {
                // Any exception is printed and reported to crash analytics before the null result.
                ex.printStackTrace();
                Analytics.MyAnalyticEvent.getInstance(mContext).pushCrashlytics(ex, null);
                // A partial file is not kept, so the next request downloads the image again.
                f.delete();
                return null;
            }
        }
    }

    /**
     * One queued job: it fetches the bitmap, optionally caches it in memory, hands it to the main
     * thread, then releases the URL so it can be requested again.
     */
    private class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;

        PhotosLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {

            final Bitmap bmp = getBitmap(photoToLoad.url);

            // With cacheImage false the file written by getBitmap still stays; only the memory
            // cache is skipped.
            if(photoToLoad.cacheImage)
                memoryCache.put(photoToLoad.url, bmp);

            // Ordinary images update every view bound to the URL, while screenshots resize and
            // update only the view that requested them; a job with no view posts nothing.
            if (photoToLoad.imageView != null && !photoToLoad.isScreenshot) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every view still bound to this URL gets it, including a view whose
                        // request joined this download; a view rebound to another URL is skipped.
                        synchronized (imageViews) {
                            for (Map.Entry<ImageView, String> entry : imageViews.entrySet()) {
                                if (photoToLoad.url.equals(entry.getValue()))
                                    entry.getKey().setImageBitmap(bmp);
                            }
                        }
                    }
                });

            } else if (photoToLoad.imageView != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view rebound to another URL keeps its new image.
                        if (!photoToLoad.url.equals(imageViews.get(photoToLoad.imageView)))
                            return;
                        try {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bmp
                                    .getWidth() * 2, bmp.getHeight() * 2);
                            params.setMargins(10, 0, 0, 0);
                            photoToLoad.imageView
                                    .setScaleType(ImageView.ScaleType.FIT_CENTER);
                            photoToLoad.imageView.setLayoutParams(params);
                            photoToLoad.imageView
                                    .setAdjustViewBounds(true);
                            photoToLoad.imageView.setImageBitmap(bmp);
                        } catch (NullPointerException e) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(10, 0, 0, 0);
                            photoToLoad.imageView
                                    .setScaleType(ImageView.ScaleType.FIT_CENTER);
                            photoToLoad.imageView.setLayoutParams(params);
                            photoToLoad.imageView
                                    .setAdjustViewBounds(true);
                            photoToLoad.imageView.setImageBitmap(bmp);
                            e.printStackTrace();
                            Analytics.MyAnalyticEvent.getInstance(mContext).pushCrashlytics(e, null);
                        }
                    }
                });
            }

            // Taking the loader's lock pairs this removal with the synchronized queue methods;
            // once the URL is removed it can be queued again.
            synchronized (ImageLoader.this) {
                for (int i = 0; i < alreadyRequested.size(); i++) {
                    if (alreadyRequested.get(i).equals(photoToLoad.url))
                        alreadyRequested.remove(i);
                }
            }
        }
    }

    /**
     * Holds one request: the four-argument form serves views, and the two-argument form has no
     * view and isScreenshot false, so its loader only fills the caches.
     */
    private class PhotoToLoad {
        public String url;
        public ImageView imageView;
        public boolean cacheImage;
        public boolean isScreenshot;

        public PhotoToLoad(String u, ImageView i, boolean cache, boolean isScreenshot) {
            url = u;
            imageView = i;
            cacheImage = cache;
            this.isScreenshot = isScreenshot;
        }

        public PhotoToLoad(String u, boolean cache) {
            url = u;
            imageView = null;
            cacheImage = cache;
        }
    }

    /**
     *  White listing all HTTPS servers
     */

    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * Called before each HTTPS connection; it replaces the process-wide default socket factory for
     * later HttpsURLConnection instances, and on failure it only prints the stack trace and leaves
     * the previous factory in place.
     */
    public static void installDefaultTlsContext() {
        // Install a TLS context that uses the platform's default certificate validation
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
