// Stand-in for the crop library's com.android.camera.CropImageIntentBuilder: builds the intent of
// the stand-in crop activity CropImage (source picture as the data, output size and Uri as extras).
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CropImageIntentBuilder {

    static final String EXTRA_OUTPUT_X = "outputX";
    static final String EXTRA_OUTPUT_Y = "outputY";
    static final String EXTRA_OUTPUT = "output";
    static final String EXTRA_OUTLINE_COLOR = "outlineColor";

    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private int outlineColor;
    private Uri sourceImage;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public CropImageIntentBuilder setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
        return this;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropImage.class);
        intent.setData(sourceImage);
        intent.putExtra(EXTRA_OUTPUT_X, outputX);
        intent.putExtra(EXTRA_OUTPUT_Y, outputY);
        intent.putExtra(EXTRA_OUTPUT, saveUri);
        // The CropImage stub never reads this extra, so the colour has no effect, unlike the
        // library's crop screen, which draws its outline in it.
        intent.putExtra(EXTRA_OUTLINE_COLOR, outlineColor);
        return intent;
    }
}
