/*
 * One gallery image: its URL and an optional description. Parcelable, so a list of them travels to
 * SliderNineActivity as an intent extra and each one to its page as a fragment argument.
 */
package com.Renrivo.android.slidernine;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {

    private final String url;
    private final String description;

    public Image(String url) {
        this(url, null);
    }

    public Image(String url, String description) {
        this.url = url;
        this.description = description;
    }

    private Image(Parcel in) {
        url = in.readString();
        description = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(description);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
