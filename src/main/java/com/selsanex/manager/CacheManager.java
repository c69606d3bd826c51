package com.selsanex.manager;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.selsanex.utils.FileUtils;

import java.io.File;

/**
 * Implements a memory and disk cache for the volley libraries requests.
 * <p>
 * Implementation details for the memory cache are from <a
 * href="http://developer.android.com/training/displaying-bitmaps/cache-bitmap.html"
 * >here</a>.
 * </p>
 */
public class CacheManager {
    public static final String SHARED_PREF_CACHE_SIZE = "cache_size";
    private static final int BUFFER_SIZE = 8192;
    /**
     * One thirty-second of the maximum heap, counted in bytes, e.g. a 256 MiB heap gives an 8 MiB
     * budget.
     */
    private static final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 32);
    private File cachePath;
    private static final byte[] buffer = new byte[BUFFER_SIZE];
    /**
     * Static, so every CacheManager instance shares this one cache and its single size limit.
     */
    private static final LruCache<String, byte[]> lruCache = new LruCache<String, byte[]>(cacheSize) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            // Entries are weighed by array length, so the limit is a byte budget rather than an
            // entry count.
            return value.length;
        }
    };

    public CacheManager(Context context) {
        this.cachePath = context.getCacheDir();
    }

    /**
     * Places the given information in the memory cache.
     * 
     * @param url
     *            of the information requested through the library.
     * @param value
     *            binary information to store.
     */
    public void put(String url, byte[] value) {
        lruCache.put(url, value);
    }

    /**
     * Retrieves the information stored in the memory cache.
     * 
     * @param url
     *            that was used to store the information.
     * @return the binary information associated with the given url.
     */
    public byte[] get(String url) {
        return lruCache.get(url);
    }


    /**
     * @return the path to the cache location.
     */
    public String getCachePathString() {
        return cachePath.toString();
    }

    /**
     * @return the total size of information stored in the memory cache.
     */
    public long getMemoryCacheSize() {
        // Bytes currently held, as weighed by sizeOf, not a number of entries.
        return lruCache.size();
    }

    /**
     * @return the total size of all files store in the disk cache.
     */
    public long getDiskCacheSize() {
        return FileUtils.getFolderSize(getCachePathString());
    }

    /**
     * Clears the entire cache.
     */
    public void clearCache() {
      // The memory cache is emptied first. Then every entry inside the cache directory is deleted,
      // but the directory itself is kept.
      lruCache.evictAll();
      File[] cachedFiles = cachePath.listFiles();
      assert cachedFiles != null;
      for (File cachedFile : cachedFiles)
            FileUtils.deleteFolder(cachedFile.getAbsolutePath());
    }
}
