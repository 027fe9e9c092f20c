/*
 * Stand-in for the ZGallery image gallery library: a screen that shows the given images one under
 * the other, under the given title.
 */
package com.mzelzoghbi.zgallery.activities;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ZGalleryActivity extends AppCompatActivity {

    public static final String EXTRA_IMAGES = "zgallery_images";
    public static final String EXTRA_TITLE = "zgallery_title";
    public static final String EXTRA_TITLE_COLOR = "zgallery_title_color";
    public static final String EXTRA_BACKGROUND_COLOR = "zgallery_background_color";
    public static final String EXTRA_TOOLBAR_COLOR_RES = "zgallery_toolbar_color_res";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout images = new LinearLayout(this);
        images.setOrientation(LinearLayout.VERTICAL);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        if (paths != null) {
            for (String path : paths) {
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(BitmapFactory.decodeFile(path));
                images.addView(image);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(getIntent().getIntExtra(EXTRA_BACKGROUND_COLOR, Color.BLACK));
        scroll.addView(images);
        setContentView(scroll);

        SpannableString title = new SpannableString(getIntent().getStringExtra(EXTRA_TITLE));
        title.setSpan(new ForegroundColorSpan(getIntent().getIntExtra(EXTRA_TITLE_COLOR, Color.WHITE)),
                0, title.length(), 0);
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        int toolbarColorRes = getIntent().getIntExtra(EXTRA_TOOLBAR_COLOR_RES, 0);
        if (actionBar != null && toolbarColorRes != 0) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, toolbarColorRes)));
        }
    }
}
