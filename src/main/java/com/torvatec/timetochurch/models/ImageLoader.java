/*
 * A callback type that loads an image URL into an ImageView at a given size.
 */
package com.torvatec.timetochurch.models;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imageUrl, int height, int width);
}
