/*
 * Static helpers for bitmaps and views: decoding drawables at their pixel size, cutting a sprite
 * sheet into frame drawables, placing an ImageView by margins, running a linear alpha fade, and
 * saving JPEG bytes to the device's image gallery. CreateFrames relies on GetBitmapFromResources;
 * the other methods stand alone and share no state.
 */
package com.ralverex.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralverex.log.FriendsLog;

import java.io.File;
import java.util.ArrayList;

public class ImageHelper {
	public static final String TAG = ImageHelper.class.getSimpleName();
	
	/**
	 * inScaled is false so the bitmap keeps the file's pixel dimensions instead of being scaled
	 * for screen density, which keeps the frame coordinates in CreateFrames exact.
	 */
	public static Bitmap GetBitmapFromResources(Context context, @DrawableRes int imageResourceID){

        // Load the source picture
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), imageResourceID, options);
    }

    // Cuts the picture "imageResourceID" to frames accordingly to size "frameOriginalSize" and count "framesCount"
    public static ArrayList<Drawable> CreateFrames(Context context, @DrawableRes int imageResourceID, PointInt frameOriginalSize, PointInt framesCount) {
        // Load the source picture
        Bitmap image = GetBitmapFromResources(context, imageResourceID);

        // Cut original image to frames
        if (framesCount == null) {
            // Without a count, as many whole frames as fit are used, and integer division drops
            // any partial strip: a 520×256 sheet with 128×128 frames gives 4×2 frames.
            framesCount = new PointInt(image.getWidth() / frameOriginalSize.X, image.getHeight() / frameOriginalSize.Y);
        }

        ArrayList<Drawable> animationFrames = new ArrayList<Drawable>();
        // Frames are added row by row, left to right, so the frame at column x and row y sits at
        // index y * framesCount.X + x.
        for (int y = 0; y < framesCount.Y; y++) {
            for (int x = 0; x < framesCount.X; x++) {

                int subImageBitmapX = frameOriginalSize.X * x;
                int subImageBitmapY = frameOriginalSize.Y * y;
                Bitmap subImage = Bitmap.createBitmap(image, subImageBitmapX, subImageBitmapY, frameOriginalSize.X, frameOriginalSize.Y);
                animationFrames.add(new BitmapDrawable(context.getResources(), subImage));
            }
        }

        return animationFrames;
    }

    public static void UpdateImageViewLayout(ImageView image, PointInt newImageTopLeftLocation, PointInt newImageSize) {
        FrameLayout.LayoutParams newFrameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // The position is expressed as left and top margins, which take effect when the parent is
        // a FrameLayout.
        newFrameLayoutParams.leftMargin = newImageTopLeftLocation.X;
        newFrameLayoutParams.topMargin = newImageTopLeftLocation.Y;
        image.setLayoutParams(newFrameLayoutParams);

        // Apply the new size to the layout params just set
        image.getLayoutParams().width = newImageSize.X;
        image.getLayoutParams().height = newImageSize.Y;
        // requestLayout is needed because the width and height are changed on the params object
        // after setLayoutParams was called.
        image.requestLayout();
    }

    /**
     * Fades linearly from fromAlpha to toAlpha; fillAfter is not set, so the view returns to its
     * own alpha when the animation ends.
     */
    public static void StartViewAlphaAnimation(View view, long durationInMs, float fromAlpha, float toAlpha) {
        final Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(durationInMs);

        view.startAnimation(animation);
    }

    /**
     * Returns true only when the bytes decode and MediaStore accepts the image.
     */
    public static boolean SaveWallpaperJpg(byte[] jpgImage, Activity mainActivity) {
        Bitmap bmp = null;
        try {
            // decodeByteArray returns null for data it cannot decode; that case is handled below
            // rather than by the catch.
            bmp = BitmapFactory.decodeByteArray(jpgImage, 0, jpgImage.length);
        }
        catch (Exception ex) {
            FriendsLog.e(TAG, "BitmapFactory.decodeByteArray exception", ex);
            return false;
        }

        // When external storage is mounted, the Pictures and DCIM/Camera folders are created if
        // absent before the image is inserted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String directoryPicturesString = sdCardPath + "/" + Environment.DIRECTORY_PICTURES;
            File dirPictures = new File(directoryPicturesString);
            if (!dirPictures.isDirectory()) {
                dirPictures.mkdirs();
            }
            String directoryDCIMString = sdCardPath + "/" + Environment.DIRECTORY_DCIM + "/Camera";
            File dirDCIM = new File(directoryDCIMString);
            if (!dirDCIM.isDirectory()) {
                dirDCIM.mkdirs();
            }
        }

        String insertImageResult = null;
        if (bmp == null) {
            FriendsLog.e(TAG, "SaveWallpaperJpg: bmp == null");
        }
        else {
            // insertImage returns the new image's URI string, or null when it could not be stored.
            insertImageResult = MediaStore.Images.Media.insertImage(
                    mainActivity.getContentResolver(),
                    bmp,
                    "wallpaper",
                    "");
            // The bitmap is recycled after insertion because it is not used again.
            bmp.recycle();
        }

        return insertImageResult != null;
    }
}
