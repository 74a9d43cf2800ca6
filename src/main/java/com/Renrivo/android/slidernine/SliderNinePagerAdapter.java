/*
 * Pages of the gallery: one SliderNineFragment per image, handed its image as an argument. It keeps
 * the fragments that are alive, so the activity can reach the one of the current page.
 */
package com.Renrivo.android.slidernine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

class SliderNinePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Image> images;
    private final SparseArray<Fragment> savedFragments = new SparseArray<>();

    SliderNinePagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<Image> images) {
        super(fragmentManager);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(SliderNineFragment.BUNDLE_IMAGE_DATA, images.get(position));

        SliderNineFragment fragment = new SliderNineFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Also returns fragments restored from saved state, which getItem never made.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        savedFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        savedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment of a page that is alive now, or null.
     */
    Fragment getSavedFragment(int position) {
        return savedFragments.get(position);
    }
}
