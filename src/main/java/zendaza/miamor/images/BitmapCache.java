/*
 * Asset photos are kept in an LRU map sized to an eighth of the heap limit. A miss queues a decode
 * on one background thread, which stores the result and posts it to the caller's ImageLoadCallback
 * through a main-looper Handler. The decoder has a single thread, so decodes run one at a time in
 * request order.
 */
package zendaza.miamor.images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's photos, decoded from the assets off the main thread and kept in memory.
 */
public final class BitmapCache {

    private static BitmapCache instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    /**
     * The budget is in bytes because sizeOf returns each bitmap's byte count. With a 256 MB heap
     * limit, about 32 MB of decoded pixels fit before the least recently used photos are dropped.
     */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String assetPath, BitmapDrawable drawable) {
            return drawable.getBitmap().getByteCount();
        }
    };

    private BitmapCache(Context context) {
        this.context = context;
    }

    /**
     * One cache per application.
     */
    public static synchronized BitmapCache getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A new, empty cache replaces the old one whenever the application context differs, and
        // only the application context is ever stored, never a passed-in activity.
        if (instance == null || instance.context != application) {
            instance = new BitmapCache(application);
        }
        return instance;
    }

    /**
     * Returns the cached photo, or null after starting to decode it; the callback then gets it on
     * the main thread.
     */
    public BitmapDrawable loadBitmap(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        final Resources resources = context.getResources();
        // Two misses on the same path before the first decode ends both queue a decode. Each
        // callback gets its own drawable, and the later put wins in the map.
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream stream = resources.getAssets().open(assetPath)) {
                    bitmap = BitmapFactory.decodeStream(stream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // On a read failure or an undecodable file, nothing is cached and the callback is
                // never called, so the view keeps what it showed.
                if (bitmap != null) {
                    final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                    cache.put(assetPath, drawable);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageLoaded(drawable);
                        }
                    });
                }
            }
        });
        return null;
    }
}
