/*
 * Loads a bitmap for a URL off the calling thread and reports the result to a listener. Invalid
 * input fails at once on the caller's thread; otherwise a new thread per call runs
 * ThemeSelector.loadBitmap with the AdImageManager path for that URL. Listener callbacks from the
 * worker thread are not on the UI thread, so UI work in them must be posted.
 */
package com.syvato.notification.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evrotia.commerce.ad.manager.AdImageManager;
import com.evrotia.commerce.utils.ThemeSelector;
import com.evrotia.commerce.utils.ThemeUpdateChecker;

/**
 * 图片解析加载类
 */
public class ImageLoader {

    /**
     * 异步加载图片
     * @param context           Context
     * @param imageUrl          图片url
     * @param listener          回调
     */
    public static void loadImageAsync(final Context context, final String imageUrl, final LoadListener listener) {
        if (context == null || TextUtils.isEmpty(imageUrl)) {
            if (listener != null) {
                // The message carries both values so a null context can be told apart from an
                // empty URL.
                listener.onFailure(imageUrl, "Async load image fail: context=" + context + ", imageUrl=" + imageUrl + ".");
            }

        } else {
            // Each call starts its own unpooled thread, so many calls at once run many loads at
            // once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap  = ThemeSelector.loadBitmap(context, imageUrl, AdImageManager.getImagePath(imageUrl));
                    if (listener != null) {
                        if (bitmap != null) {
                            listener.onSuccess(imageUrl, bitmap);

                        } else if (ThemeUpdateChecker.isNetworkAvailable(context)) {
                            listener.onFailure(imageUrl, "Async load image fail: bitmap=" + bitmap + ".");

                        } else {
                            listener.onFailure(imageUrl, "Async load image fail: network is unavailable.");
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 异步加载图片回调接口
     */
    public interface LoadListener {
        void onSuccess(String imageUrl, Bitmap bitmap);
        void onFailure(String imageUrl, String info);
    }

}
