/*
 * One shared instance keeps photoFile and cropFile from the call that starts a step until
 * onActivityResult reads them. A second takePhoto or cropPicture before the first result arrives
 * therefore replaces the file that result will report. The activity must pass its own requestCode
 * and resultCode on to onActivityResult. cropPicture takes a file path, such as one handed to
 * takePhotoFinish or selectPictureFinish.
 */
package com.ixdatia.browser.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture for the avatar: a camera shot or a gallery pick, then a square crop by the system
 * crop screen. Each step is started for a result; onActivityResult hands the file path of the step
 * that finished to the listener. Files live in the app's cache folder, shared through the
 * FileProvider.
 */
public class CropImageUtils {

    /**
     * Distinct request codes that onActivityResult switches on to tell the three steps apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x101;
    private static final int REQUEST_OPEN_ALBUM = 0x102;
    private static final int REQUEST_CROP_PICTURE = 0x103;

    /**
     * Created lazily in getInstance, which is synchronized so that concurrent first calls make
     * only one instance.
     */
    private static CropImageUtils instance;

    /**
     * Set when a step starts and read when its result returns; they are never cleared, so a result
     * reports the file set most recently.
     */
    private File photoFile;
    private File cropFile;

    public static synchronized CropImageUtils getInstance() {
        if (instance == null) {
            instance = new CropImageUtils();
        }
        return instance;
    }

    public void takePhoto(Activity activity) {
        // The camera writes into this file, and its path is what takePhotoFinish receives; the
        // result intent is not read for this step.
        photoFile = newFile(activity, "photo");
        Uri uri = shareUri(activity, photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The ClipData and the write-grant flag let the camera app write to this content uri.
        intent.setClipData(ClipData.newRawUri("output", uri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_OPEN_ALBUM);
    }

    /**
     * Crops the picture at path to a 300x300 square written to a new file.
     */
    public void cropPicture(Activity activity, String path) {
        // A null path starts nothing and leaves cropFile unchanged.
        if (path == null) {
            return;
        }
        cropFile = newFile(activity, "crop");
        Uri output = shareUri(activity, cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The source is shared as a FileProvider uri too, so getUriForFile throws if path lies
        // outside the provider's configured folders.
        intent.setDataAndType(shareUri(activity, new File(path)), "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect and a 300 by 300 output give the square crop.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false, the crop is written to the output uri and not returned in the
        // intent, which is why cropFile's path is reported.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.setClipData(ClipData.newRawUri("output", output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP_PICTURE);
    }

    /**
     * Results of other requests, cancelled steps and unreadable picks are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                 OnResultListener listener) {
        // A null listener drops the result unread.
        if (resultCode != Activity.RESULT_OK || listener == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                listener.takePhotoFinish(photoFile == null ? null : photoFile.getPath());
                break;
            case REQUEST_OPEN_ALBUM:
                // The pick is a content uri: it is copied to a file of our own.
                if (data != null && data.getData() != null) {
                    // Each pick gets a new file named by the current time, so earlier picks are
                    // not overwritten.
                    File picked = newFile(activity, "pick");
                    // When the copy fails, the listener is not called.
                    if (copy(activity, data.getData(), picked)) {
                        listener.selectPictureFinish(picked.getPath());
                    }
                }
                break;
            case REQUEST_CROP_PICTURE:
                listener.cropPictureFinish(cropFile == null ? null : cropFile.getPath());
                break;
        }
    }

    private static File newFile(Activity activity, String prefix) {
        // mkdirs runs on each call so the folder exists; its false return when the folder is
        // already there is ignored.
        File dir = new File(activity.getCacheDir(), "avatar");
        dir.mkdirs();
        // For example, prefix "crop" at time 123456 gives avatar/crop_123456.jpg.
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    private static Uri shareUri(Activity activity, File file) {
        // The authority is the package name plus ".fileprovider", which has to match the authority
        // of a declared FileProvider.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    private static boolean copy(Activity activity, Uri uri, File target) {
        // Try-with-resources closes both streams; the output file is opened before the input is
        // checked for null.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            // The bytes are copied in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            // Any exception, such as an unreadable uri, counts as a failed copy.
            return false;
        }
    }

    public interface OnResultListener {
        void takePhotoFinish(String path);

        void selectPictureFinish(String path);

        void cropPictureFinish(String path);
    }
}
