/*
 * Shows ticker news items as full list cards whose layout follows each item's image position, plus
 * a placeholder layout, and handles deleting entries. getItemViewType maps the item's image
 * position to types 1 to 5 and placeholders to 6. getView inflates the matching layout once,
 * caches its views in a MainViewHolder tag, and rebinds text, date, image and delete icon on every
 * call. When an item has no caption, setFirstWordsStyle styles the opening words of the message as
 * a title. The delete icon flow is a confirmation dialog, a background connector call, and a
 * UI-thread removal or failure dialog.
 */
package com.Renrivo.android.slitte.adapters.Ticker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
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
public class TickerListAdapterDefault extends ArrayAdapter<RssNews> implements View.OnClickListener {

	/**
	 * Whether the date of an entry is displayed.
	 */
	private boolean m_bShowRSSDate = true;
	/**
	 * The initial true is always overwritten by both constructors. setShowDeleteIcon can change it
	 * later, taking effect on the next bind.
	 */
	private boolean m_bShowDeleteIcon = true;
	/**
	 * When false, setFirstWordsStyle only sets plain text with no title styling or truncation.
	 */
	private boolean m_firstWordStyleEnabled = true;

	private Activity m_Activity = null;
	
	/**
	 * Created from the adapter's context and used to inflate one of the six card layouts.
	 */
	public LayoutInflater m_inflater;
	
	/**
	 * @see ArrayAdapter
	 * @param _context the activity the list is shown in
	 * @param _alAllNews all {@link RssNews} to display
	 */
	public TickerListAdapterDefault(Context _context, List<RssNews> _alAllNews){
		super(_context,R.id.tvTickerCardDate,_alAllNews);
		m_Activity = (Activity)_context;
		m_inflater = LayoutInflater.from(getContext());
		m_bShowDeleteIcon = SlitteApp.isInUACGroup(1, true);
	}
	
