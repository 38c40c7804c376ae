package com.ixdatia.browser.manager;

import android.os.Handler;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.browser.AppConstants;
import com.ixdatia.browser.XsApp;
import com.ixdatia.browser.bean.BookCatalogs;
import com.ixdatia.browser.utils.DownloadPaths;
import com.ixdatia.browser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Book text on disk: each book's catalog (catalog.json) and chapter files in its book folder, plus
 * the network/image cache in the app's cache folder.
 */
public class CacheManager {
    private static final CacheManager manager = new CacheManager();

    public static CacheManager getInstance() {
        return manager;
    }

    private File getCatalogFile(int bookId) {
        return new File(FileUtils.createBookDir(bookId), "catalog.json");
    }

    /** The saved catalog of a book, empty when none was saved. */
    public List<BookCatalogs.BookCatalog> getCatalogs(int bookId) {
        String json = DownloadPaths.readContent(getCatalogFile(bookId).getAbsolutePath());
        List<BookCatalogs.BookCatalog> list = null;
        if (json != null) {
            list = new Gson().fromJson(json, new TypeToken<List<BookCatalogs.BookCatalog>>() {}.getType());
        }
        return list == null ? new ArrayList<BookCatalogs.BookCatalog>() : list;
    }

    public void saveCatalogs(int bookId, List<BookCatalogs.BookCatalog> list) {
        write(getCatalogFile(bookId), new Gson().toJson(list));
    }

    /** The cached text file of a chapter, or null when it was not cached. */
    public File getChapterFile(int bookId, int chapter) {
        File file = FileUtils.getChapterFile(bookId, chapter);
        return file.isFile() && file.length() > 0 ? file : null;
    }

    public void saveChapterFile(int bookId, int chapter, String content) {
        if (content == null) return;
        FileUtils.createBookDir(bookId);
        write(FileUtils.getChapterFile(bookId, chapter), content);
    }

    public void saveChapter(int bookId, int chapter, String content) {
        saveChapterFile(bookId, chapter, content);
    }

    public File getChapterCache(int bookId, int chapter) {
        return getChapterFile(bookId, chapter);
    }

    public void putChapterCache(int bookId, int chapter, String content) {
        saveChapterFile(bookId, chapter, content);
    }

    /** Size of the network/image cache, e.g. "1.5MB". */
    public String getCacheSize() {
        return FileUtils.getDirSize(XsApp.getInstance().getCacheDir());
    }

    /** Size of the cached book text. */
    public String getBooksCache() {
        return FileUtils.getDirSize(new File(AppConstants.bookPath));
    }

    /**
     * Empties the image pipeline and the cache folder on a background thread, then runs
     * onCleared on the main thread.
     */
    public void clearCache(final Runnable onCleared) {
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Fresco.hasBeenInitialized()) {
                    Fresco.getImagePipeline().clearDiskCaches();
                }
                File[] files = XsApp.getInstance().getCacheDir().listFiles();
                if (files != null) {
                    for (File file : files) {
                        FileUtils.deleteDir(file);
                    }
                }
                if (onCleared != null) {
                    new Handler(Looper.getMainLooper()).post(onCleared);
                }
            }
        }).start();
    }

    private static void write(File file, String text) {
        try {
            kotlin.io.FilesKt.writeText(file, text, kotlin.text.Charsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }
}
