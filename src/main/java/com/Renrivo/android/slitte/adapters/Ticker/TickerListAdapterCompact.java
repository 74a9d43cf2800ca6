/*
 * Shows ticker news items as compact list cards and handles deleting an entry from the list.
 * getItemViewType sorts each item into one of two variants, a card with a picture or a text-only
 * card, and getView inflates or recycles a row and fills in the matching holder. The holder is
 * kept as the row's tag so a recycled row skips the findViewById lookups. A delete icon is shown
 * only when the group check at construction allows it. Tapping it opens a confirmation dialog,
 * runs the delete in the background, and then either removes the item on the UI thread or shows a
 * failure dialog.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.List;

/**
 * {@link ArrayAdapter} implementation for displaying the news in a list. 
 */
public class TickerListAdapterCompact extends ArrayAdapter<RssNews> implements View.OnClickListener{
	
	/**
	 * {@link LayoutInflater} to get the needed layout for the list item.
	 */
	private LayoutInflater m_inflater = null;
	
	/**
	 * Whether the date of an entry is displayed.
	 */
	private boolean m_bShowRSSDate = true;
	
	/**
	 * The Activity the adapter was built with. Both the confirmation dialogs and the runOnUiThread
	 * callbacks after a background delete use it, so the constructor's context must be an Activity
	 * or the cast fails.
	 */
	private Activity m_Activity = null;
	
	/**
	 * Set once at construction from SlitteApp.isInUACGroup(1, true) and read on every bind to
	 * decide whether a row's delete icon is shown and wired.
	 */
	private boolean m_bShowDeleteIcon = false;
	
