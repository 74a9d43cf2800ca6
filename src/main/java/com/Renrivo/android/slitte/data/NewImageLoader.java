/*
 * Loads remote images into ImageViews through one Picasso instance, created lazily with the
 * application context and shared by every call. Each load method first clears the target view, so
 * a recycled view does not show its previous image while the new one arrives, and then derives the
 * URL. News images get a width suffix chosen from the image's layout position. Album thumbnails
 * and plain URLs pass through StaticMethods.convertURL, and plain URLs may also get a size suffix.
 * The loadImage overloads all funnel into the five-argument version.
 */
package com.Renrivo.android.slitte.data;

import android.text.TextUtils;
import android.widget.ImageView;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class NewImageLoader {

    /**
     * Created on the first getINSTANCE call and kept in this static field for the life of the
     * process.
     */
    private static NewImageLoader INSTANCE;

    private Picasso m_picasso;

    private NewImageLoader() {
        m_picasso = new Picasso.Builder(SlitteApp.getAppContext()).build();
    }

    public static NewImageLoader getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new NewImageLoader();
        }
        return INSTANCE;
    }

    public void loadNewsImage(final RssNews _news, final ImageView _imageView) {
        String strUrl = null;

        if (_imageView != null)
            _imageView.setImageBitmap(null);

        if (_news != null) {
            // Only the first entry of the news item's image list is used; an empty or missing
            // list, or an empty URL, loads nothing after the view is cleared.
            if ((_news.getImageUrls() != null) && (_news.getImageUrls().size() > 0)) {
                strUrl = _news.getImageUrls().get(0).getURL();
            }

            if ((strUrl != null) && (strUrl.length() != 0)) {
                int width = _news.getImageUrls().get(0).getWidth();
                if ((_news.getImageUrls().get(0).getWidth() != 0)
                        && (_news.getImageUrls().get(0).getHeight() != 0)) {

                    // getImagePosition is used as an index into the enum's values, so it must lie
                    // within that range; a position not listed below keeps the image's stored
                    // width.
                    RssNews.eImagePosition position = RssNews.eImagePosition
                            .values()[_news.getImagePosition()];

                    switch (position) {
                        case TOP:
                            width = 480;
                            break;
                        case BOTTOM:
                            width = 480;
                            break;
                        case LEFT:
                            width = 200;
                            break;
                        case RIGHT:
                            width = 200;
                            break;
                    }

                }
                else{
                    // When either stored dimension is 0 the width falls back to 480.
                    width = 480;
                }

                if (strUrl != null) {
                    // The width goes before the last dot, e.g. photo.jpg at position LEFT becomes
                    // photo_w200.jpg; a URL without a dot is loaded unchanged.
                    int breakIt = strUrl.lastIndexOf(".");
                    if (breakIt != -1) {
                        strUrl = strUrl.substring(0, breakIt) + "_w" + width
                                + strUrl.substring(breakIt, strUrl.length());
                    }
                }

                m_picasso.load(strUrl)
                        .into(_imageView);
            }
        }
    }

    public void loadNewsAlbum(Album _album, ImageView _imageView) {

        if (_imageView != null)
            _imageView.setImageBitmap(null);

        if (_album != null) {
            String strImageURL = _album.getThumbnail();
            if ((strImageURL != null) && !TextUtils.isEmpty(strImageURL)) {
                strImageURL = StaticMethods.convertURL(strImageURL);
                m_picasso.load(strImageURL).into(_imageView);
            } else {
                _imageView.setImageBitmap(null);
            }
        }
    }

    public void loadImage(final String _imageURL, final ImageView _imageView) {
        // The defaults are no callback, Picasso's fade-in enabled and width 0, which adds no size
        // suffix.
        loadImage(_imageURL, _imageView, null, false);
    }

    public void loadImage(final String _imageURL, final ImageView _imageView, int width) {
        loadImage(_imageURL, _imageView, null, false, width);
    }

    public void loadImage(final String _imageURL, final ImageView _imageView, final ICallback _callback) {
        loadImage(_imageURL, _imageView, _callback, false);
    }

    public void loadImage(String _imageURL, final ImageView _imageView, final ICallback _callback, boolean _nofade) {
        loadImage(_imageURL, _imageView, _callback, _nofade, 0);
    }

    public void loadImage(String _imageURL, final ImageView _imageView, final ICallback _callback, boolean _nofade, int width) {

        if (_imageView != null)
            _imageView.setImageBitmap(null);

        // A null or whitespace-only URL stops here, leaving the view cleared.
        if ((_imageURL == null) || (_imageURL.trim().length() <= 0))
            return;

        // A positive width inserts _s plus the width before the last dot, e.g. cover.png with 300
        // becomes cover_s300.png, and convertURL then runs on that result.
        if (width > 0) {
            int breakIt = _imageURL.lastIndexOf(".");
            if (breakIt != -1) {
                _imageURL = _imageURL.substring(0, breakIt) + "_s" + width
                        + _imageURL.substring(breakIt, _imageURL.length());
            }
        }
        _imageURL = StaticMethods.convertURL(_imageURL);
        if (_nofade) {
            // noFade shows the image at once instead of Picasso's fade-in; the callback runs only
            // on success, and load errors are ignored.
            m_picasso.load(_imageURL).noFade().into(_imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (_callback != null)
                        _callback.callback();
                }

                @Override
                public void onError() {

                }
            });
        } else {
            m_picasso.load(_imageURL).into(_imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (_callback != null)
                        _callback.callback();
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    public void loadIntoTarget(String _url, Target _target) {
        // The URL goes to Picasso as given, without convertURL or a size suffix, and the Target
        // receives the loaded bitmap instead of a view.
        m_picasso.load(_url).into(_target);
    }

}
