/*
 * Slideshow view that cross-fades through an array of drawable resources at a fixed interval. A
 * java.util.Timer fires on its own thread and posts nextImage to a Handler. nextImage advances a
 * wrapping index and swaps the image through the ImageSwitcher, whose factory builds full-size
 * centre-cropped ImageViews. Both constructors set up the Handler and default interval before
 * commonInit, and cycling begins only once startAnimations is called.
 */
package com.dalratix.mobile.outboards.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.Timer;
import java.util.TimerTask;

public class ImageAnimator extends ImageSwitcher implements ViewSwitcher.ViewFactory {
    /**
     * Milliseconds, as Timer expects: five seconds between images.
     */
    public static final long DEFAULT_INTERVAL = 5000;

    private Handler handler;
    private Runnable imageUpdateRunnable;
    private int[] imageResources;
    private Timer animationTimer;
    private long animationInterval;
    private int imageIndex;

    public ImageAnimator(Context context) {
        super(context);

        // Bound to the constructing thread's Looper, which is where the posted image changes run.
        handler = new Handler();
        animationInterval = DEFAULT_INTERVAL;
        commonInit();
    }

    public ImageAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        animationInterval = DEFAULT_INTERVAL;
        commonInit();
    }

    public void setImageResources(int[] imageResources, boolean restart) {
        this.imageResources = imageResources;
        if(this.imageResources!=null && this.imageResources.length>0) {
            // Shows the first image at once but keeps imageIndex, so with index 4 and a new
            // three-image array the next tick shows 5 % 3 = 2.
            setImageResource(this.imageResources[0]);
        }

        if (restart) {
            stopAnimations();
            startAnimations();
        }
    }

    protected void commonInit() {
        setFactory(this);
        setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));

        // Starts empty so nextImage does nothing until resources are set.
        imageResources = new int[0];

        imageUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                nextImage();
            }
        };
    }

    public void setInterval(long interval, boolean apply) {
        this.animationInterval = interval;

        if(apply) {
            stopAnimations();
            startAnimations();
        }
    }

    public void startAnimations() {
        // Timer runs off the UI thread, so the image switch is posted back through the handler
        TimerTask animationTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(imageUpdateRunnable);
            }
        };

        if (animationTimer != null) {
            // A cancelled Timer cannot be rescheduled, so each start builds a new one; cancelling
            // the old one first keeps a single timer running.
            animationTimer.cancel();
        }
        animationTimer = new Timer();
        // Zero delay means the first tick posts at once, moving off the current image immediately;
        // the interval must be above zero or scheduling throws.
        animationTimer.scheduleAtFixedRate(animationTask, 0, animationInterval);
    }

    public void stopAnimations() {
        if (animationTimer != null) {
            animationTimer.cancel();
        }
    }

    public void nextImage() {
        // A null array, which setImageResources accepts, shows no change, as an empty one does.
        if (imageResources != null && imageResources.length > 0) {
            imageIndex++;
            // Wraps around: with three images, index 2 advances to 3 and becomes 0.
            imageIndex = imageIndex % imageResources.length;
            setImageResource(imageResources[imageIndex]);
        }
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        return imageView;
    }
}
