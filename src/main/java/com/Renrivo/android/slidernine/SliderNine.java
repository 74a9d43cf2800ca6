/*
 * Collects gallery images and a start index, then launches SliderNineActivity with both as intent
 * extras under the activity's keys. The Builder factories create the instance and the add calls
 * append more images. start must come last, since it sends the list as it stands at that moment.
 */
package com.Renrivo.android.slidernine;

import android.content.Context;
import android.content.Intent;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SliderNine {

    private ArrayList<Image> images = new ArrayList<>();
    private int startPosition;

    public static class Builder {

        public static SliderNine build() {
            return new SliderNine();
        }

        public static SliderNine build(ArrayList<Image> images) {
            SliderNine sliderNine = new SliderNine();

            if(images != null) {
                sliderNine.images = images;
            }

            return sliderNine;
        }

        public static SliderNine build(ArrayList<Image> images, int startPosition) {
            SliderNine sliderNine = new SliderNine();

            if(images != null) {
                sliderNine.images = images;
            }

            // An out-of-range start falls back to 0: with three images, build(images, 5) sees 3 <=
            // 5 and stores 0.
            sliderNine.startPosition = sliderNine.images == null || sliderNine.images.size() <= startPosition ? 0 : startPosition;

            return sliderNine;
        }
    }

    private SliderNine() {
    }

    public void add(Image image) {
        if(image != null) {
            images.add(image);
        }
    }

    public void add(ArrayList<Image> images) {
        if(images != null) {
            this.images.addAll(images);
        }
    }

    /**
     * A value not below the current list size is ignored and the earlier index kept, so add images
     * before choosing a later index.
     */
    public void setStartPosition(int startPosition) {
        if(images != null && images.size() > startPosition) {
            this.startPosition = startPosition;
        }
    }

    public void start(Context context) {
        Intent intent = new Intent(context, SliderNineActivity.class);
        intent.putExtra(SliderNineActivity.INTENT_IMAGE_DATA, images);
        intent.putExtra(SliderNineActivity.INTENT_START_POSITION, startPosition);
        context.startActivity(intent);
    }

    /**
     * Set picasso to toggle logging
     * @param isDebug
     * @param context
     */
    public void setDebug(boolean isDebug, Context context) {
        // Changes logging on the Picasso singleton for this context, the same instance the gallery
        // pages use to load their images.
        Picasso.with(context).setLoggingEnabled(isDebug);
    }
}
