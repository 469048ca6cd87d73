/*
 * Stand-in for the sdlv library's menu item (the library is not served by the registries reached
 * here): one button of a row's slide menu, see SlideAndDragListView. Only the members the app
 * calls.
 */
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;

public class MenuItem {

    final int width;
    final Drawable background;
    final String text;
    final int direction;
    final int textColor;
    final int textSize;
    final Drawable icon;

    private MenuItem(Builder builder) {
        width = builder.width;
        background = builder.background;
        text = builder.text;
        direction = builder.direction;
        textColor = builder.textColor;
        textSize = builder.textSize;
        icon = builder.icon;
    }

    public static class Builder {
        private int width;
        private Drawable background;
        private String text;
        private int direction;
        private int textColor;
        private int textSize;
        private Drawable icon;

        /** Width in pixels. */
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

        /**
         * -1: shown at the row's right end after a swipe to the left; 1: at its left end after a
         * swipe to the right.
         */
        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** Size in sp. */
        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /** Drawn above the text. */
        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }
}
