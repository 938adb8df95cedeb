/*
 * Lazily created singleton holding one Volley RequestQueue and an ImageLoader that shares it.
 * Screens add their requests through addToRequestQueue and load images through getImageLoader, so
 * data and image traffic use the same queue. Loaded bitmaps are kept in a small memory cache.
 */
package com.fenvitia.freshlist.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, and an image loader with a small memory cache on it.
 */
public class ImageCacheManager {

    /**
     * LruCache counts entries here because sizeOf is not overridden. At most 20 bitmaps are kept,
     * whatever their byte size, and the least recently used one is dropped first.
     */
    private static final int CACHE_SIZE = 20;

    private static ImageCacheManager instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private ImageCacheManager(Context context) {
        // The application context keeps the singleton from holding on to the first caller's
        // activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two first calls cannot build two queues; the context only matters on
     * the very first call.
     */
    public static synchronized ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
