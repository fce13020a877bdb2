/*
 * Builds a form-type multipart body for a file upload. The MIME type is looked up from the
 * extension with Android's MimeTypeMap. The body carries a "type" text part holding that type,
 * followed by an "uploaded_file" part with the file contents under the given file name.
 */
package ru.aldevo.sync;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultipartBuilder {

    public static MultipartBody buildUploadBody(String fileName, String extension, String token, File file) {
        String mimeType = getMimeType(extension);
        if (mimeType == null) {
            // If we could not identify the mime type from the extension,
            // fall back to multipart form data
            mimeType = "multipart/form-data;boundary=*****";
        }

        RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), file);
        Log.d("fileName", fileName);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("type", mimeType);
        builder.addFormDataPart("uploaded_file", fileName, fileBody);

        return builder.build();
    }

    /**
     * Returns null for an unknown extension, which buildUploadBody replaces with its fallback
     * type.
     */
    private static String getMimeType(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
