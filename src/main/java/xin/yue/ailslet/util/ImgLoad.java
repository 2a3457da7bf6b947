/*
 * Static wrappers over Glide that load a URL or drawable resource into an ImageView as it is,
 * circle-cropped or with rounded corners, plus one call that opens PictureSelector's image picker,
 * whose result reaches the Activity's onActivityResult under requestCode.
 */
package xin.yue.ailslet.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * Image loading (Glide) and the picture picker (PictureSelector).
 */
public class ImgLoad {

    public static void LoadImg(String url, ImageView imageView) {
        // Glide.with(view) ties the load to the lifecycle of the view's host, so it is cancelled
        // when that screen is destroyed.
        Glide.with(imageView).load(url).into(imageView);
    }

    public static void LoadImgpic(int resId, ImageView imageView) {
        Glide.with(imageView).load(resId).into(imageView);
    }

    public static void LoadImgCirclePic(String url, ImageView imageView) {
        Glide.with(imageView).load(url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    public static void LoadImgpicCircle(int resId, ImageView imageView) {
        Glide.with(imageView).load(resId).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    public static void LoadImgCornerRadius(String url, ImageView imageView, int radius) {
        // radius is in pixels, as RoundedCorners takes it.
        Glide.with(imageView).load(url).apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).into(imageView);
    }

    /**
     * Picks one image, cropped (in a circle for avatars) and compressed: the result is read with
     * PictureSelector.obtainMultipleResult(data).get(0).getCompressPath().
     */
    public static void getGalleryTailoring(Activity activity, boolean circle, boolean crop, int requestCode) {
        // circle only changes the crop frame and matters only when crop is true; compression is
        // always on.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .enableCrop(crop)
                .circleDimmedLayer(circle)
                .compress(true)
                .forResult(requestCode);
    }
}
