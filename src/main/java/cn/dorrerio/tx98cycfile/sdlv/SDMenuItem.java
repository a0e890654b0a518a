package cn.dorrerio.tx98cycfile.sdlv;

import android.graphics.drawable.Drawable;

/**
 * One swipe-menu button. Direction 1 puts it at the row's right edge, shown when the row slides to
 * the left; -1 at the left edge, shown when the row slides to the right.
 */
public class SDMenuItem {
    final int width;
    final Drawable background;
    final String text;
    final int direction;
    final int textColor;
    final int textSize;

    private SDMenuItem(Builder builder) {
        width = builder.width;
        background = builder.background;
        text = builder.text;
        direction = builder.direction;
        textColor = builder.textColor;
        textSize = builder.textSize;
    }

    public static class Builder {
        private int width;
        private Drawable background;
        private String text;
        private int direction = 1;
        private int textColor;
        private int textSize;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * In sp.
         */
        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public SDMenuItem build() {
            return new SDMenuItem(this);
        }
    }
}
