package com.talsavia.ptsdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The image turns over a fixed background frame.
 */
public class LoadingSpinner extends ImageView {

    public LoadingSpinner(Context context, Bitmap image, Bitmap frame) {
        super(context);
        setBackgroundDrawable(new BitmapDrawable(frame));
        setImageDrawable(new BitmapDrawable(image));
    }

    public void startSpinning() {
        // The set shares its interpolator with its children. The second setInterpolator replaces
        // the first, so the turn runs at constant speed.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        RotateAnimation rotAnim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
                .5f);
        // One full turn about the centre every 1500 ms, repeated until stopSpinning.
        rotAnim.setDuration(1500);
        rotAnim.setFillAfter(true);
        rotAnim.setRepeatCount(Animation.INFINITE);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(rotAnim);
        startAnimation(animationSet);
    }

    public void stopSpinning() {
        // Clearing the animation also drops the held rotation.
        clearAnimation();
    }
}
