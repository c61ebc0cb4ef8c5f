package com.zalratec.contasty.lazyLoading;

import android.content.Context;
import android.widget.ImageView;

import com.zalratec.contasty.R;
import com.zalratec.contasty.utils.VolleySingleton;

public class ImageLoader {


    Context context;
    


    public ImageLoader(Context context) {
        this.context=context;
    }

// Sets the image from the URL into the imageview, app icon as placeholder and on error


    public void DisplayImage(String url, ImageView imageview) {

        // The Volley loader comes from VolleySingleton on each call. This class keeps only the
        // context passed to it.
        com.android.volley.toolbox.ImageLoader volleyImageLoader=VolleySingleton.getInstance(context).getImageLoader();


        volleyImageLoader.get(url, com.android.volley.toolbox.ImageLoader.getImageListener(imageview, R.mipmap.app_icon, R.mipmap.app_icon));

    }
}
