/*
 * Bitmap processor for the image loader that rounds a bitmap's corners, optionally at a target
 * width and height. If the rounding helper yields null, it falls back to the bitmap it was given,
 * so the loader always gets a bitmap back.
 */
package com.sytadex.go.utils.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.sytadex.go.utils.BitmapUtils;

/**
 * 实现设置图片圆角效果的图片处理回调
 * 可指定目标宽高
 */
public class RoundedBitmapProcessor implements BitmapProcessor {

    //圆角弧度
    private float radius = 0;
    //目标宽度
    private int width = -1; 
    //目标高度
    private int height = -1;
    private boolean circular = false;

    public RoundedBitmapProcessor( float raduis, int width, int height ) {
        this.radius = raduis;
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap process( Bitmap bean ) {
        Bitmap bitmap = null;
        // -1 in either dimension (the field default) means no target size, so only the corners are
        // rounded, at the bitmap's own size.
        if (width == -1 || height == -1) {
        	bitmap =  BitmapUtils.getRoundedBitmap( bean, radius );
    	} else {
	        if (circular) {
	        	//参照自带的圆形图片效果，宽高对中
	        	bitmap = BitmapUtils.getCenteredRoundedBitmap( bean, radius, width, height );
	        } else {
	        	//圆角
	        	bitmap = BitmapUtils.getSizedRoundedBitmap( bean, radius, width, height );
	        }
    	}
        return bitmap != null ? bitmap : bean;
    }


}
