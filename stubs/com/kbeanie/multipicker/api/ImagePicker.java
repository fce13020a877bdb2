// Replacement for MultiPicker's ImagePicker (com.kbeanie.multipicker): starts the system gallery picker (ACTION_GET_CONTENT, request 3111) and, on the result or a shared image, copies the image to a file and hands it to the callback.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    /** Picker.PICK_IMAGE_DEVICE */
    public static final int PICK_IMAGE_DEVICE = 3111;

    private final PickerSupport support;

    public ImagePicker(Activity activity) {
        support = new PickerSupport(activity);
    }

    public void setFolderName(String folderName) {
        support.folderName = folderName;
    }

    /** Kept for the caller; the result comes back under PICK_IMAGE_DEVICE. */
    public void setRequestId(int requestId) {
    }

    public void ensureMaxSize(int width, int height) {
        support.maxWidth = width;
        support.maxHeight = height;
    }

    /** Nothing beyond the file is read here. */
    public void shouldGenerateMetadata(boolean generate) {
    }

    public void shouldGenerateThumbnails(boolean generate) {
        support.generateThumbnails = generate;
    }

    public void setImagePickerCallback(com.kbeanie.multipicker.api.callbacks.ImagePickerCallback callback) {
        support.callback = callback;
    }

    public void setCacheLocation(int cacheLocation) {
        support.cacheLocation = cacheLocation;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        support.activity.startActivityForResult(intent, PICK_IMAGE_DEVICE);
    }

    /** The picker's result Intent, or a share Intent carrying EXTRA_STREAM. */
    public void submit(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            if (data.getData() != null) {
                uris.add(data.getData());
            } else if (data.getClipData() != null) {
                ClipData clip = data.getClipData();
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(data.getAction())) {
                ArrayList<Parcelable> streams = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (streams != null) for (Parcelable p : streams) uris.add((Uri) p);
            } else if (data.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                uris.add((Uri) data.getParcelableExtra(Intent.EXTRA_STREAM));
            }
        }
        if (uris.isEmpty()) {
            if (support.callback != null) support.callback.onError("No image was chosen");
            return;
        }
        support.process(uris, null);
    }
}
