// Stands in for io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip (com.github.douglasjunior:
// android-simple-tooltip, served on JitPack only): the text in a coloured popup beside the anchor view. No arrow
// drawing, overlay or animation; the builder keeps only the members the app calls.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final View anchorView;
    private final PopupWindow popup;
    private final int gravity;

    private SimpleTooltip(Builder builder) {
        if (builder.anchorView == null) throw new IllegalArgumentException("Anchor view not specified.");
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        TextView text = new TextView(builder.context);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        text.setBackgroundColor(builder.backgroundColor);
        int padding = (int) (8 * builder.context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
    }

    public void show() {
        // PopupWindow.showAsDropDown places the popup below the anchor (or above it when there is
        // no room) and uses gravity only to align it sideways, so TOP, START or END do not put the
        // tooltip on that side of the anchor as the library does.
        popup.showAsDropDown(anchorView, 0, 0, gravity);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int backgroundColor = Color.BLACK;
        private int textColor = Color.WHITE;
        private int gravity = Gravity.BOTTOM;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
