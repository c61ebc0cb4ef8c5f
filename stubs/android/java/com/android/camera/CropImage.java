// Stand-in for the crop library's crop activity (com.android.camera.CropImage): with no user
// interaction, crops the source picture (the intent's data) to its centred square, scales it to
// outputX x outputY, writes it as JPEG to the "output" Uri (file:// or a content Uri) and finishes
// RESULT_OK with that Uri as the result's data; RESULT_CANCELED when the picture cannot be read
// or written.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    private static final String TAG = "CropImage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri saveUri = intent.getParcelableExtra(CropImageIntentBuilder.EXTRA_OUTPUT);
        try {
            Bitmap source = read(intent.getData());
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                    (source.getHeight() - side) / 2, side, side);
            Bitmap cropped = Bitmap.createScaledBitmap(square,
                    intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, side),
                    intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, side), true);
            write(cropped, saveUri);
            setResult(RESULT_OK, new Intent().setData(saveUri));
        } catch (Exception e) {
            Log.e(TAG, "crop failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap read(Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(new File(uri.getPath()))
                : getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not a picture: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    private void write(Bitmap bitmap, Uri uri) throws IOException {
        OutputStream out = "file".equals(uri.getScheme())
                ? new FileOutputStream(new File(uri.getPath()))
                : getContentResolver().openOutputStream(uri);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
