/*
 * Wraps the ImageLoader singleton in a singleton of its own that offers two option sets, cached
 * and uncached. Every method needs ImageLoader to have been initialised first.
 */
package net.elnora.nice.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows pictures from the server through Universal-Image-Loader, which NiceApplication starts.
 */
public class ImageLoaderUtils {

	private static final ImageLoaderUtils instance = new ImageLoaderUtils();

	/**
	 * Memory and disk caching are both on here. displayImageWithCache and displayUserHeadPic both
	 * use this set, so the two behave the same.
	 */
	private final DisplayImageOptions cached = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	/**
	 * Builder defaults cache nowhere, so a picture changed under the same URL is fetched again.
	 */
	private final DisplayImageOptions uncached = new DisplayImageOptions.Builder().build();

	public static ImageLoaderUtils getInstance() {
		return instance;
	}

	public void displayImage(String url, ImageView iv) {
		// Without options, the loader uses the default options of its global configuration.
		ImageLoader.getInstance().displayImage(url, iv);
	}

	public void displayImageWithCache(String url, ImageView iv) {
		ImageLoader.getInstance().displayImage(url, iv, cached);
	}

	public void displayUserHeadPic(String url, ImageView iv) {
		ImageLoader.getInstance().displayImage(url, iv, cached);
	}

	public void displayUserHeadPicWithOutCache(String url, ImageView iv) {
		ImageLoader.getInstance().displayImage(url, iv, uncached);
	}

	/**
	 * This empties the loader's whole disk cache, not only head pictures.
	 */
	public void clearDiscCache() {
		ImageLoader.getInstance().clearDiskCache();
	}

	public void clearMemoryCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}
}
