/*
 * Loads bundled font files from the app's assets the first time each font is requested, then keeps
 * every loaded Typeface in a static map keyed by the requested name. The requested name is
 * compared, ignoring case, against four font-name string resources, each tied to one asset path.
 */
package com.zalratec.contasty.utils;

import android.app.Activity;
import android.graphics.Typeface;

import com.zalratec.contasty.R;

import java.util.Hashtable;

public class CustomTypefaces {
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface getTypeFaceByName(Activity activity, String fontname) {
		// The whole lookup runs under the cache's lock, so two threads cannot both load the same
		// font at once.
		synchronized (cache) {
			if (!cache.containsKey(fontname)) {

				if(activity.getResources().getString(R.string.mtcorsva_font).equalsIgnoreCase(fontname)){
					Typeface c = Typeface.createFromAsset(activity.getAssets(),
							"fonts/MTCORSVA.TTF");
					cache.put(fontname, c);
				}

				// The containsKey guard skips the remaining comparisons once an earlier branch has
				// loaded the font.
				if(!cache.containsKey(fontname) && activity.getResources().getString(R.string.plok_font).equalsIgnoreCase(fontname)){
					Typeface c = Typeface.createFromAsset(activity.getAssets(),
							"fonts/plok.ttf");
					cache.put(fontname, c);
				}

				if(!cache.containsKey(fontname) && activity.getResources().getString(R.string.Awesome_webfont).equalsIgnoreCase(fontname)){
					Typeface c = Typeface.createFromAsset(activity.getAssets(),
							"fonts/fontawesome-webfont.ttf");
					cache.put(fontname, c);
				}

				if(!cache.containsKey(fontname) && activity.getResources().getString(R.string.Roboto_Medium).equalsIgnoreCase(fontname)){
					Typeface c = Typeface.createFromAsset(activity.getAssets(),
							"fonts/Roboto-Medium.ttf");
					cache.put(fontname, c);
				}
			}
			// An unmatched name stores nothing and returns null. Keys are the caller's exact
			// strings, so "Plok" and "plok" each load and cache their own Typeface.
			return cache.get(fontname);
		}
	}
}
