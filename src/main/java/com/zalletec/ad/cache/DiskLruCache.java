/*
 * Wraps the com.jakewharton.disklrucache cache in classes of the same names, so callers never
 * touch the library's types. get and edit wrap the library's Snapshot and Editor, and pass null
 * through when the library returns none. A read goes get, then getInputStream, then close. A write
 * goes edit, then newOutputStream, then commit or abort. executorService is one shared worker
 * thread, so tasks sent to it run one at a time in order.
 */
package com.zalletec.ad.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片磁盘缓存：com.jakewharton.disklrucache 加上一个在后台执行下载和读写的线程
 */
public final class DiskLruCache {
    /**
     * Package-visible rather than private, so other classes here can submit work to it.
     */
    final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private final com.jakewharton.disklrucache.DiskLruCache cache;

    private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
        this.cache = cache;
    }

    /**
     * valueCount fixes how many streams each entry has, and the index arguments below must be in
     * 0..valueCount-1. The library discards an existing cache when appVersion changes.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    public boolean isClosed() {
        return cache.isClosed();
    }

    /**
     * Returns null for a missing key. A Snapshot holds open streams, so callers close it when
     * done.
     */
    public Snapshot get(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(key);
        return snapshot == null ? null : new Snapshot(snapshot);
    }

    /**
     * Returns null while another edit of the same key is in progress.
     */
    public Editor edit(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    public void flush() throws IOException {
        cache.flush();
    }

    public static final class Snapshot {
        private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;

        private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        public InputStream getInputStream(int index) {
            return snapshot.getInputStream(index);
        }

        public void close() {
            snapshot.close();
        }
    }

    public static final class Editor {
        private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;

        private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return editor.newOutputStream(index);
        }

        /**
         * Publishes the written values. Each edit must end with commit or abort, or later edits of
         * the key get null.
         */
        public void commit() throws IOException {
            editor.commit();
        }

        public void abort() throws IOException {
            // Drops what this edit wrote and releases the key.
            editor.abort();
        }
    }
}
