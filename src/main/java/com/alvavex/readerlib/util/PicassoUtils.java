/*
 * Loads an image URL into an ImageView with Picasso, bypassing both the memory cache and the HTTP
 * cache, so every call fetches the image again.
 */
package com.alvavex.readerlib.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Picasso 图片加载
 */
public class PicassoUtils {

    /**
     * 加载普通图片，不走缓存（验证码等每次内容都不同的图片）
     */
    public static void loadNormalPicture(Context context, String url, ImageView imageView) {
        // A missing context or view, or an empty URL, returns without touching the view, so it
        // keeps whatever it showed before.
        if (context == null || imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(context)
                .load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .into(imageView);
    }
}
