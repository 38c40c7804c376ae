/*
 * Keeps downloaded images in a disk LRU cache keyed by the MD5 of their URL and hands them back
 * decoded as a Bitmap or a Movie. init opens the shared static cache, and it must have run before
 * either load method, since both dereference it. Each load runs on the cache's own executor: look
 * up the key, and on a miss download the URL straight into a cache editor, commit or abort, flush
 * and look up again. It then decodes the entry and posts the result to the listener through
 * Zalletec.handler. With a null listener a load only fills the cache.
 */
package com.zalletec.ad.cache;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.text.TextUtils;
import android.util.Log;

import com.zalletec.ad.Zalletec;
import com.zalletec.ad.util.FileUtils;
import com.zalletec.ad.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载缓存
 */
public class ImageCacheManager {

    private static String TAG = "ImageCacheManager";

    /**
     * Shared by both loaders; it is opened with app version 1 and one value per entry, so index 0
     * of each entry holds the raw image bytes.
     */
    private static DiskLruCache diskLruCache;

    /**
     * Cache capacity in bytes: 10 * 1024 * 1024 = 10,485,760, i.e. 10 MiB; least recently used
     * entries are evicted once the total passes it.
     */
    private static final int MAX_SIZE = 10 * 1024 * 1024;

    /**
     * Buffer size for both wrapped streams in downloadUrlToStream: 10 * 1024 = 10,240 bytes.
     */
    private static final int IO_BUFFER_SIZE = 10 * 1024;

    /**
     * Receives the decoded result on the thread behind Zalletec.handler; it gets null when the
     * cached bytes cannot be decoded.
     */
    public interface LoadListener<T> {
        void onLoadFinish(T t);
    }

    public static void init(Application application) {
        // Opens only when no cache exists yet or the previous one was closed; if open throws, the
        // trace is printed and the field keeps its old value.
        if (diskLruCache == null || diskLruCache.isClosed()) {
            try {
                diskLruCache = DiskLruCache.open(FileUtils.getDiskCacheDir(), 1, 1, MAX_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * load bitmap cache
     */
    public static void loadCacheAsBitmap(final String url, final LoadListener<Bitmap> listener) {
        // A null or empty URL queues nothing, so the listener is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        diskLruCache.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String key = hashKeyForDisk(url);
                    // 判断是否存在缓存
                    DiskLruCache.Snapshot snapShot = diskLruCache.get(key);
                    if (snapShot == null) {
                        // 没有磁盘缓存
                        DiskLruCache.Editor editor = diskLruCache.edit(hashKeyForDisk(url));
                        if (editor != null) {
                            // 网络上下载到本地
                            OutputStream outputStream = editor.newOutputStream(0);
                            // Commit only after a complete copy: downloadUrlToStream has already
                            // closed the editor stream in its finally block, so all bytes are
                            // written before the entry is published.
                            if (downloadUrlToStream(url, outputStream)) {
                                editor.commit();
                            } else {
                                // Abort discards the partial file, so a failed download never
                                // becomes a cached entry.
                                editor.abort();
                            }
                        }
                        diskLruCache.flush();
                        // Still null if the download failed or the editor was busy; in that case
                        // the listener is not called.
                        snapShot = diskLruCache.get(key);
                    }
                    // Without a listener there is nothing to decode, but the snapshot is still
                    // closed to release its file handle.
                    if (snapShot != null && listener == null) {
                        snapShot.close();
                    } else if (snapShot != null) {
                        // Decode before close, because closing the snapshot also closes the input
                        // stream being read.
                        final Bitmap bitmap = BitmapFactory.decodeStream(snapShot.getInputStream(0));
                        snapShot.close();
                        Zalletec.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoadFinish(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Cache I/O errors end the load here without calling the listener.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as loadCacheAsBitmap, but the entry is decoded with Movie, which handles animated
     * GIF data.
     */
    public static void loadCacheAsMovie(final String url, final LoadListener<Movie> listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        diskLruCache.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String key = hashKeyForDisk(url);
                    // 判断是否存在缓存
                    DiskLruCache.Snapshot snapShot = diskLruCache.get(key);
                    if (snapShot == null) {
                        // 没有磁盘缓存
                        DiskLruCache.Editor editor = diskLruCache.edit(hashKeyForDisk(url));
                        if (editor != null) {
                            // 网络上下载到本地
                            OutputStream outputStream = editor.newOutputStream(0);
                            if (downloadUrlToStream(url, outputStream)) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                        }
                        diskLruCache.flush();
                        snapShot = diskLruCache.get(key);
                    }
                    if (snapShot != null && listener == null) {
                        snapShot.close();
                    } else if (snapShot != null) {
                        final Movie movie = Movie.decodeStream(snapShot.getInputStream(0));
                        snapShot.close();
                        Zalletec.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoadFinish(movie);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 根据url生成key值
     */
    private static String hashKeyForDisk(String key) {
        // The same URL always yields the same key, so repeated loads of one URL hit one cache
        // entry.
        return StringUtils.md5(key);
    }

    /**
     * 通过网络下载资源写入输出流
     */
    private static boolean downloadUrlToStream(String urlString, OutputStream outputstream) {
        // Copies the response body byte by byte through the two buffers; returns true only after
        // the whole body was read, and false on any exception, including an HTTP error status, for
        // which getInputStream throws.
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
            out = new BufferedOutputStream(outputstream, IO_BUFFER_SIZE);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        } catch (final Exception e) {
            Log.e(TAG, "Error in downloadBitmap - " + e);
        } finally {
            // Runs before the return value reaches the caller, so on success the closed output
            // stream has flushed every byte before the caller commits; close errors are ignored.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }
        return false;
    }
}