	/**
	 * Same as the two-argument constructor but lets the caller turn the first-words title styling
	 * off.
	 */
	public TickerListAdapterDefault(Context _context, List<RssNews> _alAllNews, boolean _firstWordStyleEnabled){
		super(_context,R.id.tvTickerCardDate,_alAllNews);
		m_Activity = (Activity)_context;
		m_inflater = LayoutInflater.from(getContext());
		m_firstWordStyleEnabled = _firstWordStyleEnabled;
		m_bShowDeleteIcon = SlitteApp.isInUACGroup(1, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        RssNews currentNews = getItem(position);
        int type = getItemViewType(position);

		String date = currentNews.getFormatedTime();
		String message = currentNews.getMessage();
		String caption = currentNews.getCaption();
		MainViewHolder mainViewHolder;
		
		// Types 1 to 5 pick the layout for the image position. Every other value, including 6 for
		// placeholders and the base value 0, falls to the placeholder layout.
		if(convertView==null){
			switch(type){
				case 1: 	// Bottom
				convertView = m_inflater.inflate(R.layout.item_ticker_card_bottom, parent,false);
				break;
				case 2:	// Left
				convertView = m_inflater.inflate(R.layout.item_ticker_card_left, parent,false);
				break;
				case 3:	// None
				convertView = m_inflater.inflate(R.layout.item_ticker_card_none, parent,false);
				break;
				case 4:	// Right
				convertView = m_inflater.inflate(R.layout.item_ticker_card_right, parent,false);
				break;
				case 5:	// Top
				convertView = m_inflater.inflate(R.layout.item_ticker_card_top, parent,false);
				break;
				default: // Placeholder
				convertView = m_inflater.inflate(R.layout.item_ticker_card_placeholder, parent,false);
			}
			
			mainViewHolder = new MainViewHolder();
			// For a placeholder the holder gets no views, and all later binding is skipped for
			// placeholders, so its fields stay null.
			if(!currentNews.isPlaceholder()) {
				mainViewHolder.ivDeleteEntry = (ImageView)convertView.findViewById(R.id.ivTickerCardShortDeleteIcon);
				mainViewHolder.tvTickerCardDate = (TextView)convertView.findViewById(R.id.tvTickerCardDate);
				
				mainViewHolder.tvTickerCardMessage = (TextView)convertView.findViewById(R.id.tvTickerCardMessage);
				mainViewHolder.tvTickerCardTitle = (TextView)convertView.findViewById(R.id.tvTickerCardTitle);
				if(type != -5){
					mainViewHolder.ivTickerCardImage = (ImageView)convertView.findViewById(R.id.ivTickerCardImage);
				}
				
				// Text colours are applied once at inflation; recycled rows keep them.
				mainViewHolder.tvTickerCardDate.setTextColor(ColorManager.getINSTANCE().getBodyText());
				mainViewHolder.tvTickerCardMessage.setTextColor(ColorManager.getINSTANCE().getBodyText());
				mainViewHolder.tvTickerCardTitle.setTextColor(ColorManager.getINSTANCE().getTitle());
			}
			
			// Every layout, including the placeholder, must contain these two containers, because
			// the lookups run before the placeholder check matters.
			convertView.findViewById(R.id.rlTickerCardContent).setBackgroundColor(ColorManager.getINSTANCE().getEntryBackground());
			convertView.findViewById(R.id.rlEntryOuterContainer).setBackgroundColor(ColorManager.getINSTANCE().getEntryLine());
			convertView.setTag(mainViewHolder);
		}else{
			mainViewHolder = (MainViewHolder)convertView.getTag();
		}
		
		if(!currentNews.isPlaceholder()) {
			// Title and message are cleared first so a recycled row never shows the previous
			// item's text if the new message turns out empty.
			mainViewHolder.tvTickerCardTitle.setText("");
			mainViewHolder.tvTickerCardMessage.setText("");
			mainViewHolder.tvTickerCardDate.setText(date);

			// With a caption, the title view shows it and the message stays plain. Without one,
			// the title is hidden and the message's opening words take the title styling.
			if(!TextUtils.isEmpty(caption)) {
				mainViewHolder.tvTickerCardTitle.setVisibility(View.VISIBLE);
				mainViewHolder.tvTickerCardTitle.setText(caption);
				mainViewHolder.tvTickerCardTitle.setSelected(true);
				mainViewHolder.tvTickerCardMessage.setText(message);
			}else {
				mainViewHolder.tvTickerCardTitle.setVisibility(View.GONE);
				setFirstWordsStyle(mainViewHolder.tvTickerCardMessage, message);
			}
			
			mainViewHolder.tvTickerCardDate.setVisibility(m_bShowRSSDate ? View.VISIBLE : View.GONE);
	
			// Type 3 is the NONE image position, so there is no picture to load.
			if(type != 3) {
				NewImageLoader.getINSTANCE().loadNewsImage(currentNews, mainViewHolder.ivTickerCardImage);
			}
			
			// The null check covers layouts that have no delete icon view; its tag carries the
			// item for onClick.
			if(mainViewHolder.ivDeleteEntry != null && m_bShowDeleteIcon){
				mainViewHolder.ivDeleteEntry.setOnClickListener(this);
				mainViewHolder.ivDeleteEntry.setTag(currentNews);
				mainViewHolder.ivDeleteEntry.setVisibility(View.VISIBLE);
			} else if(mainViewHolder.ivDeleteEntry != null){
				mainViewHolder.ivDeleteEntry.setVisibility(View.GONE);
			}
		}
		
		// Plays the entry animation once per item, since the flag is kept on the RssNews and
		// survives row recycling; this needs API 11 or higher.
		if(!currentNews.isHasAnimated() && Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			Animation m_anim = AnimationUtils.loadAnimation(getContext(), R.anim.ticker_list_item_anim_new);
			convertView.startAnimation(m_anim);
			currentNews.setHasAnimated(true);
		}
		
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		// The count must exceed the largest type returned: 0 from the base class, 1 to 5 for image
		// positions, 6 for placeholders.
		return 7;
	}

	@Override
	public int getItemViewType(int position) {
		RssNews news = getItem(position);

		// BaseAdapter returns 0, which remains only if the switch hits its default branch.
		int viewType = super.getItemViewType(position);

		if(news.isPlaceholder()) {
			viewType = 6;
		} else {
			// The stored int is used as an index into the enum's declaration order, so it must be
			// a valid ordinal or values() indexing throws.
			RssNews.eImagePosition position2 = RssNews.eImagePosition.values()[news.getImagePosition()];
			switch (position2) {
			case BOTTOM:
				viewType = 1;
				break;
			case LEFT:
				viewType = 2;
				break;
			case NONE:
				viewType = 3;
				break;
			case RIGHT:
				viewType = 4;
				break;
			case TOP:
				viewType = 5;
				break;

			default:
				break;
			}
		}
		return viewType;
	}
	
	/**
	 * Set method for the variables {@link #m_bShowRSSDate}, defines whether the RSS date will be displayed or not.
	 * @param _value
	 */
	public void setShowRSSDate(boolean _value){
		m_bShowRSSDate = _value;
	}
	public void setShowDeleteIcon(boolean _deleteIcon){
		m_bShowDeleteIcon = _deleteIcon;
	}
	
	private void setFirstWordsStyle(final TextView _view, final String _text){
		setFirstWordsStyle(_view, _text, true);
	}
	
	/**
	 * _request allows exactly one delayed retry: the first call passes true, and the retry passes
	 * false so it cannot reschedule itself.
	 */
	private void setFirstWordsStyle(final TextView _view, final String _text, boolean _request){
		
		// Null or empty text leaves the view as it is, which after the clearing in getView means
		// empty.
		if (_view != null && _text != null && _text.length() > 0) {
			_view.setText(_text);
			if(m_firstWordStyleEnabled){
				// The styled span ends at the first space at index 20 or later, or at an earlier
				// newline, or else at the end of the text. For example, in "Breaking: storm hits
				// the coast", index 20 is a space, so "Breaking: storm hits" is styled; in
				// "Alert\nDetails" the span ends at 5.
				int index = _text.length();
				for (int i = 0; i < _text.length(); i++) {
					char currentChar = _text.charAt(i);
					
					if (i >= 20 && currentChar == ' ') {
						index = i;
						break;
					}
					
					else if (currentChar == '\n') {
						index = i;
						break;
					}
				}
				// getMaxLines exists only from API 16, so truncation is skipped on older versions.
				if (Build.VERSION.SDK_INT>=16) {
					int lineCount = _view.getLineCount();
					// A line count of 0 means the view has no layout yet, so a retry is posted.
					// This pass goes on without truncating, since 0 cannot exceed maxLines.
					if(lineCount == 0 && _request){
						// Not laid out yet, retry once shortly afterwards
						_view.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// Skip if the view has since been bound to another item.
								if (_text.equals(_view.getText().toString())) {
									setFirstWordsStyle(_view, _text, false);
								}
								
							}
						}, 2);
					}
					
					int maxLines = _view.getMaxLines();
					// The text is cut to the last visible line's end minus three characters, then
					// an ellipsis is appended. For example, with 3 max lines whose third line ends
					// at offset 120, 117 characters plus "…" remain.
					if (lineCount > maxLines) {
						int lastCharShown = _view.getLayout().getLineVisibleEnd(_view.getMaxLines() - 1);
					    int numCharsToChop = 3;
		
					    String truncatedText = _view.getText().toString().substring(0, lastCharShown - numCharsToChop);
					    _view.setText(truncatedText + "…");
					}
				}

				
				// Truncation may have shortened the text below the computed span end. For example,
				// an index of 140 against 118 characters becomes 118, so setSpan stays in range.
				if (_view.getText().toString().length() < index) {
					index = _view.getText().toString().length();
				}
				
				// Both spans cover 0 to index: one applies the Title text appearance and the other
				// the title colour from ColorManager.
				SpannableString title = new SpannableString(_view.getText().toString());

				title.setSpan(new TextAppearanceSpan(getContext(), R.style.Title), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title.setSpan(new ForegroundColorSpan(ColorManager.getINSTANCE().getTitle()), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				_view.setText(title, TextView.BufferType.SPANNABLE);
			}
		}
	}

