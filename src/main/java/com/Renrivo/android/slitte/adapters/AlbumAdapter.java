/*
 * Binds news albums to list rows showing a cover image under a photo-stack mask, a name, a
 * description and a line with the updated time and photo count. getView reuses rows through
 * ViewHolder tags and applies ColorManager colors only when a row is first inflated. An album name
 * made up of exactly 'Bilder vom' plus a dd.MM.yyyy HH:mm:ss timestamp is rewritten with a
 * localized date and a replacement prefix. Each album plays the entry animation once, tracked by
 * its own hasAnimated flag.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.text.format.DateUtils;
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
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Album;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter for {@link android.widget.ListView} in which the news albums are
 * shown.
 */
public class AlbumAdapter extends ArrayAdapter<Album> {

	/**
	 * ViewHolder class for {@link AlbumAdapter}
	 * 
	 */
	public static class ViewHolder 
    {
		public TextView tvPictureGroupDateAndCount;
		public TextView tvPictureGroupName;
		public ImageView ivPictureGroupImage;
		public TextView tvPictureGroupDescription;
        public View rlEntryOuterContainer;
        public View rlPictureGroupCard;
        public ImageView ivPictureGroupImageMask;
	}

	/**
	 * Stack mask drawables; getView picks one at random on every bind, so a row's stack can change
	 * each time it is redrawn.
	 */
	private final int[] iaStackImageIds = new int[]{ R.drawable.fotos_stapel1,
			R.drawable.fotos_stapel2,R.drawable.fotos_stapel3,R.drawable.fotos_stapel4 };
	private LayoutInflater m_LayoutInflater = null;
	
	/**
	 * Compiled once in the constructor and used to pull the timestamp out of a matching album
	 * name.
	 */
	private Pattern m_albumDatePattern = null;
	

	/**
	 * 
	 * @param _context context
	 * @param _alAlbums list of news albums to show
	 */
	public AlbumAdapter(Context _context, ArrayList<Album> _alAlbums) 
	{
		super(_context, R.layout.item_picture_group_overview, _alAlbums);
		Logger.enter();
		m_LayoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The unescaped dots match any character, so a name using another separator also matches
		// here and then fails later when SimpleDateFormat parses it.
		m_albumDatePattern = Pattern.compile("[0-9]{2}.[0-9]{2}.[0-9]{4} [0-9]{2}:[0-9]{2}:[0-9]{2}");
	}

	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int _iPosition, View _view, ViewGroup _parent) 
	{
		ViewHolder holder;
		if (_view == null) 
		{
			_view = m_LayoutInflater.inflate(R.layout.item_picture_group_overview, null);
			holder = new ViewHolder();
			holder.tvPictureGroupDateAndCount = (TextView) _view.findViewById(R.id.tvPictureGroupDateAndCount);
			holder.tvPictureGroupName = (TextView) _view.findViewById(R.id.tvPictureGroupName);
			holder.ivPictureGroupImage = (ImageView) _view.findViewById(R.id.ivPictureGroupImage);
			holder.tvPictureGroupDescription = (TextView) _view.findViewById(R.id.tvPictureGroupDescription);
            holder.ivPictureGroupImageMask = (ImageView) _view.findViewById(R.id.ivPictureGroupImageMask);

            holder.rlPictureGroupCard = _view.findViewById(R.id.rlPictureGroupCard);
            holder.rlEntryOuterContainer = _view.findViewById(R.id.rlEntryOuterContainer);

            // Colors are set only on inflation, so a recycled row keeps the colors it was created
            // with.
            holder.rlEntryOuterContainer.setBackgroundColor(ColorManager.getINSTANCE().getEntryLine());
            holder.rlPictureGroupCard.setBackgroundColor(ColorManager.getINSTANCE().getEntryBackground());
            holder.tvPictureGroupName.setTextColor(ColorManager.getINSTANCE().getTitle());
            holder.tvPictureGroupDescription.setTextColor(ColorManager.getINSTANCE().getBodyText());
            holder.tvPictureGroupDateAndCount.setTextColor(ColorManager.getINSTANCE().getBodyText());

			_view.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) _view.getTag();
		}
		
		Album album = getItem(_iPosition);
		
		// Below API level 11 the cover and the mask are hidden and no image is loaded.
		if(android.os.Build.VERSION.SDK_INT < 11)
		{
			holder.ivPictureGroupImage.setVisibility(View.GONE);
            holder.ivPictureGroupImageMask.setVisibility(View.GONE);
		}
		else
		{
            holder.ivPictureGroupImageMask.setImageResource(iaStackImageIds[new Random().nextInt(iaStackImageIds.length)]);
			NewImageLoader.getINSTANCE().loadNewsAlbum(album, holder.ivPictureGroupImage);
		}
		
		// set description
		holder.tvPictureGroupDescription.setVisibility(View.VISIBLE);
		holder.tvPictureGroupDescription.setText(album.getDescription());
		
		// fix album name
		String albumName = album.getName();
		
		// String.matches needs the whole name to fit, so any text after the seconds skips the
		// rewrite and the name is shown as stored; a null name skips it as well.
		if(albumName != null && albumName.matches("^Bilder vom [0-9]{2}.[0-9]{2}.[0-9]{4} [0-9]{2}:[0-9]{2}:[0-9]{2}"))
		{
			Matcher matcher = m_albumDatePattern.matcher(albumName);
			
			if(matcher.find())
			{
				// get datestring from album name
				String dateString = matcher.group();
				// parse the date string to a data object
				SimpleDateFormat sdfToDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				// On success the timestamp is replaced in place by the locale's date, year and
				// time, both steps using the device time zone by default. On a ParseException the
				// raw timestamp stays, but the prefix below is still replaced.
				try
				{
					Date date = sdfToDate.parse(dateString);
					
					String correctFormat = DateUtils.formatDateTime(getContext(), date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
					
					albumName = albumName.replaceAll("[0-9]{2}.[0-9]{2}.[0-9]{4} [0-9]{2}:[0-9]{2}:[0-9]{2}", correctFormat);
					
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			
			// Runs whether or not the date parsed, swapping the leading 'Bilder vom' for the
			// album_title_replace string.
			albumName = albumName.replaceAll("^Bilder vom", getContext().getString(R.string.album_title_replace));
		}
		
		// The count text that follows takes the singular photo string only for a count of exactly
		// 1, so counts of 0 and 2 both take the plural.
		holder.tvPictureGroupName.setText(albumName);
		
		// get image count
		int iImageCount = album.getImageCount();
		// set album time and correct album image count text
		holder.tvPictureGroupDateAndCount.setText(StaticMethods.getTimeStringUTC(album.getUpdatedTime(),
				false, false, true, true, true) + ", " + iImageCount + 
				(iImageCount == 1 ? SlitteApp.getAppContext().getString(R.string.album_photo_text) : SlitteApp.getAppContext().getString(R.string.album_photos_text)));
		
		holder.tvPictureGroupName.setSelected(true);
		holder.tvPictureGroupDateAndCount.setSelected(true);
		
		_view.setTag(holder);
		
		// The flag lives on the Album object, so recycling or rebinding a row does not replay the
		// animation. Below API 11 the animation never runs and the flag stays false.
		if(!album.isHasAnimated() && android.os.Build.VERSION.SDK_INT >= 11)
		{
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.ticker_list_item_anim_new);
			_view.startAnimation(anim);
			album.setHasAnimated(true);
		}
		
		return _view;
	}
	
	
}
