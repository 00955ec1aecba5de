// Stand-in replacing the served Volley 1.0.19 toolbox class (same name, found first): the app's
// request queue is cached in a named folder under the cache dir, which can be cleared.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {
    /**
     * Volley's own method takes no folder name and always caches under a folder named "volley".
     */
    public static RequestQueue newRequestQueue(Context context, String folder) {
        File cacheDir = new File(context.getCacheDir(), folder);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }

    public static void clear(Context context, String folder) {
        delete(new File(context.getCacheDir(), folder));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }
}
