/*
 * Shows an album's image thumbnails in a list and, on a click, opens every non-null image of that
 * album in a SliderNine viewer. getView loads each thumbnail through NewImageLoader and stores the
 * album in the row's ViewHolder. onItemClick later reads that album back from the clicked view's
 * tag. onItemClick only runs where the adapter is also set as the list's item click listener.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slidernine.Image;
import com.Renrivo.android.slidernine.SliderNine;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AlbumImage;
import com.Renrivo.android.slitte.widgets.SquareImageView;

import java.util.ArrayList;

/**
 * Adapter for {@link android.widget.ListView} in which the images of an given
 * album are shown. AlbumImageAdapter opens the album's images in a
 * {@link SliderNine} viewer, starting at the clicked image.
 */
public class AlbumImageAdapter extends ArrayAdapter<AlbumImage> implements android.widget.AdapterView.OnItemClickListener{
	
	/**
	 * ViewHolder class for {@link AlbumImageAdapter}
	 * 
	 */
	public static class ViewHolderAlbumImageList
	{
		/**
		 * The album is written on every bind, so the click handler can reach the whole image list
		 * from the clicked row alone.
		 */
		SquareImageView ivImage;
		Album album;
	}

	private Album m_Album = null;
	private LayoutInflater m_LayoutInflater = null;

	/**
	 * 
	 * @param _context context
	 * @param _album album whose {@link com.Renrivo.android.slitte.data.model.AlbumImage}s
	 * should be shown in the {@link android.widget.ListView} of this adapter
	 */
	public AlbumImageAdapter(Context _context, Album _album)
	{
		// The list handed to the superclass is not what counts here; getCount and getView read
		// m_Album's images directly.
		super(_context, R.layout.item_albumimage, _album.getImages());
		Logger.enter();
		m_Album = _album;
		m_LayoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/**
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount()
	{
		// Counts the album's current image list, so a null list yields an empty view rather than
		// an exception.
		ArrayList<AlbumImage> alImages = m_Album.getImages();
		return alImages == null ? 0 : alImages.size();
	}

	
	@Override
	public View getView(int _iPosition, View _view, ViewGroup _parent)
	{
		ViewHolderAlbumImageList viewHolder;
		if (_view == null)
		{
			_view = m_LayoutInflater.inflate(R.layout.item_albumimage, null);
			viewHolder = new ViewHolderAlbumImageList();
			viewHolder.ivImage = (SquareImageView) _view.findViewById(R.id.ivImage);
			_view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolderAlbumImageList) _view.getTag();
			// Clears the recycled row's old thumbnail before the new one is requested, so it does
			// not linger in the row.
			viewHolder.ivImage.setImageDrawable(null);
		}
		
		viewHolder.album = m_Album;

		AlbumImage albumImage = m_Album.getImages().get(_iPosition);
		NewImageLoader.getINSTANCE().loadImage(albumImage.getThumbnail(), viewHolder.ivImage);
		
		return _view;
	}


	/**
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View _view,
			int _iPosition, long id)
	{
		Logger.enter();
		
		int nPosition = _iPosition;
		
		// A negative position is clamped to 0 before it becomes the viewer's start index.
		if(nPosition < 0)
			nPosition = 0;
		
		ViewHolderAlbumImageList vh = (ViewHolderAlbumImageList) _view.getTag();
		Album album = vh.album;
		
		if(album != null && album.getImages() != null && album.getImages().size() > 0)
		{
			SliderNine sn = SliderNine.Builder.build();
	
			// Null entries are skipped, so the viewer can hold fewer images than the album.
			for (AlbumImage albumImage : album.getImages())
			{
				if(albumImage != null)
				{
					sn.add(new Image(albumImage.getSource(), albumImage.getName()));
				}
			}
	
			sn.setStartPosition(nPosition);
			sn.start(_view.getContext());
		}
	}


}
