/*
 * Wraps the shared Universal Image Loader instance: init configures it with defaults once, and
 * loadingImage hands it an address and a view for display.
 */
package com.elnovo.bijie.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads pictures from their address into image views, through one image loader set up at start.
 */
public class ImageLoaderUtils {

	public static void init(Context context) {
		// Later calls keep the first configuration.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	public static void loadingImage(Context context, ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
