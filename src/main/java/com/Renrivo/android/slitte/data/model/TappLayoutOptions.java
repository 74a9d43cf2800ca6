/*
 * Carries a layout view mode as an int ordinal of ViewModes and passes it between Android
 * components as a Parcelable, writing and reading that single int.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.chayns.api.models.LayoutOptions;

public class TappLayoutOptions extends LayoutOptions implements Parcelable {
    public TappLayoutOptions() {
    }

    public TappLayoutOptions(boolean isExclusive) {
        // Stored as an ordinal, so reordering ViewModes changes what every stored or parcelled
        // value means.
        this.viewMode = isExclusive ? ViewModes.EXCLUSIVE.ordinal() : ViewModes.TITLE_IMAGE.ordinal();
    }

    public TappLayoutOptions(LayoutOptions layoutOptions) {
        // Only the view mode is copied from the source options.
        this.viewMode = layoutOptions.getViewMode().ordinal();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.viewMode);
    }

    protected TappLayoutOptions(Parcel in) {
        // Must read exactly what writeToParcel wrote.
        this.viewMode = in.readInt();
    }

    public static final Parcelable.Creator<TappLayoutOptions> CREATOR = new Parcelable.Creator<TappLayoutOptions>() {
        @Override
        public TappLayoutOptions createFromParcel(Parcel source) {
            return new TappLayoutOptions(source);
        }

        @Override
        public TappLayoutOptions[] newArray(int size) {
            return new TappLayoutOptions[size];
        }
    };
}
