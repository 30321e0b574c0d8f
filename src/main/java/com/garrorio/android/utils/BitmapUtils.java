/*
 * Loads images into ImageViews through Glide from a URL, a file or a resource id. Images can be
 * sized to fixed pixel dimensions or drawn with rounded or circular corners, and the class also
 * sets Glide's memory limits as the app's Glide module. Every loader uses Constants.context both
 * as the Glide scope and as the Activity whose finishing state cancels the work. Each loader shows
 * the placeholder at once, then either starts a Glide request or leaves the placeholder when the
 * source is unusable. All exceptions are printed and swallowed, so callers get no failure signal.
 */
package com.garrorio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;

/**
 * Serves both as a static image-loading helper and as a Glide module; the static loaders use no
 * instance state.
 */
public class BitmapUtils extends AppGlideModule {


    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB). applyOptions uses it as the size of both
     * the bitmap pool and the memory cache.
     */
    private static final int MAX_POOL = 100 * 1024 * 1024;
    /**
     * Never assigned in this class, so it holds Java's default of 0. A placeholder or resource id
     * equal to it means none, and such requests get no placeholder options.
     */
    public static int NO_PLACE_HOLDER;
    private static float DEFAULT_THUMBNAIL = .5f;
    /**
     * Requests that set a placeholder also switch off Glide's disk cache through this value.
     * Requests without a placeholder keep Glide's default strategy.
     */
    private static DiskCacheStrategy DEFAULT_DISK_CACHE = DiskCacheStrategy.NONE;


    /**
     * loads image from url
     *
     * @param resourceUrl      image url
     * @param placeHolder      errorImage
     * @param imageView        view
     * @param overrideWidthPx  overideWidth
     * @param overrideHeightPx overrideHeight
     */
    public static void loadImage(String resourceUrl, int placeHolder,
                                 ImageView imageView, int overrideWidthPx,
                                 int overrideHeightPx) {
        // Starts empty and stays empty unless the placeholder or override branches below fill it.
        RequestOptions requestOptions = new RequestOptions();
        try {
            // Constants.context must be an Activity: any other Context makes this cast throw, the
            // catch prints it and nothing is loaded. A finishing activity returns here before the
            // view is touched.
            if (((Activity) Constants.context).isFinishing()) {
                return;
            }
            if (imageView != null) {
                // Shown at once so that an old image in a reused view does not stay up while
                // loading or after the URL is rejected. A placeholder of 0 clears the view
                // instead.
                imageView.setImageResource(placeHolder);
            }
            RequestBuilder<Drawable> request = null;
            if (resourceUrl != null && URLUtil.isValidUrl(resourceUrl)) {
                request = Glide.with(Constants.context).load(resourceUrl);
            }
            if (request != null) {
                // With placeholder 0 (equal to NO_PLACE_HOLDER) none of these options are set.
                // Glide then keeps its defaults for disk caching and animation and shows no error
                // drawable.
                if (placeHolder != NO_PLACE_HOLDER) {
                    requestOptions = requestOptions
                            .placeholder(placeHolder)
                            .error(placeHolder)
                            .dontAnimate()
                            .diskCacheStrategy(DEFAULT_DISK_CACHE);
                }
                // Both sides must be positive. 300x200 resizes to exactly that, while 300x0, or
                // the 0,0 passed by the short overloads, leaves Glide to size the image to the
                // view.
                if (overrideWidthPx > 0 && overrideHeightPx > 0) {
                    requestOptions = requestOptions.override(overrideWidthPx,
                            overrideHeightPx);
                }
                // With a null view the request is built but never started, so the call does
                // nothing.
                if (imageView != null) {
                    request.apply(requestOptions).into(imageView);
                }
            } else {
                // Reached for a null or rejected URL; the view keeps the placeholder already set
                // above.
                if (imageView != null) {
                    imageView.setImageResource(placeHolder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * loads image from url
     *
     * @param resourceUrl image url
     * @param placeHolder errorImage
     * @param imageView   view
     */
    public static void loadImage(String resourceUrl, int placeHolder,
                                 ImageView imageView) {
        // Passing 0,0 skips the override branch.
        loadImage(resourceUrl, placeHolder, imageView, 0, 0);
    }

    /**
     * loads image from file
     *
     * @param resourceFile     image file
     * @param placeHolder      errorImage
     * @param imageView        view
     * @param overrideWidthPx  overideWidth
     * @param overrideHeightPx overrideHeight
     */
    public static void loadImage(File resourceFile, int placeHolder,
                                 ImageView imageView, int overrideWidthPx,
                                 int overrideHeightPx) {
        RequestOptions requestOptions = new RequestOptions();
        try {
            if (((Activity) Constants.context).isFinishing()) {
                return;
            }
            if (imageView != null) {
                imageView.setImageResource(placeHolder);
            }
            RequestBuilder<Drawable> request = null;
            // Existence is checked only now: a null or missing file keeps the placeholder. A file
            // removed before Glide reads it ends in the error drawable, if a placeholder was
            // given.
            if (resourceFile != null && resourceFile.exists()) {
                request = Glide.with(Constants.context).load(resourceFile);
            }
            if (request != null) {
                if (placeHolder != NO_PLACE_HOLDER) {
                    requestOptions = requestOptions
                            .placeholder(placeHolder)
                            .error(placeHolder)
                            .dontAnimate()
                            .diskCacheStrategy(DEFAULT_DISK_CACHE);
                }

                if (overrideWidthPx > 0 && overrideHeightPx > 0) {
                    requestOptions = requestOptions.override(overrideWidthPx,
                            overrideHeightPx);
                }
                if (imageView != null) {
                    request.apply(requestOptions).into(imageView);
                }
            } else {
                if (imageView != null) {
                    imageView.setImageResource(placeHolder);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loads image from file
     *
     * @param resourceFile image file
     * @param placeHolder  errorImage
     * @param imageView    view
     */
    public static void loadImage(File resourceFile, int placeHolder, ImageView imageView) {
        loadImage(resourceFile, placeHolder, imageView, 0, 0);
    }

    /**
     * loads image from resource
     *
     * @param resId            image resource
     * @param placeHolder      errorImage
     * @param imageView        view
     * @param overrideWidthPx  overideWidth
     * @param overrideHeightPx overrideHeight
     */
    public static void loadImage(Integer resId, int placeHolder,
                                 ImageView imageView, int overrideWidthPx,
                                 int overrideHeightPx) {
        RequestOptions requestOptions = new RequestOptions();
        try {
            if (((Activity) Constants.context).isFinishing()) {
                return;
            }
            if (imageView != null) {
                imageView.setImageResource(placeHolder);
            }
            RequestBuilder<Drawable> request = null;
            // resId is unboxed for this comparison, so a null Integer throws here and the catch
            // swallows it. Resource id 0 counts as no image and keeps the placeholder.
            if (resId != NO_PLACE_HOLDER) {
                request = Glide.with(Constants.context).load(resId);
            }

            if (request != null) {
                if (placeHolder != NO_PLACE_HOLDER) {
                    requestOptions = requestOptions
                            .placeholder(placeHolder)
                            .error(placeHolder)
                            .dontAnimate()
                            .diskCacheStrategy(DEFAULT_DISK_CACHE);
                }

                if (overrideWidthPx > 0 && overrideHeightPx > 0) {
                    requestOptions = requestOptions.override(overrideWidthPx,
                            overrideHeightPx);
                }
                if (imageView != null) {
                    request.apply(requestOptions).into(imageView);
                }
            } else {
                if (imageView != null) {
                    imageView.setImageResource(placeHolder);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * loads image from resource
     *
     * @param resId       image resource
     * @param placeHolder errorImage
     * @param imageView   view
     */
    public static void loadImage(Integer resId, int placeHolder, ImageView imageView) {
        loadImage(resId, placeHolder, imageView, 0, 0);
    }


    /**
     * loads rounded image from url
     *
     * @param resourceUrl image url
     * @param placeHolder errorImage
     * @param pImageView  view
     * @param fPixels     corner radius, 0 for a circle
     */
    public static void loadRoundedImage(String resourceUrl, int placeHolder, final ImageView pImageView, final float fPixels) {
        RequestOptions requestOptions = new RequestOptions();

        try {
            if (((Activity) Constants.context).isFinishing()) {
                return;
            }
            if (pImageView != null) {
                pImageView.setImageResource(placeHolder);
            }
            // asBitmap makes Glide decode to a Bitmap, so the custom target below can wrap it in a
            // RoundedBitmapDrawable.
            RequestBuilder<Bitmap> request = null;
            if (resourceUrl != null && URLUtil.isValidUrl(resourceUrl)) {
                request = Glide.with(Constants.context).asBitmap().load(resourceUrl);
            }
            if (request != null) {
                if (placeHolder != NO_PLACE_HOLDER) {

                    // centerCrop is added only in this branch. With placeholder 0 the bitmap is
                    // not cropped to fill the view before rounding. The rounded loaders take no
                    // size override.
                    requestOptions = requestOptions.centerCrop()
                            .placeholder(placeHolder)
                            .error(placeHolder)
                            .dontAnimate()
                            .diskCacheStrategy(DEFAULT_DISK_CACHE);

                }
                if (pImageView != null) {
                    // Overrides setResource so the loaded bitmap is rounded before display.
                    // Placeholder and error drawables take Glide's separate path and are shown
                    // unrounded.
                    request.apply(requestOptions).into(new BitmapImageViewTarget(pImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Created from Constants.context's resources, so the drawable takes
                            // that context's display density.
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(Constants.context.getResources(), resource);
                            // An exact 0 means circular: the drawable clips to a circle sized by
                            // the bitmap's smaller side. Any other value, for example 10f, is a
                            // corner radius in pixels.
                            if (fPixels == 0) {
                                drawable.setCircular(true);
                            } else {
                                drawable.setCornerRadius(fPixels);
                            }
                            pImageView.setImageDrawable(drawable);
                        }
                    });
                }
            } else {
                if (pImageView != null) {
                    pImageView.setImageResource(placeHolder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loads image from url with a small corner radius
     *
     * @param resourceUrl image url
     * @param placeHolder errorImage
     * @param imageView   view
     */
    public static void loadRoundedImageSmallRadious(String resourceUrl, int placeHolder, ImageView imageView) {
        // 10 raw pixels, not scaled by density, so the corners look smaller on denser screens.
        loadRoundedImage(resourceUrl, placeHolder, imageView, 10.0f);
    }


    /**
     * loads circular image from url
     *
     * @param resourceUrl image url
     * @param placeHolder errorImage
     * @param imageView   view
     */
    public static void loadRoundedImage(String resourceUrl, int placeHolder, ImageView imageView) {
        // 0f selects the circular branch in setResource.
        loadRoundedImage(resourceUrl, placeHolder, imageView, 0f);
    }


    /**
     * load rounded image from File
     *
     * @param resourceFile image file
     * @param placeHolder  errorImage
     * @param pImageView   view
     * @param fPixels      corner radius, 0 for a circle
     */
    public static void loadRoundedImage(File resourceFile, int placeHolder, final ImageView pImageView, final float fPixels) {
        RequestOptions requestOptions = new RequestOptions();
        try {
            if (((Activity) Constants.context).isFinishing()) {
                return;
            }
            if (pImageView != null) {
                pImageView.setImageResource(placeHolder);
            }
            RequestBuilder<Bitmap> request = null;
            // Same flow as the URL version, except that a null or missing file keeps the
            // placeholder.
            if (resourceFile != null && resourceFile.exists()) {
                request = Glide.with(Constants.context).asBitmap().load(resourceFile);
            }
            if (request != null) {
                if (placeHolder != NO_PLACE_HOLDER) {

                    requestOptions = requestOptions.centerCrop()
                            .placeholder(placeHolder)
                            .error(placeHolder)
                            .dontAnimate()
                            .diskCacheStrategy(DEFAULT_DISK_CACHE);

                }
                if (pImageView != null) {
                    request.apply(requestOptions).into(new BitmapImageViewTarget(pImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(Constants.context.getResources(), resource);
                            if (fPixels == 0) {
                                drawable.setCircular(true);
                            } else {
                                drawable.setCornerRadius(fPixels);
                            }
                            pImageView.setImageDrawable(drawable);
                        }
                    });
                }
            } else {
                if (pImageView != null) {
                    pImageView.setImageResource(placeHolder);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * loads circular image from File
     *
     * @param resourceFile image file
     * @param placeHolder  errorImage
     * @param imageView    view
     */
    public static void loadRoundedImage(File resourceFile, int placeHolder, ImageView imageView) {
        loadRoundedImage(resourceFile, placeHolder, imageView, 0f);
    }

    /**
     * loads rounded image from resource
     *
     * @param resId       image resource
     * @param placeHolder errorImage
     * @param pImageView  view
     * @param fPixels     corner radius, 0 for a circle
     */
    public static void loadRoundedImage(Integer resId, int placeHolder, final ImageView pImageView, final float fPixels) {
        RequestOptions requestOptions = new RequestOptions();
        try {
            if (((Activity) Constants.context).isFinishing()) {
                return;
            }
            if (pImageView != null) {
                pImageView.setImageResource(placeHolder);
            }
            RequestBuilder<Bitmap> request = null;
            // As in loadImage, a null resId throws on unboxing and is swallowed, and 0 keeps the
            // placeholder.
            if (resId != NO_PLACE_HOLDER) {
                request = Glide.with(Constants.context).asBitmap().load(resId);
            }
            if (request != null) {
                if (placeHolder != NO_PLACE_HOLDER) {

                    requestOptions = requestOptions.centerCrop()
                            .placeholder(placeHolder)
                            .error(placeHolder)
                            .dontAnimate()
                            .diskCacheStrategy(DEFAULT_DISK_CACHE);

                }
                if (pImageView != null) {
                    request.apply(requestOptions).into(new BitmapImageViewTarget(pImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(Constants.context.getResources(), resource);
                            if (fPixels == 0) {
                                drawable.setCircular(true);
                            } else {
                                drawable.setCornerRadius(fPixels);
                            }
                            pImageView.setImageDrawable(drawable);
                        }
                    });
                }
            } else {
                if (pImageView != null) {
                    pImageView.setImageResource(placeHolder);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * loads circular image from resource
     *
     * @param resId       image resource
     * @param placeHolder errorImage
     * @param imageView   view
     */
    public static void loadRoundedImage(Integer resId, int placeHolder, ImageView imageView) {
        loadRoundedImage(resId, placeHolder, imageView, 0f);
    }


    /**
     * RGB_565 stores 2 bytes per pixel with no alpha, against 4 for ARGB_8888. A 1000x1000 decode
     * takes about 2 MB instead of 4 MB, but transparent areas become opaque. These options affect
     * only the BitmapFactory decodes they are passed to, not the Glide loaders above.
     */
    public static BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /**
     * When Glide builds its instance with this module, the same 100 MiB limit goes to the reusable
     * bitmap pool and to the decoded-resource memory cache. Together they may therefore hold about
     * 200 MiB.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        int memoryCacheSizeBytes = MAX_POOL;
        builder.setBitmapPool(new LruBitmapPool(memoryCacheSizeBytes));
        builder.setMemoryCache(new LruResourceCache(memoryCacheSizeBytes));
    }

    /**
     * Registers nothing, so Glide's default loaders and decoders serve every request.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    }
}
