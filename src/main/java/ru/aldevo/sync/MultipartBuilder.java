package ru.aldevo.sync;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

public class MultipartBuilder {

    /**
     * Builds a multipart form holding a type field and an uploaded_file part named fileName.
     */
    public static h.v buildUploadBody(String fileName, String extension, String token, File file) {
        String mimeType = getMimeType(extension);
        // MimeTypeMap returns null for an unknown extension, which leads to this fallback type.
        if (mimeType == null) {
            // If we could not identify the mime type from the extension,
            // fall back to multipart form data
            mimeType = "multipart/form-data;boundary=*****";
        }

        h.a0 fileBody = h.a0.a(h.u.a(mimeType), file);
        Log.d("fileName", fileName);

        h.v.a_2 builder = new h.v.a_2();
        builder.a(h.v.f);
        // The same mime type is sent as a plain field and as the file part's content type.
        builder.a("type", mimeType);
        builder.a("uploaded_file", fileName, fileBody);

        return builder.a();
    }

    private static String getMimeType(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
