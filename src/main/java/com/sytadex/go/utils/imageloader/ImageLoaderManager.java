/*
 * Sets up the process-wide Universal Image Loader singleton once, then issues asynchronous loads
 * that run a caller-supplied bitmap pre-processor. init must run first, because displayImage goes
 * straight to ImageLoader.getInstance() and depends on that configuration. init also records the
 * screen width and height in pixels. The manager itself is a lazily created singleton reached
 * through getInstance.
 */
package com.sytadex.go.utils.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.io.IOException;

/**
 * 提供按需加载图片和设置不同的图片处理如：设置圆角
 */
public class ImageLoaderManager {

	private ImageLoader imageLoader;
	private int screenWidth;
	private int screenHeight;

	/**
	 * The holder class is loaded only on the first getInstance call, so the instance is created
	 * lazily, and the JVM's class initialisation makes this thread-safe without locking.
	 */
	private static class InstanceHolder {
		public static final ImageLoaderManager instance = new ImageLoaderManager();
	}

	public static ImageLoaderManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * defaultResId is shown while loading, for an empty URI and on failure. mem is passed straight
	 * to LruMemoryCache as its maximum size. Images are stretched to exactly fit the target.
	 */
	public void init( Context context, int defaultResId, int mem, String diskCachePath ) {
		// Create global configuration and initialize ImageLoader with this
		// configuration
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading( defaultResId ).showImageForEmptyUri( defaultResId ).showImageOnFail(
				defaultResId ).cacheInMemory( true ).cacheOnDisk( true )
				.imageScaleType( ImageScaleType.EXACTLY_STRETCHED ).build();

		// A null or empty path falls back to a fixed default directory.
		if ( TextUtils.isEmpty( diskCachePath ) ) {
			diskCachePath = getDefaultCacheDir();
		}

		File file = new File( diskCachePath );
		if ( !file.exists() ) {
			file.mkdirs();
		}

		// 磁盘缓存创建失败时不使用磁盘缓存
		LruDiskCache cache;
		// The limit is 50 * 1024 * 1024 = 52,428,800 bytes. If the constructor throws IOException,
		// cache becomes null and that null is what the configuration builder receives.
		try {
			cache = new LruDiskCache( file, DefaultConfigurationFactory
					.createFileNameGenerator(), 50 * 1024 * 1024 );
		} catch ( IOException e ) {
			e.printStackTrace();
			cache = null;
		}

		// Five worker threads run at priority 3, below Thread.NORM_PRIORITY (5). LIFO means the
		// most recently requested image loads first, which suits scrolling lists.
		// denyCacheImageMultipleSizesInMemory keeps only one decoded size per URI in the memory
		// cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext() )
				.threadPoolSize( 5 )
				.threadPriority(3 )
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(
						DefaultConfigurationFactory
								.createFileNameGenerator() )
				.diskCacheSize( 50 * 1024 * 1024 )
				.diskCache( cache )
				.memoryCache( new LruMemoryCache( mem ) )
				.tasksProcessingOrder(
						QueueProcessingType.LIFO )
				.defaultDisplayImageOptions( defaultOptions )
				.build();
		ImageLoader.getInstance().init( config );
		imageLoader = ImageLoader.getInstance();

		// 获取显示参数
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * load bitmap with the given processor
	 */
	public void displayImage( String uri, ImageSize imageSize,
			BitmapProcessor adapter,
			ImageLoadingListener listener ) {
		// Options passed here are used for this call in place of the defaults from init. The
		// processor runs as a pre-processor, so the bitmap is transformed after decoding and
		// before it enters the memory cache.
		DisplayImageOptions settings = new DisplayImageOptions.Builder()
				.cacheInMemory( true )
				.cacheOnDisk( true )
				.preProcessor( adapter ).build();
		// loadImage binds to no view: it decodes toward imageSize and hands the bitmap to the
		// listener.
		ImageLoader.getInstance().loadImage( uri, imageSize, settings, listener );
	}

	private String getDefaultCacheDir() {
		return "/storage/emulated/0/Android/obb/com.sytadex.go.toucherpro/imageCache";
	}
}
