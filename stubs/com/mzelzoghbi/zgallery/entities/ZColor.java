/*
 * Stand-in for the ZGallery image gallery library: the colours its screen takes.
 */
package com.mzelzoghbi.zgallery.entities;

import android.graphics.Color;

public enum ZColor {
    WHITE(Color.WHITE),
    BLACK(Color.BLACK);

    private final int color;

    ZColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
