/*
 * Wraps Fresco for the reader: it loads images into a SimpleDraweeView by URL or resource id,
 * optionally decoded at a reduced size, cropped, or resized to the image's aspect ratio. It also
 * fetches standalone Bitmaps and shrinks bitmaps to a JPEG size limit. Each view loader builds a
 * controller that reuses the view's current one and installs it on the view. The two compressImage
 * methods work as a pair: the boolean one scales to thumbnail size, then hands off to the quality
 * loop with a 32 KB limit.
 */
package com.alvavex.readerlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayOutputStream;

/**
 * Fresco 图片加载与图片压缩
 */
public class FrescoUtil {

    /** 微信分享缩略图边长 */
    private static final int THUMB_SIZE = 150;
    /** 微信分享缩略图大小上限，KB */
    private static final int THUMB_MAX_KB = 32;

    public interface LoadResultListener {
        void onSuccess();
    }

    public interface FrescoBitmapCallback<T> {
        void onSuccess(T result);
    }

    /**
     * A null view or an empty URL returns without touching the view, so whatever image it showed
     * stays.
     */
    public static void ImageLoader(SimpleDraweeView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        view.setImageURI(Uri.parse(url));
    }

    public static void ImageLoader(SimpleDraweeView view, int resId) {
        if (view == null) {
            return;
        }
        view.setImageURI(UriUtil.getUriForResourceId(resId));
    }

