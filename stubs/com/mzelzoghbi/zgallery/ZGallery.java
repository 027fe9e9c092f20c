/*
 * Stand-in for the ZGallery image gallery library: show() opens ZGalleryActivity with the images
 * under the title.
 */
package com.mzelzoghbi.zgallery;

import android.app.Activity;
import android.content.Intent;

import com.mzelzoghbi.zgallery.activities.ZGalleryActivity;
import com.mzelzoghbi.zgallery.entities.ZColor;

import java.util.ArrayList;

public class ZGallery {

    private final Activity activity;
    private final Intent intent;

    private ZGallery(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        intent = new Intent(activity, ZGalleryActivity.class)
                .putStringArrayListExtra(ZGalleryActivity.EXTRA_IMAGES, imagePaths);
    }

    public static ZGallery with(Activity activity, ArrayList<String> imagePaths) {
        return new ZGallery(activity, imagePaths);
    }

    public ZGallery setToolbarTitleColor(ZColor color) {
        intent.putExtra(ZGalleryActivity.EXTRA_TITLE_COLOR, color.getColor());
        return this;
    }

    public ZGallery setGalleryBackgroundColor(ZColor color) {
        intent.putExtra(ZGalleryActivity.EXTRA_BACKGROUND_COLOR, color.getColor());
        return this;
    }

    public ZGallery setToolbarColorResId(int colorResId) {
        intent.putExtra(ZGalleryActivity.EXTRA_TOOLBAR_COLOR_RES, colorResId);
        return this;
    }

    public ZGallery setTitle(String title) {
        intent.putExtra(ZGalleryActivity.EXTRA_TITLE, title);
        return this;
    }

    public void show() {
        activity.startActivity(intent);
    }
}
