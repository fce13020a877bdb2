// Replacement for uCrop's crop screen (com.yalantis.ucrop.UCropActivity): crops the centre of the source image to the requested aspect ratio, limits it to the maximum size, writes it as JPEG to the destination Uri and returns RESULT_OK with that Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            // uCrop's activity shows a screen where the user moves and scales the crop frame, but
            // this stub crops at once, with no screen, to the centred area of the ratio.
            crop(source, destination,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            // uCrop's result also carries the crop's aspect ratio, size and offsets, but this stub
            // puts in only the output Uri.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            Log.e("UCropActivity", "crop failed", e);
            // uCrop reports a failure with UCrop.RESULT_ERROR and the error in the result; this
            // stub gives RESULT_CANCELED with no data instead.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Uri source, Uri destination, float ratioX, float ratioY, int maxX, int maxY) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();
        int sample = 1;
        if (maxX > 0 && maxY > 0) {
            while (bounds.outWidth / (sample * 2) >= maxX && bounds.outHeight / (sample * 2) >= maxY) sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = getContentResolver().openInputStream(source);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) throw new IllegalArgumentException("Not an image: " + source);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                width = Math.round(height * ratioX / ratioY);
            } else {
                height = Math.round(width * ratioY / ratioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
            float scale = Math.min(maxX / (float) width, maxY / (float) height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }
        // a file: Uri is written through its path, as ContentResolver itself reads one
        OutputStream out = ContentResolver.SCHEME_FILE.equals(destination.getScheme())
                ? new FileOutputStream(destination.getPath()) : getContentResolver().openOutputStream(destination);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