    /**
     * 按给定尺寸(dp)解码，节省内存
     */
    public static void ImageLoader(SimpleDraweeView view, String url, int width, int height) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        // Converts dp to px, rounding to the nearest pixel: 90 dp at density 2.75 is 247.5 + 0.5,
        // truncated to 248 px.
        loadResized(view, Uri.parse(url), (int) (width * density + 0.5f), (int) (height * density + 0.5f));
    }

    /**
     * 按给定尺寸(px)解码
     */
    public static void loadImage(SimpleDraweeView view, String url, int width, int height) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        loadResized(view, Uri.parse(url), width, height);
    }

    private static void loadResized(SimpleDraweeView view, Uri uri, int width, int height) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // A width or height of zero or less skips the resize hint, so the image is decoded at full
        // size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        // Passing the old controller lets Fresco reuse it instead of allocating a new one on every
        // load.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(builder.build())
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    /**
     * 勋章图标，动图自动播放
     */
    public static void imageLoaderBadge(SimpleDraweeView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Auto-play starts animated images as soon as they are set; still images show as usual.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(true)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    /**
     * 播放应用内的 gif 资源
     */
    public static void loadGifPicInApp(SimpleDraweeView view, int resId) {
        if (view == null) {
            return;
        }
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(UriUtil.getUriForResourceId(resId))
                .setAutoPlayAnimations(true)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    /**
     * 宽度固定，高度按图片比例
     */
    public static void loadImageAutoLayout(SimpleDraweeView view, String url, int width) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        loadAutoLayout(view, Uri.parse(url), width, 0, null);
    }

    public static void loadImageAutoLayout(SimpleDraweeView view, int resId, int width) {
        if (view == null) {
            return;
        }
        loadAutoLayout(view, UriUtil.getUriForResourceId(resId), width, 0, null);
    }

    /**
     * 高度固定，宽度按图片比例
     */
    public static void loadImageAutoLayoutWithHeight(SimpleDraweeView view, String url, int height,
                                                     LoadResultListener listener) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        loadAutoLayout(view, Uri.parse(url), 0, height, listener);
    }

    public static void loadImageAutoLayoutWithHeight(SimpleDraweeView view, int resId, int height,
                                                     LoadResultListener listener) {
        if (view == null) {
            return;
        }
        loadAutoLayout(view, UriUtil.getUriForResourceId(resId), 0, height, listener);
    }

    /**
     * A positive width fixes the width and derives the height; otherwise the height is fixed and
     * the width derived, so callers pass 0 for the free dimension. Sizes are applied as given, in
     * pixels, once the final image arrives.
     */
    private static void loadAutoLayout(final SimpleDraweeView view, Uri uri, final int width, final int height,
                                       final LoadResultListener listener) {
        BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // A missing size or a zero dimension would divide by zero below, so such results
                // change nothing and skip the listener.
                if (imageInfo == null || imageInfo.getWidth() <= 0 || imageInfo.getHeight() <= 0) {
                    return;
                }
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp != null) {
                    if (width > 0) {
                        lp.width = width;
                        // Example: width 300 with a 600x800 image gives a height of 300*800/600 =
                        // 400. The height branch, with 200 and a 400x300 image, gives a width of
                        // 266.67, truncated to 266.
                        lp.height = (int) ((float) width * imageInfo.getHeight() / imageInfo.getWidth());
                    } else {
                        lp.height = height;
                        lp.width = (int) ((float) height * imageInfo.getWidth() / imageInfo.getHeight());
                    }
                    view.setLayoutParams(lp);
                }
                // The listener runs only after a final image with a real size. It is not told
                // about failures, and it still runs when the view has no layout params.
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        };
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(controllerListener)
                .setAutoPlayAnimations(true)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    /**
     * 裁掉图片左右各 cutX 像素、上下各 cutY 像素后显示（纸书封面去白边）
     */
    public static void getCutImg(SimpleDraweeView view, String url, final int cutX, final int cutY) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        BasePostprocessor postprocessor = new BasePostprocessor() {
            @Override
            public String getName() {
                return "CutPostprocessor";
            }

            @Override
            public CacheKey getPostprocessorCacheKey() {
                // Fresco caches postprocessed results under this key, so the key carries the cut
                // sizes and each cut pair gets its own cache entry.
                return new SimpleCacheKey("cut_" + cutX + "_" + cutY);
            }

            @Override
            public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {
                // Each cut is clamped to 0..(size-1)/2 so that at least one pixel remains: a 100
                // px wide image with cutX 60 gets x = 49 and a width of 100 - 98 = 2.
                int x = Math.max(0, Math.min(cutX, (source.getWidth() - 1) / 2));
                int y = Math.max(0, Math.min(cutY, (source.getHeight() - 1) / 2));
                return bitmapFactory.createBitmap(source, x, y,
                        source.getWidth() - 2 * x, source.getHeight() - 2 * y);
            }
        };
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(postprocessor)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    /**
     * 下载并解码图片，在主线程回调一份副本（管线中的位图会被回收）
     */
    public static void loadImageBitmap(String url, final FrescoBitmapCallback<Bitmap> callback) {
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, null);
        // Results are delivered on the main thread through UiThreadImmediateExecutorService, so
        // the callback may update views directly.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The bitmap is null when the decoded image is not a static bitmap, such as an
                // animation; then no callback happens.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                // getConfig can be null for some decoded formats, so the copy uses ARGB_8888 in
                // that case.
                Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
                // An immutable copy; copy returns null when it cannot allocate or convert, and the
                // callback is then skipped.
                Bitmap copy = bitmap.copy(config, false);
                if (copy != null) {
                    callback.onSuccess(copy);
                }
            }

            // Failures are ignored, so the callback is never called for a failed load.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    public static void clearMemoryCaches() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public static void clearCacheByResId(int resId) {
        // Evicts only the memory-cached entry for that resource URI; the disk cache and other
        // entries stay.
        Fresco.getImagePipeline().evictFromMemoryCache(UriUtil.getUriForResourceId(resId));
    }

    /**
     * 压缩为新位图，原图不回收。isThumb 为 true 时先缩到缩略图尺寸，两种情况都压到 32KB 以内（微信分享限制）
     */
    public static Bitmap compressImage(Bitmap image, boolean isThumb) {
        if (image == null || image.isRecycled()) {
            return image;
        }
        Bitmap source = image;
        // Scales only when a side exceeds 150 px, keeping the aspect ratio. For example, 600x300
        // gives scale min(0.25, 0.5) = 0.25 and a size of 150x75; each side is kept at least 1 px.
        if (isThumb && (image.getWidth() > THUMB_SIZE || image.getHeight() > THUMB_SIZE)) {
            float scale = Math.min((float) THUMB_SIZE / image.getWidth(), (float) THUMB_SIZE / image.getHeight());
            int w = Math.max(1, Math.round(image.getWidth() * scale));
            int h = Math.max(1, Math.round(image.getHeight() * scale));
            source = Bitmap.createScaledBitmap(image, w, h, true);
        }
        // Starts the quality loop at 100 with the 32 KB limit, whether or not scaling happened.
        Bitmap result = compressImage(source, THUMB_MAX_KB, 100);
        // The scaled intermediate is recycled only when it is neither the caller's bitmap nor the
        // returned one, since the quality loop returns its input when decoding fails.
        if (source != image && source != result) {
            source.recycle();
        }
        return result;
    }

    /**
     * 按质量压缩为 JPEG 并解码为新位图，原图不回收：从 quality 起每次降 10，直到不超过 maxSizeKB 或质量降到 10
     */
    public static Bitmap compressImage(Bitmap image, int maxSizeKB, int quality) {
        if (image == null || image.isRecycled()) {
            return image;
        }
        // Quality is clamped to 1..100 before the first encode.
        int q = Math.max(1, Math.min(100, quality));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, q, baos);
        // Quality steps down by 10 while the JPEG is too big and quality is above 10. From 100 it
        // tries 90, 80 down to 10, at most 9 re-encodes, and the last try may still exceed the
        // limit. The 1024L keeps the byte limit in long arithmetic.
        while (baos.size() > maxSizeKB * 1024L && q > 10) {
            q -= 10;
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, q, baos);
        }
        byte[] data = baos.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
        // If decoding the JPEG fails, the input bitmap itself is returned.
        return result != null ? result : image;
    }
}
