// Stand-in for the modified afinal library's BitmapDisplayConfig: only the scale type the app
// passes to FinalBitmap's seven-argument display.
package com.afinal.bitmap.core;

public class BitmapDisplayConfig {

    /** horizontal: scale the picture to the given width and height. */
    public enum DisplayScaleType {
        horizontal
    }
}
