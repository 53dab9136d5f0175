/*
 * Stand-in for the picking and cropping screen of com.theartofdev.edmodo.cropper, which no registry reachable here
 * serves. It asks the system for a picture (ACTION_GET_CONTENT, image/*), scales it down to
 * fit the requested maximum size, writes it in the requested format to the cache folder and returns its file Uri.
 * There is no crop frame: the whole picture is the result. A failure returns
 * CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error; a cancelled pick returns RESULT_CANCELED.
 * The manifest must declare this activity.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                Uri uri = writeScaled(data.getData());
                setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, uri));
            } catch (Exception e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                        new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, e));
            }
        }
        finish();
    }

    private Uri writeScaled(Uri source) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // Decoded without regard to the picture's EXIF orientation, unlike the library, which
            // applies it by default.
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IOException("Not a picture: " + source);

        int maxWidth = getIntent().getIntExtra(CropImage.EXTRA_MAX_WIDTH, Integer.MAX_VALUE);
        int maxHeight = getIntent().getIntExtra(CropImage.EXTRA_MAX_HEIGHT, Integer.MAX_VALUE);
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }

        String formatName = getIntent().getStringExtra(CropImage.EXTRA_FORMAT);
        Bitmap.CompressFormat format = formatName == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(formatName);
        File file = new File(getCacheDir(), "cropped." + (format == Bitmap.CompressFormat.PNG ? "png" : format == Bitmap.CompressFormat.JPEG ? "jpg" : "webp"));
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality is fixed at 90 in this stub; the library takes it from the request's output
            // quality setting, which defaults to 90.
            if (!bitmap.compress(format, 90, out)) throw new IOException("Could not write " + file);
        }
        return Uri.fromFile(file);
    }
}
