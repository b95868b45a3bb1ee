package com.jalrilio.openbleam.willow;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class WillowView extends FrameLayout {

    private final Handler mainHandler = new Handler(getContext().getMainLooper());

    public WillowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replace content of the view
     * @param view
     *        Android view that will be added to current view
     * @param paddingPix
     *        padding in pixels that will be applied to WillowView
     */
    public void replaceContent(View view, int paddingPix) {
        // Always posted, so the swap happens on a later main-loop pass even when called from the
        // UI thread. clear() acts immediately.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                setPadding(paddingPix, paddingPix, paddingPix, paddingPix);
                addView(view);
            }
        });
    }

    public void replaceContent(View view) {
        replaceContent(view, 0);
    }

    public void clear() {
        mainHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

}