	/**
	 * @see ArrayAdapter
	 * @param _context the activity the list is shown in
	 * @param _alAllNews all {@link RssNews} to display
	 */
	public TickerListAdapterCompact(Context _context, List<RssNews> _alAllNews){
		// The int argument is a view id, not a layout, but getView is overridden, so ArrayAdapter
		// never inflates anything from it.
		super(_context,R.id.tvTickerCardDate,_alAllNews);
		Logger.enter();

		m_inflater = LayoutInflater.from(getContext());
		m_Activity = (Activity)_context;
		m_bShowDeleteIcon = SlitteApp.isInUACGroup(1, true);
	}
	
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int _iPosition, View _vConvertView, ViewGroup _vgParent) {
		Logger.enter();
		
		// Because getViewTypeCount returns 2, ListView only hands back a convertView built for the
		// same type, so the tag cast in the else branch matches the holder class created here.
		int type = getItemViewType(_iPosition);
		RssNews currentNews = getItem(_iPosition);
		ViewHolderCompact holderCompact = null;
		ViewHolderShort holderShort = null;
		switch (type){
		case 0: 	// Compact Image Entry
			if(_vConvertView == null){
				// Both variants inflate the same card layout but look up different inner
				// containers: type 0 uses the Default block with a picture, type 1 the Short block
				// without one.
				_vConvertView = m_inflater.inflate(R.layout.item_ticker_card_compact, _vgParent,false);
				
				RelativeLayout rlLayout = (RelativeLayout) _vConvertView.findViewById(R.id.rlTickerCardCompactDefault);
				TextView tvTitle = (TextView) _vConvertView.findViewById(R.id.tvTickerCardCompactDefaultTitle);
				TextView tvDate = (TextView) _vConvertView.findViewById(R.id.tvTickerCardCompactDefaultDate);
				ImageView ivPicture = (ImageView) _vConvertView.findViewById(R.id.ivTickerCardCompactDefaultPicture);
				ImageView ivDeleteEntry = (ImageView) _vConvertView.findViewById(R.id.ivTickerCardDeleteIcon);
				
				// Background colours are set only at inflation, because a recycled row keeps them.
				_vConvertView.findViewById(R.id.rlTickerCardCompact).setBackgroundColor(ColorManager.getINSTANCE().getEntryBackground());
				_vConvertView.findViewById(R.id.rlEntryOuterContainer).setBackgroundColor(ColorManager.getINSTANCE().getEntryLine());
				
				holderCompact = new ViewHolderCompact(rlLayout, tvTitle, tvDate, ivPicture, ivDeleteEntry);
				holderCompact.rlContainer.setVisibility(View.VISIBLE);
				holderCompact.tvTitle.setText(currentNews.getCaption());
				holderCompact.tvTitle.setTextColor(ColorManager.getINSTANCE().getTitle());
				holderCompact.tvDate.setTextColor(ColorManager.getINSTANCE().getBodyText());
				
				holderCompact.tvDate.setText(currentNews.getFormatedTime());
				
				_vConvertView.setTag(holderCompact);
			}else{
				holderCompact = (ViewHolderCompact)_vConvertView.getTag();
			}
			
			// Binding repeats on every call because a recycled row still shows the previous item's
			// caption, date and visibility.
			holderCompact.rlContainer.setVisibility(View.VISIBLE);
			holderCompact.tvTitle.setText(currentNews.getCaption());
			
			if(m_bShowRSSDate){
				holderCompact.tvDate.setText(currentNews.getFormatedTime());
				holderCompact.tvDate.setVisibility(View.VISIBLE);
			} else {
				// The date is hidden here and shown again above once the flag returns to true.
				holderCompact.tvDate.setVisibility(View.GONE);
			}
			
			NewImageLoader.getINSTANCE().loadNewsImage(currentNews, holderCompact.ivPicture);
			
			// The icon's tag holds the current item, which is how onClick learns which entry to
			// delete.
			if(m_bShowDeleteIcon){
				holderCompact.ivDeleteEntry.setOnClickListener(this);
				holderCompact.ivDeleteEntry.setTag(currentNews);
				holderCompact.ivDeleteEntry.setVisibility(View.VISIBLE);
			} else {
				holderCompact.ivDeleteEntry.setVisibility(View.GONE);
			}
			
			break;
		case 1: // Compact without-Image Entry
			if(_vConvertView == null){
				_vConvertView = m_inflater.inflate(R.layout.item_ticker_card_compact, _vgParent,false);
				
				RelativeLayout rlLayout = (RelativeLayout) _vConvertView.findViewById(R.id.rlTickerCardCompactShort);
				TextView tvTitle = (TextView) _vConvertView.findViewById(R.id.tvTickerCardCompactShortTitle);
				TextView tvDate = (TextView) _vConvertView.findViewById(R.id.tvTickerCardCompactShortDate);
				ImageView ivDeleteEntry = (ImageView) _vConvertView.findViewById(R.id.ivTickerCardDeleteIcon);
				
				_vConvertView.findViewById(R.id.rlTickerCardCompact).setBackgroundColor(ColorManager.getINSTANCE().getEntryBackground());
				_vConvertView.findViewById(R.id.rlEntryOuterContainer).setBackgroundColor(ColorManager.getINSTANCE().getEntryLine());
				
				holderShort = new ViewHolderShort(rlLayout, tvTitle, tvDate, ivDeleteEntry);
				holderShort.rlContainer.setVisibility(View.VISIBLE);
				holderShort.tvTitle.setText(currentNews.getCaption());
				holderShort.tvDate.setText(currentNews.getFormatedTime());
				holderShort.tvTitle.setTextColor(ColorManager.getINSTANCE().getTitle());
				holderShort.tvDate.setTextColor(ColorManager.getINSTANCE().getBodyText());
				
				_vConvertView.setTag(holderShort);
			}else{
				holderShort = (ViewHolderShort)_vConvertView.getTag();
			}

			holderShort.rlContainer.setVisibility(View.VISIBLE);
			holderShort.tvTitle.setText(currentNews.getCaption());
			if(m_bShowRSSDate){
				holderShort.tvDate.setText(currentNews.getFormatedTime());
				holderShort.tvDate.setVisibility(View.VISIBLE);
			} else {
				holderShort.tvDate.setVisibility(View.GONE);
			}
			
			if(m_bShowDeleteIcon){
				holderShort.ivDeleteEntry.setOnClickListener(this);
				holderShort.ivDeleteEntry.setTag(currentNews);
				holderShort.ivDeleteEntry.setVisibility(View.VISIBLE);
			} else {
				holderShort.ivDeleteEntry.setVisibility(View.GONE);
			}
			
			break;
		}
		
		// Runs the entry animation once per item. The flag is stored on the RssNews itself, so
		// scrolling back or recycling the row does not replay it. Below Honeycomb nothing animates
		// and the flag stays false.
		if(!currentNews.isHasAnimated() && Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.ticker_list_item_anim_new);
			_vConvertView.startAnimation(anim);
			currentNews.setHasAnimated(true);
		}
		
		return _vConvertView;
	}

	/**
	 * Set method for the variables {@link #m_bShowRSSDate}, defines whether the RSS date will be displayed or not.
	 * @param _value
	 */
	public void setShowRSSDate(boolean _value){
		// Rows already on screen keep their current date visibility until getView binds them
		// again.
		m_bShowRSSDate = _value;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int _position) {
		// An item needs at least one image URL and API 11 or higher to get the picture card. For
		// example, an item with two image URLs on API 10 gets type 1, the text-only card.
		RssNews currentNews = getItem(_position);
		if(currentNews.getImageUrls() != null && currentNews.getImageUrls().size() > 0
				&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			return 0;
		} else {
			return 1;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// This count must cover every value getItemViewType can return, 0 and 1, or ListView
		// recycling breaks.
		return 2;
	}

	@Override
	public void onClick(View _view) {
		// The tag is set to the item in getView. The guarded cast leaves rssNews null for any
		// other tag, and then no dialog is shown.
		RssNews rssNews = null;
		try{
			rssNews = (RssNews) _view.getTag();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		final RssNews finalNews = rssNews;

		if(finalNews != null) {
			// The id is read before the dialog so the background task only needs this long, while
			// the item reference is kept for removal later.
			final long newsID = finalNews.getId();
			DialogManager.show(m_Activity, SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_title), SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_text), SlitteApp.getAppContext().getString(R.string.yes), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The delete request goes through TaskExecutor.executeAsynchronous rather than
					// running on the click's UI thread.
					TaskExecutor.executeAsynchronous(new Runnable() {

						@Override
						public void run() {
							SlitteDataConnector connector = new SlitteDataConnector();
							boolean success = connector.deleteTickerEntry(newsID);
							if (!success) {
								// Both outcomes are posted back with runOnUiThread because dialogs
								// and adapter changes belong on the main thread.
								m_Activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogManager.showOkDialog(m_Activity,
												SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_failure_text), null, false);
									}
								});
							} else {
								m_Activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The item leaves the list only after the connector
										// reports success; on failure the row stays and only the
										// message dialog appears.
										TickerListAdapterCompact.this.remove(finalNews);
										TickerListAdapterCompact.this.notifyDataSetChanged();
									}
								});
							}
						}
					});
				}
			}, SlitteApp.getAppContext().getString(R.string.no), null, true);
		}
	}

	/**
	 * Caches the views of the picture card; all fields are final because a holder is built once
	 * per inflated row.
	 */
	protected static class ViewHolderCompact{
		
		public final RelativeLayout rlContainer;
		public final TextView tvTitle;
		public final TextView tvDate;
		public final ImageView ivPicture;
		public final ImageView ivDeleteEntry;
		
		public ViewHolderCompact(RelativeLayout _rlLayout, TextView _tvTitle, TextView _tvDate, ImageView _ivPicture, ImageView _ivDeleteEntry){
			rlContainer = _rlLayout;
			tvTitle		= _tvTitle;
			tvDate		= _tvDate;
			ivPicture	= _ivPicture;
			ivDeleteEntry = _ivDeleteEntry;
		}
	}
	
	/**
	 * Same as ViewHolderCompact but without the picture view, for the text-only card.
	 */
	protected static class ViewHolderShort{
		
		public final RelativeLayout rlContainer;
		public final TextView tvTitle;
		public final TextView tvDate;
		public final ImageView ivDeleteEntry;
		
		public ViewHolderShort(RelativeLayout _rlLayout, TextView _tvTitle, TextView _tvDate, ImageView _ivDeleteEntry){
			rlContainer = _rlLayout;
			tvTitle		= _tvTitle;
			tvDate		= _tvDate;
			ivDeleteEntry = _ivDeleteEntry;
		}
	}
	
}
