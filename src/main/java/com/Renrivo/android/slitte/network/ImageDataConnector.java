/*
 * Gives a news item an image position from the shape of its first image and the parity of its ID,
 * storing the enum's ordinal.
 */
package com.Renrivo.android.slitte.network;

import android.os.Build;

import com.Renrivo.android.slitte.data.model.RssNews;

public class ImageDataConnector {

    public static void setImagePosition(RssNews _news){
        // Nothing changes below API 11 or when there is no item or no image.
        if (Build.VERSION.SDK_INT >= 11 && _news != null && _news.getImageUrls() != null && _news.getImageUrls().size() > 0) {

            int height = _news.getImageUrls().get(0).getHeight();
            int width = _news.getImageUrls().get(0).getWidth();

            // Portrait or square images go right for even IDs and left for odd IDs, and landscape
            // images go top or bottom; a 300-wide, 400-tall image on ID 7 gets LEFT.
            if (height >= width) {
                if (_news.getId() % 2 == 0)
                    _news.setImagePosition(RssNews.eImagePosition.RIGHT.ordinal());
                else
                    _news.setImagePosition(RssNews.eImagePosition.LEFT.ordinal());
            } else if (_news.getId() % 2 == 0)
                _news.setImagePosition(RssNews.eImagePosition.TOP.ordinal());
            else
                _news.setImagePosition(RssNews.eImagePosition.BOTTOM.ordinal());
        }
    }
}
