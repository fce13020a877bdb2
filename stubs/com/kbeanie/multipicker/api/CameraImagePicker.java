// Replacement for MultiPicker's CameraImagePicker (com.kbeanie.multipicker): starts the system camera (ACTION_IMAGE_CAPTURE, request 4222) with an output file, and on the result hands that file to the callback.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CameraImagePicker {
    /** Picker.PICK_IMAGE_CAMERA */
    public static final int PICK_IMAGE_CAMERA = 4222;
    private static final String PREFS = "c_camera_picker";

    private final PickerSupport support;
    private String path;

    public CameraImagePicker(Activity activity) {
        support = new PickerSupport(activity);
    }

    public void setDebugglable(boolean debug) {
    }

    public void setCacheLocation(int cacheLocation) {
        support.cacheLocation = cacheLocation;
    }

    public void setImagePickerCallback(com.kbeanie.multipicker.api.callbacks.ImagePickerCallback callback) {
        support.callback = callback;
    }

    /** Nothing beyond the file is read here. */
    public void shouldGenerateMetadata(boolean generate) {
    }

    public void shouldGenerateThumbnails(boolean generate) {
        support.generateThumbnails = generate;
    }

    /**
     * Returns the path the photo will be written to. The camera writes to a MediaStore
     * entry (no file Uri may leave the app), which submit copies to that path.
     */
    public String pickImage() {
        File file = support.newFile();
        path = file.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri output = support.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (output != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                prefs(support.activity).edit().putString(path, output.toString()).apply();
            }
        } catch (RuntimeException e) {
            // Without a MediaStore entry the camera returns a small bitmap in the result instead.
        }
        support.activity.startActivityForResult(intent, PICK_IMAGE_CAMERA);
        return path;
    }

    /** The path given by pickImage, for a picker built after recreation. */
    public void reinitialize(String path) {
        this.path = path;
    }

    /** The camera's result Intent. */
    public void submit(Intent data) {
        if (path == null) {
            if (support.callback != null) support.callback.onError("Camera path not found");
            return;
        }
        File file = new File(path);
        try {
            String output = prefs(support.activity).getString(path, null);
            if (output != null) {
                Uri uri = Uri.parse(output);
                PickerSupport.copy(support.activity, uri, file);
                support.activity.getContentResolver().delete(uri, null, null);
                prefs(support.activity).edit().remove(path).apply();
            } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                OutputStream out = new FileOutputStream(file);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            }
        } catch (Exception e) {
            if (support.callback != null) support.callback.onError(e.toString());
            return;
        }
        support.process(null, file);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
