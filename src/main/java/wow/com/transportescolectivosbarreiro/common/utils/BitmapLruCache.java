package wow.com.transportescolectivosbarreiro.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * Basic in memory bitmap LRU cache
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    // DEFAULT CACHE VALUES
    // 25mb disk usage
    private static final int DEFAULT_DISK_USAGE_BYTES = 25 * 1024 * 1024;
    /**
     * Directory name under the chosen cache root; the Volley disk cache stores its files here.
     */
    private static final String DEFAULT_CACHE_DIR = ".tcb";

    // CONSTRUCTORS

    /**
     * @param maxSize for caches that do not override {@link #sizeOf}, this is
     *                the maximum number of entries in the cache. For all other caches,
     *                this is the maximum sum of the sizes of the entries in this cache.
     */
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Instantiates a new cache size that is 1/8th of the available memory.
     */
    public BitmapLruCache() {
        this(getDefaultLruCacheSize());
    }

    // METHODS - OVERRIDDEN

    /**
     * Measure item size in kilobytes rather than units which is more practical for a bitmap cache
     */
    @Override
    protected int sizeOf(final String key, final Bitmap value) {
        // Sizes are in kilobytes so that they match getDefaultLruCacheSize. For example, a 100x100
        // ARGB_8888 bitmap has 400 row bytes, so 400 * 100 / 1024 = 39. A bitmap under 1 KB counts
        // as 0 and does not use up the budget.
        return (value.getRowBytes() * value.getHeight()) / 1024;
    }

    /**
     *  Retrieve a bitmap from the cache given an id if it has already been downloaded,
     *  null otherwise
     *
     * @param url String consisting of the url/id of the bitmap
     * @return The bitmap if it exists, null otherwise
     */
    @Override
    public Bitmap getBitmap(final String url) {
        return get(url);
    }

    /**
     * Add a new bitmap to the cache for later retrieval
     * @param url ID/url of the image
     * @param bitmap The image to be added
     */
    @Override
    public void putBitmap(final String url, final Bitmap bitmap) {
        put(url, bitmap);
    }

    // METHODS - STATIC
    /**
     * Gets a default LRU cache size for when you don't want to deal with the hassle of setting it yourself
     * Uses the standard of 1/8th of total dalvik memory
     *
     * @return int cache size
     */
    public static int getDefaultLruCacheSize() {
        // The value is in kilobytes, not bytes, to match sizeOf. For example, a 256 MB heap gives
        // 262144 here.
        final int java_max_memory_kilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // An eighth of the heap. For example, 262144 / 8 = 32768 KB, which is 32 MB of bitmaps.
        return java_max_memory_kilobytes / 8;
    }
    /**
     * Instantiates a new default RequestQueue
     *
     * @param context Android context
     * @return RequestQueue using the default cache spec
     */
    private static RequestQueue newRequestQueue(final Context context) {

        File cacheDir;

        // Let the cache live in the applications external cache directory, or if it doesn't exist, fallback to an
        // internal alternative
        if (context.getExternalCacheDir() != null) {
            // getExternalCacheDir can return null when external storage is not available, so it is
            // checked before use.
            cacheDir = new File(context.getExternalCacheDir(), DEFAULT_CACHE_DIR);
        } else {
            cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        }

        // Creates the directory tree if it is absent; DiskBasedCache writes into this folder.
        cacheDir.mkdirs();

        HurlStack stack = new HurlStack();
        BasicNetwork network = new BasicNetwork(stack);

        // Cache object that handles the actual cache
        DiskBasedCache cache = new DiskBasedCache(cacheDir, DEFAULT_DISK_USAGE_BYTES);

        // Instantiate request queue/manager given the cache and network objects
        RequestQueue queue = new RequestQueue(cache, network);
        // The queue dispatches no requests until it is started.
        queue.start();

        return queue;
    }
}
