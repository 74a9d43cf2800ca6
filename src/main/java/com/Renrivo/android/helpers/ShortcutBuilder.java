/*
 * Builds home-screen shortcuts through the launcher's INSTALL_SHORTCUT broadcast, either for the
 * app itself or for one tab that the shortcut reopens. createShortcut renders the tab's icon
 * bitmap on a background task. Then, on the main thread, it either hands that bitmap straight to
 * createShortcutIntent or, when an image URL is given, loads the URL with Picasso and uses the
 * scaled download instead. The static target field and the pendingTargets set are shared by every
 * call and hold each Picasso target until its load succeeds or fails. Icon bitmaps are composed by
 * drawing a font glyph into its own bitmap and layering it with a colored shape and an app image
 * on a canvas of shortcut size.
 */
package com.Renrivo.android.helpers;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextPaint;
import android.widget.Toast;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class ShortcutBuilder {

    /**
     * Reassigned on every URL load, so it only refers to the latest target; pendingTargets holds
     * the others until their callbacks run.
     */
    private static Target target;

    /**
     * Entries are added in onPostExecute and removed in the Picasso callbacks, which Picasso
     * delivers on the main thread, so this unsynchronized HashSet is only touched from that
     * thread.
     */
    private static final Set<Target> pendingTargets = new HashSet<>();

    /**
     * Passes no tab and _onlyApp true, so no tab icon is rendered and the shortcut gets the app
     * name and the launcher icon resource.
     */
    public static void createAppShortcut() {
        createShortcut(null, null, true);
    }

    /**
     * A null tab makes this call do nothing, because the three-argument overload needs a tab
     * unless _onlyApp is set.
     */
    public static void createShortcut(final Tab _tab) {
        createShortcut(_tab, null);
    }

    public static void createShortcut(final Tab _tab, final String _imageURL) {
        createShortcut(_tab, _imageURL, false);
    }

    /**
     * With a null tab and _onlyApp false nothing happens at all. Otherwise rendering runs in
     * doInBackground to keep bitmap work off the main thread, and the broadcast goes out from
     * onPostExecute. A non-null _imageURL replaces the rendered icon with the download, and if
     * that download fails no shortcut is created.
     */
    public static void createShortcut(final Tab _tab, final String _imageURL, final boolean _onlyApp) {

        if (_tab != null || _onlyApp) {

            TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap icon;
                    // The app-only shortcut needs no bitmap, because createShortcutIntent uses an
                    // icon resource for it, so null is returned.
                    if (!_onlyApp) {
                        // On an exception createTappBitmapReverse falls back to the decoded 96x96
                        // app drawable instead of a blank bitmap.
                        icon = createTappBitmapReverse(_tab.getIcon());
                    } else {
                        icon = null;
                    }

                    return icon;
                }

                @Override
                protected void onPostExecute(Bitmap icon) {

                    // When a URL is given, the bitmap from doInBackground is not used. Even for an
                    // app-only shortcut the download is awaited, although createShortcutIntent
                    // then ignores the icon.
                    if (_imageURL != null) {
                        try {
                            // Stored in a static set so that every target is still referenced
                            // while Picasso loads; Picasso holds its targets weakly, so a local
                            // target could be collected and the callback lost.
                            target = new Target() {
                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    // A failed load only releases the target: no shortcut is made
                                    // and there is no fallback to the rendered icon.
                                    pendingTargets.remove(this);
                                }

                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                    pendingTargets.remove(this);

                                    // Scaled to the shortcut dimension resources regardless of the
                                    // source aspect ratio; filtering is off, so pixels are picked
                                    // without smoothing.
                                    Bitmap icon = Bitmap.createScaledBitmap(
                                            bitmap,
                                            SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.shortcut_height),
                                            SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.shortcut_width),
                                            false
                                    );

                                    createShortcutIntent(icon, _tab, _onlyApp);
                                }
                            };

                            // Added before into() so the target is already held when the request
                            // starts; if Picasso answers synchronously from its cache, the remove
                            // in the callback still finds it.
                            pendingTargets.add(target);
                            Picasso.with(SlitteApp.getAppContext()).load(_imageURL).into(target);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        createShortcutIntent(icon, _tab, _onlyApp);
                    }
                }
            });
        }
    }

    /**
     * The install broadcast is sent only when there is an icon or the shortcut is app-only, so a
     * null tab icon quietly yields no shortcut.
     */
    private static void createShortcutIntent(Bitmap _icon, final Tab _tab, boolean _onlyApp) {
        if (_icon != null || _onlyApp) {
            // Every shortcut launches the splash screen activity; CLEAR_TOP removes activities
            // above an existing instance of it.
            Intent shortcutIntent = new Intent(SlitteApp.getAppContext(), SlitteSplashScreenActivity.class);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (!_onlyApp) {
                // Only tab shortcuts carry the tab ID, under the PREF_LAST_SELECTED_TAPP key; the
                // app shortcut opens with no extra.
                shortcutIntent.putExtra("PREF_LAST_SELECTED_TAPP", _tab.getTappID());
            }

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            if (_onlyApp) {
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, SlitteApp.getAppContext().getResources().getString(R.string.location_name));
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(SlitteApp.getAppContext(), R.drawable.icon_96x96));
            } else {
                String tappText = _tab.getText();

                // Drops a single trailing asterisk from the label, so "News*" becomes "News",
                // while "A**" becomes "A*".
                if (tappText != null && tappText.endsWith("*")) {
                    tappText = tappText.substring(0, tappText.length() - 1);
                }

                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, tappText);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, _icon);
            }

            // The launcher takes the name, icon and target intent from the extras set above.
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            SlitteApp.getAppContext().sendBroadcast(addIntent);

            // The confirmation toast appears only for tab shortcuts, and is skipped when the
            // manufacturer string contains either of the two vendor names checked here; it shows
            // the raw tab text, asterisk included.
            if (!_onlyApp && !(Build.MANUFACTURER.toLowerCase().contains("samsung")) && !(Build.MANUFACTURER.toLowerCase().contains("sony"))) {
                Toast.makeText(SlitteApp.getAppContext(), String.format(SlitteApp.getAppContext().getString(R.string.ToastCreateShortcut), _tab.getText()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Composes a white glyph on an oval in the scheme color, over the app icon, in a bitmap of
     * shortcut size. Exceptions are only printed, so a partly drawn or blank bitmap is returned,
     * or null if creating it failed.
     */
    private static Bitmap generateTappBitmap(final String _tabIconName) {

        Bitmap retval = null;

        try {

            Resources res = SlitteApp.getAppContext().getResources();

            retval = Bitmap.createBitmap(
                    res.getDimensionPixelSize(R.dimen.shortcut_height),
                    res.getDimensionPixelSize(R.dimen.shortcut_width),
                    Bitmap.Config.ARGB_8888
            );

            Bitmap appIcon = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(res, R.drawable.icon_96x96),
                    res.getDimensionPixelSize(R.dimen.app_icon_height),
                    res.getDimensionPixelSize(R.dimen.app_icon_width),
                    false
            );

            // The tab's icon name is mapped to a font glyph; the draw override below reads both
            // the glyph's character and its font from this value.
            final Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(_tabIconName);

            IconDrawable id = new IconDrawable(SlitteApp.getAppContext(), iconValue) {
                @Override
                public void draw(Canvas canvas) {


                    TextPaint paint = new TextPaint();

                    paint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));

                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setUnderlineText(false);
                    paint.setColor(Color.WHITE);
                    paint.setAntiAlias(true);
                    // The text size equals the bounds height, so the glyph fills the bounds set by
                    // sizeRes.
                    paint.setTextSize(getBounds().height());

                    Rect textBounds = new Rect();

                    String textValue = String.valueOf(iconValue.character());

                    paint.getTextBounds(textValue, 0, 1, textBounds);

                    // Centers the glyph's ink box vertically: with bounds height 40, text height
                    // 30 and bottom 2, the baseline is (40-30)/2 + 30 - 2 = 33.
                    float textBottom = (getBounds().height() - textBounds.height()) / 2f + textBounds.height() - textBounds.bottom;

                    canvas.drawText(textValue, getBounds().width() / 2f, textBottom, paint);

                }
            }.sizeRes(R.dimen.tapp_font_awesome_size);

            // SRC_ATOP with white recolors every non-transparent pixel of the bitmap it is applied
            // to, while keeping that pixel's alpha.
            ColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            Drawable d = id.getCurrent();

            Bitmap tappIcon = Bitmap.createBitmap(
                    res.getDimensionPixelSize(R.dimen.tapp_icon_width),
                    res.getDimensionPixelSize(R.dimen.tapp_icon_height),
                    Bitmap.Config.ARGB_8888
            );

            // The glyph is first drawn into a bitmap of its own so the color filter can be applied
            // to it as a whole when it is composited.
            Canvas c1 = new Canvas(tappIcon);
            d.draw(c1);

            Canvas c = new Canvas(retval);

            // The draw order sets the layering: app icon first, then the oval, then the glyph on
            // top.
            c.drawBitmap(appIcon, 0, 0, null);

            Paint p1 = new Paint();
            p1.setColor(ColorManager.getINSTANCE().getColor(1f));

            Rect rect = new Rect(
                    res.getDimensionPixelSize(R.dimen.container_top),
                    res.getDimensionPixelSize(R.dimen.container_left),
                    res.getDimensionPixelSize(R.dimen.container_right),
                    res.getDimensionPixelSize(R.dimen.container_bottom)
            );


            RectF rectF = new RectF(rect);
            p1.setAntiAlias(true);
            c.drawOval(rectF, p1);

            Paint p = new Paint();
            p.setColorFilter(filter);

            c.drawBitmap(
                    tappIcon,
                    res.getDimensionPixelSize(R.dimen.tapp_icon_position_left),
                    res.getDimensionPixelSize(R.dimen.tapp_icon_position_top),
                    p
            );

            // Only the intermediate bitmaps are recycled; retval is returned and must stay usable.
            appIcon.recycle();
            tappIcon.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retval;
    }

    /**
     * The glyph is drawn in the scheme color on a tinted square at the top left, and an app image
     * tinted white sits on an oval in the full scheme color. On any exception the partial drawing
     * is replaced by the decoded 96x96 app icon.
     */
    private static Bitmap createTappBitmapReverse(final String _tabIconName) {

        Bitmap retval = null;

        try {

            Resources res = SlitteApp.getAppContext().getResources();

            retval = Bitmap.createBitmap(
                    res.getDimensionPixelSize(R.dimen.shortcut_height),
                    res.getDimensionPixelSize(R.dimen.shortcut_width),
                    Bitmap.Config.ARGB_8888
            );

            // The integer resource icontransparence picks the drawable: 1 selects R.drawable.push,
            // any other value the other push drawable.
            Bitmap appIcon = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(res, (SlitteApp.getAppContext().getResources().getInteger(R.integer.icontransparence) == 1 ? R.drawable.push : R.drawable.push_chayns)),
                    res.getDimensionPixelSize(R.dimen.app_icon_height_reverse),
                    res.getDimensionPixelSize(R.dimen.app_icon_width_reverse),
                    false
            );

            final Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(_tabIconName);

            IconDrawable id = new IconDrawable(SlitteApp.getAppContext(), iconValue) {
                @Override
                public void draw(Canvas canvas) {

                    TextPaint paint = new TextPaint();

                    paint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));

                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setUnderlineText(false);
                    paint.setColor(ColorManager.getINSTANCE().getColor(1f));
                    paint.setAntiAlias(true);
                    // Three quarters of the bounds height leaves a margin around the glyph inside
                    // the drawable.
                    paint.setTextSize(getBounds().height() * 0.75f);

                    Rect textBounds = new Rect();

                    String textValue = String.valueOf(iconValue.character());

                    paint.getTextBounds(textValue, 0, 1, textBounds);

                    if (textBounds.bottom != 0) {
                        // With a real bottom value, the same ink-box centering as in
                        // generateTappBitmap is used.
                        float y = (getBounds().height() - textBounds.height()) / 2f + textBounds.height() - textBounds.bottom;

                        canvas.drawText(textValue, getBounds().width() / 2f, y, paint);
                    } else {
                        //This is a workaround, because the bottom value of textBounds is not set in some situations
                        int y = (canvas.getHeight() + textBounds.height()) / 2;

                        // Uses the canvas size instead of the bounds: for canvas height 60 and
                        // text height 30 the baseline is (60+30)/2 = 45.
                        canvas.drawText(textValue, canvas.getWidth() / 2, y, paint);
                    }
                }
            }.sizeRes(R.dimen.tapp_font_awesome_size_reverse);

            // The white filter is applied to the app image below, not to the glyph, so the glyph
            // keeps its scheme color.
            ColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            Drawable d = id.getCurrent();

            Bitmap tappIcon = Bitmap.createBitmap(
                    res.getDimensionPixelSize(R.dimen.tapp_icon_width_reverse),
                    res.getDimensionPixelSize(R.dimen.tapp_icon_height_reverse),
                    Bitmap.Config.ARGB_8888
            );

            Canvas c1 = new Canvas(tappIcon);
            d.draw(c1);

            Canvas c = new Canvas(retval);

            Paint p1 = new Paint();
            // A second scheme color, requested with 0.28 instead of 1, fills the square behind the
            // glyph.
            p1.setColor(ColorManager.getINSTANCE().getColor(0.28f));

            Rect iconRect = new Rect(
                    0,
                    0,
                    res.getDimensionPixelSize(R.dimen.tapp_icon_height_reverse2),
                    res.getDimensionPixelSize(R.dimen.tapp_icon_width_reverse2)
            );

            c.drawRect(iconRect, p1);

            // The glyph bitmap is offset by dummy_margin on both axes inside the square.
            c.drawBitmap(
                    tappIcon,
                    res.getDimensionPixelSize(R.dimen.dummy_margin),
                    res.getDimensionPixelSize(R.dimen.dummy_margin),
                    null
            );

            Rect rect = new Rect(
                    res.getDimensionPixelSize(R.dimen.container_top),
                    res.getDimensionPixelSize(R.dimen.container_left),
                    res.getDimensionPixelSize(R.dimen.container_right),
                    res.getDimensionPixelSize(R.dimen.container_bottom)
            );

            RectF rectF = new RectF(rect);
            Paint p2 = new Paint();
            p2.setColor(ColorManager.getINSTANCE().getColor(1f));

            p2.setAntiAlias(true);
            // The oval is drawn after the glyph, so it covers the glyph where they overlap; the
            // app image is then drawn on top of the oval.
            c.drawOval(rectF, p2);

            Paint p = new Paint();
            p.setColorFilter(filter);

            c.drawBitmap(
                    appIcon,
                    res.getDimensionPixelSize(R.dimen.tapp_icon_position_left),
                    res.getDimensionPixelSize(R.dimen.tapp_icon_position_top),
                    p
            );

            appIcon.recycle();
            tappIcon.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            // Discards any partial drawing. If decoding also yields null, the caller gets null,
            // and without an image URL no shortcut is created.
            retval = BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), R.drawable.icon_96x96);
        }

        return retval;
    }
}
