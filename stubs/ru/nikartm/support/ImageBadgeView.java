/*
 * Stand-in for ru.nikartm.support.ImageBadgeView of ru.nikartm:image-support:1.0.5, which Maven Central does not
 * serve: an ImageView that draws a counter badge. Only the members the app calls: the badge value, its maximum
 * (shown as "max+"), text size, padding, corner (0 top left, 1 top right, 2 bottom left, 3 bottom right) and
 * whether the counter shows.
 */
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageBadgeView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeValue;
    private int maxBadgeValue = 99;
    private float badgeTextSize = 12;
    private int badgePadding = 4;
    private int badgePosition = 1;
    private boolean showCounter = true;

    public ImageBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    public void setBadgeValue(int badgeValue) {
        this.badgeValue = badgeValue;
        invalidate();
    }

    public void setMaxBadgeValue(int maxBadgeValue) {
        this.maxBadgeValue = maxBadgeValue;
    }

    public void setBadgeTextSize(float badgeTextSize) {
        this.badgeTextSize = badgeTextSize;
    }

    public void setBadgePadding(int badgePadding) {
        this.badgePadding = badgePadding;
    }

    public void setBadgePosition(int badgePosition) {
        this.badgePosition = badgePosition;
    }

    public void setShowCounter(boolean showCounter) {
        this.showCounter = showCounter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showCounter || badgeValue <= 0) return;
        String text = badgeValue > maxBadgeValue ? maxBadgeValue + "+" : String.valueOf(badgeValue);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, badgeTextSize, getResources().getDisplayMetrics()));
        float radius = paint.measureText(text) / 2 + badgePadding + paint.getTextSize() / 4;
        float x = badgePosition % 2 == 1 ? getWidth() - radius : radius;
        float y = badgePosition >= 2 ? getHeight() - radius : radius;
        paint.setColor(Color.RED);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
