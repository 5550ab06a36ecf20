/*
 * Shows a banner over the activity's content view. The Builder collects the activity, texts, image
 * URL and two listeners; build copies them into a notification that cannot change. show inflates
 * the layout, fills the texts, starts the image download on its own thread, arms the timed
 * dismissal, attaches the view and then calls the show listener. show touches views, so it must
 * run on the activity's UI thread.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenia.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A banner at the top of an activity: title, text and an optional image. A tap runs the click
 * listener and closes it; otherwise it closes itself after a few seconds.
 */
class InAppNotification {
    /**
     * After six seconds the posted runnable removes the banner, unless a tap has already removed
     * it.
     */
    private static final long DISPLAY_MS = 6000;
    private final Activity activity;
    private final String title;
    private final String text;
    private final String imageUrl;
    private final OnShowListener onShowListener;
    private final View.OnClickListener onClickListener;
    /**
     * Null until show runs, and dismiss relies on it, so dismiss is only reached through the tap
     * and timer that show sets up.
     */
    private View view;

    interface OnShowListener {
        void onShow(InAppNotification notification);
    }

    private InAppNotification(Builder builder) {
        this.activity = builder.activity;
        this.title = builder.title;
        this.text = builder.text;
        this.imageUrl = builder.imageUrl;
        this.onShowListener = builder.onShowListener;
        this.onClickListener = builder.onClickListener;
    }

    void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Passing content with attachToRoot false gives the view content's layout params without
        // adding it yet; it is attached last, once its listeners are set.
        view = LayoutInflater.from(activity).inflate(R.layout.sdk_in_app_notification, content, false);
        ((TextView) view.findViewById(R.id.sdk_in_app_title)).setText(title);
        ((TextView) view.findViewById(R.id.sdk_in_app_text)).setText(text);
        // A null or empty URL starts no download, so the image view stays as the layout defines
        // it.
        if (!TextUtils.isEmpty(imageUrl)) {
            loadImage((ImageView) view.findViewById(R.id.sdk_in_app_image));
        }
        // The banner is removed before the caller's listener runs; that listener still gets the
        // clicked, now detached, view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(clicked);
                }
            }
        });
        // The timer is not cancelled by a tap; it still fires later and finds the view already
        // detached.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, DISPLAY_MS);
        // addView appends, so the banner is drawn above the content's existing children.
        content.addView(view);
        if (onShowListener != null) {
            onShowListener.onShow(this);
        }
    }

    /**
     * Removing the view clears its parent, so a second call (a tap and then the timer) does
     * nothing.
     */
    private void dismiss() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Starts one new thread per banner; the blocking URL read must stay off the UI thread.
     */
    private void loadImage(final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream whether decoding succeeds or throws.
                try (InputStream in = new URL(imageUrl).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream gives null for bytes it cannot decode; the image view is then
                    // left unchanged.
                    if (bitmap != null) {
                        // The bitmap is decoded on the worker thread but set through post, because
                        // views may only be changed on the UI thread.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                                imageView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Only I/O errors are caught and logged; the banner still shows its texts.
                    Carnival.getLogger().e(Global.LOG_TAG, "In-app image not loaded: " + e.getLocalizedMessage());
                }
            }
        }).start();
    }

    static class Builder {
        private final Activity activity;
        private String title;
        private String text;
        private String imageUrl;
        private OnShowListener onShowListener;
        private View.OnClickListener onClickListener;

        Builder(Activity activity) {
            this.activity = activity;
        }

        Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        Builder setText(String text) {
            this.text = text;
            return this;
        }

        Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        Builder setOnShowListener(OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            return this;
        }

        Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        InAppNotification build() {
            return new InAppNotification(this);
        }
    }
}
