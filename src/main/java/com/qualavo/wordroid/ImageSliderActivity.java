/*
 * Rebuilds the image list from the intent extras length and image0 to image(length-1), and gives
 * the carousel that many pages. Glide loads a page's image only when the carousel asks for that
 * position. The first page shown is the one named by the scrollto extra.
 */
package com.qualavo.wordroid;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

/**
 * Shows the images of a post one a page, starting at the tapped one (see WebAppInterface).
 */
public class ImageSliderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);

        // A missing length gives 0, so the array is empty and the carousel has no pages.
        final String[] images = new String[getIntent().getIntExtra("length", 0)];
        for (int i = 0; i < images.length; i++) {
            images[i] = getIntent().getStringExtra("image" + i);
        }

        CarouselView carouselView = (CarouselView) findViewById(R.id.slider_carousel);
        carouselView.setPageCount(images.length);
        carouselView.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int position) {
                ImageView imageView = new ImageView(ImageSliderActivity.this);
                Glide.with(ImageSliderActivity.this).load(images[position]).fitCenter()
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageView);
                return imageView;
            }
        });
        // scrollto is the same index the images were numbered by, so 2 opens on image2; without it
        // the first image shows.
        carouselView.setCurrentItem(getIntent().getIntExtra("scrollto", 0));
    }
}
