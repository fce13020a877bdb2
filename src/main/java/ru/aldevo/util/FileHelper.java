package ru.aldevo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

import ru.aldevo.aldevo.R;

/**
 * File helpers: a file name's extension, deleting a folder tree, and sharing a picture.
 */
public class FileHelper {

    private static final String TAG = "FileHelper";

    /**
     * The part after the last dot, lower case, e.g. "photo.JPG" gives "jpg"; "" when there is none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Deletes file, or a folder with everything in it. True when nothing is left.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Opens the share chooser for a picture given by a local path (or file: Uri) or by an http(s)
     * URL. The picture is first copied, or downloaded, on a background thread into the cache
     * folder shared/ and handed over through the app's FileProvider
     * (authority <package>.fileprovider, paths in xml/f_share_paths).
     */
    public static void shareImage(final Context context, final String urlOrPath) {
        if (urlOrPath == null || urlOrPath.equals("")) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File copy = copyToCache(appContext, urlOrPath);
                if (copy == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Uri uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", copy);
                            Intent send = new Intent(Intent.ACTION_SEND);
                            send.setType("image/*");
                            send.putExtra(Intent.EXTRA_STREAM, uri);
                            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(send, context.getString(R.string.Share_via));
                            if (!(context instanceof android.app.Activity)) {
                                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(chooser);
                        } catch (RuntimeException e) {
                            Log.e(TAG, "Could not share " + urlOrPath, e);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Copies the picture into <cache>/shared/, keeping its extension (jpg when it has none).
     * Null on any I/O error.
     */
    private static File copyToCache(Context context, String urlOrPath) {
        File dir = new File(context.getCacheDir(), "shared");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String source = urlOrPath.startsWith("file://") ? Uri.parse(urlOrPath).getPath() : urlOrPath;
        String name = Uri.parse(source).getLastPathSegment();
        String ext = getExtension(name == null ? "" : name);
        File target = new File(dir, "shared_image." + (ext.equals("") ? "jpg" : ext));
        InputStream in = null;
        OutputStream out = null;
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                in = new URL(source).openStream();
            } else {
                in = new FileInputStream(new File(source));
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (IOException e) {
            Log.e(TAG, "Could not copy " + urlOrPath, e);
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e(TAG, "Could not close " + urlOrPath, e);
            }
        }
    }
}
