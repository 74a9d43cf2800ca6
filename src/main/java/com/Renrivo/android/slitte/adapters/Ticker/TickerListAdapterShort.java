/*
 * Backs a list of short ticker news cards. getView inflates or reuses a row, fills its title, date
 * and icon from the RssNews at that position, and plays an entry animation the first time each
 * item is bound. The adapter also listens for clicks on each row's delete icon: the clicked
 * RssNews travels as the icon's tag into onClick. onClick asks for confirmation, deletes the entry
 * on a background task, then on the UI thread either removes the item or shows a failure dialog.
 * One flag fixed at construction decides whether the delete icon shows, and a settable flag
 * decides whether the date shows.
 */
package com.Renrivo.android.slitte.adapters.Ticker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.List;

public class TickerListAdapterShort extends ArrayAdapter<RssNews>
    implements View.OnClickListener
{
    /**
     * Caches the four child views of an inflated row so findViewById runs only once per row; it is
     * stored as the row's tag and read back when the row is recycled.
     */
    protected static class ViewHolder
    {
        public final TextView tvTitle;
        public final TextView tvDate;
        public final ImageView ivIcon;
        public final ImageView ivDeleteEntry;

        public ViewHolder(final TextView tvTitle, final TextView tvDate, final ImageView ivIcon ,final ImageView ivDeleteEntry)
        {
            this.tvTitle = tvTitle;
            this.tvDate = tvDate;
            this.ivIcon = ivIcon;
            this.ivDeleteEntry = ivDeleteEntry;
        }
    }

    /**
     * Read on every getView call, so a change through setShowRSSDate affects rows bound
     * afterwards, not rows already on screen.
     */
    private boolean m_bShowRSSDate = true;

    private Activity m_Activity = null;
    /**
     * Computed once in the constructor from SlitteApp.isInUACGroup(1, true) and not re-evaluated
     * for the adapter's lifetime.
     */
    private boolean m_bShowDeleteIcon = false;

    public TickerListAdapterShort(final Context _context,
                                  final List<RssNews> _lsNews)
    {
        super(_context, R.id.tvTickerCardDate, _lsNews);
        // The context must be an Activity or this cast throws ClassCastException; the activity
        // later hosts the dialogs and runs the delete results on its UI thread.
        m_Activity = (Activity) _context;
        Logger.enter();
        m_bShowDeleteIcon = SlitteApp.isInUACGroup(1, true);
    }

    @Override
    public View getView(int _iPosition, View _vConvertView, ViewGroup _vgParent) {
        Logger.enter();
        final RssNews rssEntity = getItem(_iPosition);
        ViewHolder viewHolder = null;

        if (_vConvertView == null) {
            _vConvertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_ticker_card_short, _vgParent, false);

            final TextView tvTitle = (TextView)_vConvertView.findViewById(R.id.tvTickerCardShortTitle);
            final TextView tvDate = (TextView)_vConvertView.findViewById(R.id.tvTickerCardShortDate);
            final ImageView ivIcon = (ImageView)_vConvertView.findViewById(R.id.ivTickerCardShortIcon);
            final ImageView ivDeleteEntry=(ImageView) _vConvertView.findViewById(R.id.ivTickerCardShortDeleteIcon);

            View rlEntryContainer = _vConvertView.findViewById(R.id.rlTickerCardShort);
            // Colors are applied only when a row is inflated, so a recycled row keeps the colors
            // ColorManager returned at that time.
            rlEntryContainer.setBackgroundColor(ColorManager.getINSTANCE().getEntryBackground());
            View rlEntryOuterContainer = _vConvertView.findViewById(R.id.rlEntryOuterContainer);
            rlEntryOuterContainer.setBackgroundColor(ColorManager.getINSTANCE().getEntryLine());
            ivDeleteEntry.setOnClickListener(this);
            ivDeleteEntry.setTag(rssEntity);

            viewHolder = new ViewHolder(tvTitle, tvDate, ivIcon, ivDeleteEntry);

            viewHolder.tvTitle.setTextColor(ColorManager.getINSTANCE().getTitle());
            viewHolder.tvDate.setTextColor(ColorManager.getINSTANCE().getBodyText());


            _vConvertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)_vConvertView.getTag();
        }
        if(m_bShowDeleteIcon)
        {
            // The tag is reset on every bind because a recycled row's icon still carries the item
            // it showed before; without this, onClick would delete the wrong entry.
            viewHolder.ivDeleteEntry.setOnClickListener(this);
            viewHolder.ivDeleteEntry.setTag(rssEntity);
            viewHolder.ivDeleteEntry.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.ivDeleteEntry.setVisibility(View.GONE);
        }

        viewHolder.tvTitle.setText(rssEntity.getCaption());

        // When the date is shown, visibility is set back to VISIBLE, so a row hidden earlier
        // while the flag was false shows its date again after reuse.
        if (m_bShowRSSDate)
        {
            viewHolder.tvDate.setText(rssEntity.getFormatedTime());
            viewHolder.tvDate.setVisibility(View.VISIBLE);
            viewHolder.ivIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.tvDate.setVisibility(View.GONE);
            viewHolder.ivIcon.setVisibility(View.GONE);
        }

        // The flag lives on the item, not the row, so each news item animates once even when its
        // row is recycled or rebound; below API level 11 no animation runs and the flag stays
        // unset.
        if (!rssEntity.isHasAnimated() && Build.VERSION.SDK_INT >= 11)
        {
            Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.ticker_list_item_anim_new);
            _vConvertView.startAnimation(anim1);
            rssEntity.setHasAnimated(true);
        }
        return _vConvertView;
    }

    public void setShowRSSDate(boolean _value)
    {
        m_bShowRSSDate = _value;
    }

    @Override
    public void onClick(View _view) {
        // A tag that is not an RssNews makes the cast throw; the exception is printed, tmpNews
        // stays null and the click does nothing.
        RssNews tmpNews = null;
        try {
            Object objTag = _view.getTag();
            tmpNews = (RssNews) objTag;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copied into a final local so the nested listener and runnables can capture it.
        final RssNews finalNews = tmpNews;

        if (finalNews != null) {
            final long newsID = finalNews.getId();

            DialogManager.show(m_Activity, SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_title),
                    SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_text),
                    SlitteApp.getAppContext().getString(R.string.yes),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The delete call runs off the UI thread; both outcomes hop back with
                            // runOnUiThread because dialogs and adapter changes must happen on the
                            // main thread.
                            TaskExecutor.executeAsynchronous(new Runnable() {
                                @Override
                                public void run() {

                                    final boolean result = new SlitteDataConnector().deleteTickerEntry(newsID);
                                    if (!result) {
                                        //failed
                                        m_Activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogManager.showOkDialog(m_Activity , SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_failure_text), null, false);
                                            }
                                        });

                                    } else {
                                        //success
                                        m_Activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Removing the same RssNews instance that was tagged
                                                // on the icon drops it from the backing list, and
                                                // notifyDataSetChanged then redraws the rows.
                                                TickerListAdapterShort.this.remove(finalNews);
                                                TickerListAdapterShort.this.notifyDataSetChanged();
                                            }
                                        });

                                    }

                                }
                            });
                        }
                    }, SlitteApp.getAppContext().getString(R.string.no), null, true);
        }
    }
}
