// Replacement for MultiPicker's ImagePicker (com.kbeanie.multipicker, called as c.f.a.a.b_2): starts the system gallery picker (ACTION_GET_CONTENT, request 3111) and, on the result or a shared image, copies the image to a file and hands it to the callback.
package c.f.a.a;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    /** Picker.PICK_IMAGE_DEVICE */
    public static final int PICK_IMAGE_DEVICE = 3111;

    private final PickerSupport support;

    public b_2(Activity activity) {
        support = new PickerSupport(activity);
    }

    /** setFolderName */
    public void b(String folderName) {
        support.folderName = folderName;
    }

    /** setRequestId: kept for the caller; the result comes back under PICK_IMAGE_DEVICE */
    public void b(int requestId) {
    }

    /** ensureMaxSize */
    public void a(int width, int height) {
        support.maxWidth = width;
        support.maxHeight = height;
    }

    /** shouldGenerateMetadata: nothing beyond the file is read here */
    public void b(boolean generate) {
    }

    /** shouldGenerateThumbnails */
    public void c(boolean generate) {
        support.generateThumbnails = generate;
    }

    /** setImagePickerCallback */
    public void a(c.f.a.a.c.b_2 callback) {
        support.callback = callback;
    }

    /** setCacheLocation */
    public void a(int cacheLocation) {
        support.cacheLocation = cacheLocation;
    }

    /** pickImage */
    public void h() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        support.activity.startActivityForResult(intent, PICK_IMAGE_DEVICE);
    }

    /** submit: the picker's result Intent, or a share Intent carrying EXTRA_STREAM */
    public void a(Intent data) {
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
            if (support.callback != null) support.callback.d("No image was chosen");
            return;
        }
        support.process(uris, null);
    }
}
