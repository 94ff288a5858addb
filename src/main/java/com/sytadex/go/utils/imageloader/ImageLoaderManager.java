package com.sytadex.go.utils.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.c;
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.e_2;

import java.io.File;
import java.io.IOException;

/**
 * 提供按需加载图片和设置不同的图片处理如：设置圆角
 */
public class ImageLoaderManager {

	private d_2 imageLoader;
	private int screenWidth;
	private int screenHeight;

	private static class InstanceHolder {
		public static final ImageLoaderManager instance = new ImageLoaderManager();
	}

	public static ImageLoaderManager getInstance() {
		return InstanceHolder.instance;
	}

	public void init( Context context, int defaultResId, int mem, String diskCachePath ) {
		// Create global configuration and initialize ImageLoader with this
		// configuration
		c_2 defaultOptions = new c_2.a().a( defaultResId ).b( defaultResId ).c(
				defaultResId ).a( true ).b( true )
				.a( ImageScaleType.EXACTLY_STRETCHED ).a();

		if ( TextUtils.isEmpty( diskCachePath ) ) {
			diskCachePath = getDefaultCacheDir();
		}

		File file = new File( diskCachePath );
		if ( !file.exists() ) {
			file.mkdirs();
		}

		// 磁盘缓存创建失败时不使用磁盘缓存
		com.nostra13.universalimageloader.a.a.a.a.b cache;
		try {
			cache = new com.nostra13.universalimageloader.a.a.a.a.b( file, com.nostra13.universalimageloader.core.a_2
					.a_5(), 50 * 1024 * 1024 );
		} catch ( IOException e ) {
			e.printStackTrace();
			cache = null;
		}

		e_2 config = new e_2.a(
				context.getApplicationContext() )
				.b( 5 )
				.a(3 )
				.a()
				.a(
						com.nostra13.universalimageloader.core.a_2
								.a_5() )
				.c( 50 * 1024 * 1024 )
				.a( cache )
				.a( new com.nostra13.universalimageloader.a.b.a.b( mem ) )
				.a(
						QueueProcessingType.LIFO )
				.a( defaultOptions )
				.a_5();
		d_2.a().a( config );
		imageLoader = d_2.a();

		// 获取显示参数
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * load bitmap with the given processor
	 */
	public void displayImage( String uri, c imageSize,
			com.nostra13.universalimageloader.core.e.a adapter,
			com.nostra13.universalimageloader.core.d.a listener ) {
		c_2 settings = new c_2.a()
				.a( true )
				.b( true )
				.a( adapter ).a();
		d_2.a().a( uri, imageSize, settings, listener );
	}

	private String getDefaultCacheDir() {
		return "/storage/emulated/0/Android/obb/com.sytadex.go.toucherpro/imageCache";
	}
}