	@Override
	public void onClick(View _view) {
		RssNews rssNews = null;
		try{
			// A tag that is not an RssNews leaves rssNews null, and then nothing happens.
			rssNews = (RssNews) _view.getTag();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		final RssNews finalNews = rssNews;

		if(finalNews != null) {
			// The id is captured before the dialog so the background runnable needs only this
			// value, while finalNews is kept for removal.
			final long newsID = finalNews.getId();
			DialogManager.show(m_Activity, SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_title), SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_text), SlitteApp.getAppContext().getString(R.string.yes), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TaskExecutor.executeAsynchronous(new Runnable() {

						@Override
						public void run() {
							SlitteDataConnector connector = new SlitteDataConnector();
							boolean success = connector.deleteTickerEntry(newsID);
							if (!success) {
								// The result is posted back to the UI thread because dialogs and
								// adapter changes must run there, not on the TaskExecutor thread.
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
										// The item is removed only after the connector reports
										// success; a failed delete leaves the list unchanged.
										TickerListAdapterDefault.this.remove(finalNews);
										TickerListAdapterDefault.this.notifyDataSetChanged();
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
	 * Holds the views shared by every non-placeholder card layout; fields stay null for
	 * placeholder rows.
	 */
	protected class BaseViewHolder{
		protected TextView tvTickerCardDate;
		protected TextView tvTickerCardMessage;
		protected TextView tvTickerCardTitle;
		protected ImageView ivTickerCardImage;
		protected ImageView ivDeleteEntry;
	}

	private class MainViewHolder extends BaseViewHolder {
		private MainViewHolder() {
		}
	}
}
