// Replacement for MultiPicker's shared picker work (com.kbeanie.multipicker): copies a chosen image into the app's picture folder, limits its size, makes a thumbnail, and reports to the callback on the main thread.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

class PickerSupport {
    /** CacheLocation.EXTERNAL_STORAGE_APP_DIR */
    static final int EXTERNAL_STORAGE_APP_DIR = 200;

    final Activity activity;
    com.kbeanie.multipicker.api.callbacks.ImagePickerCallback callback;
    String folderName = "pictures";
    int cacheLocation = EXTERNAL_STORAGE_APP_DIR;
    int maxWidth = -1;
    int maxHeight = -1;
    boolean generateThumbnails;

    PickerSupport(Activity activity) {
        this.activity = activity;
    }

    File folder() {
        File base = null;
        if (cacheLocation == EXTERNAL_STORAGE_APP_DIR) {
            base = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (base == null) base = new File(activity.getFilesDir(), "pictures");
        File dir = new File(base, folderName);
        dir.mkdirs();
        return dir;
    }

    File newFile() {
        return new File(folder(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** Copies each source (a Uri, or a file already in place when uri is null) on a worker thread. */
    void process(final List<Uri> uris, final File inPlace) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<com.kbeanie.multipicker.api.entity.ChosenImage> chosen = new ArrayList<>();
                String error = null;
                try {
                    if (inPlace != null) {
                        chosen.add(finish(inPlace));
                    } else {
                        for (Uri uri : uris) {
                            File target = newFile();
                            copy(activity, uri, target);
                            chosen.add(finish(target));
                        }
                    }
                } catch (Exception e) {
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) return;
                        if (message != null) callback.onError(message);
                        else callback.onImagesChosen(chosen);
                    }
                });
            }
        }).start();
    }

    private com.kbeanie.multipicker.api.entity.ChosenImage finish(File file) throws Exception {
        if (!file.isFile() || file.length() == 0) throw new com.kbeanie.multipicker.api.exceptions.PickerException("No image was taken");
        if (maxWidth > 0 && maxHeight > 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            if (bounds.outWidth > maxWidth || bounds.outHeight > maxHeight) {
                scaleTo(file, file, maxWidth, maxHeight);
            }
        }
        String thumb = null;
        // Makes one thumbnail only; the library makes both a big and a small one.
        if (generateThumbnails) {
            File thumbFile = new File(file.getParentFile(), file.getName().replace(".jpg", "") + "_thumb.jpg");
            scaleTo(file, thumbFile, 300, 300);
            thumb = thumbFile.getPath();
        }
        return new com.kbeanie.multipicker.api.entity.ChosenImage(file.getPath(), thumb);
    }

    static void copy(Context context, Uri uri, File target) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new com.kbeanie.multipicker.api.exceptions.PickerException("Could not open " + uri);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    /** Writes source scaled down to fit within maxW x maxH (keeping its proportions) as a JPEG. */
    static void scaleTo(File source, File target, int maxW, int maxH) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new com.kbeanie.multipicker.api.exceptions.PickerException("Not an image: " + source.getName());
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= maxW && bounds.outHeight / (sample * 2) >= maxH) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) throw new com.kbeanie.multipicker.api.exceptions.PickerException("Not an image: " + source.getName());
        float scale = Math.min(1f, Math.min(maxW / (float) bitmap.getWidth(), maxH / (float) bitmap.getHeight()));
        Bitmap scaled = scale < 1f
                ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true)
                : bitmap;
        OutputStream out = new FileOutputStream(target);
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
