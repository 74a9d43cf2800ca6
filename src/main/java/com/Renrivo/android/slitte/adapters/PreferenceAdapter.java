/*
 * Renders a list of three-state checkbox preferences, each row showing a title, an optional
 * summary and a checkbox image. getView picks the title color and the image from the item's
 * enabled flag and, for disabled items, from its sound and vibrate flags. Rows are recycled
 * through ViewHolder tags. The last view built for each position is kept in m_saAllPreferences.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference;

import java.util.List;

/**
 * Data Adapter for single preference entries
 */
public class PreferenceAdapter extends ArrayAdapter<ThreeStateCheckBoxPreference> {

	private class ViewHolder {

		TextView tvTitle;
		TextView tvSummary;
		ImageView cbCheckBox;
	}

	private static Typeface typeFaceNormal = Typeface.create("sans-serif-light", Typeface.NORMAL);

	/**
	 * Despite the field name, titles use plain sans-serif at normal weight, while summaries use
	 * the light variant.
	 */
	private static Typeface typeFaceBold = Typeface.create("sans-serif", Typeface.NORMAL);

	List<ThreeStateCheckBoxPreference> m_allPreferences = null;

	private SparseArray<View> m_saAllPreferences;

	/**
	 * @param context context
	 * @param _iTextViewResourceId resource id
	 * @param objects List of preferences
	 */
	public PreferenceAdapter(Context context, int _iTextViewResourceId,
			List<ThreeStateCheckBoxPreference> objects) {
		super(context, _iTextViewResourceId, objects);
		Logger.enter();
		m_allPreferences = objects;
		m_saAllPreferences = new SparseArray<View>();

	}

	@Override
	public View getView(int _iPosition, View _vConvertView, ViewGroup _parent) {
		Logger.enter();
		ViewHolder holder;
		View vListItem;

		if (_vConvertView != null) {
			vListItem = _vConvertView;
			holder = (ViewHolder) vListItem.getTag();
		} else {
			vListItem = LayoutInflater.from(getContext()).inflate(
					R.layout.item_checkboxpreference_pushsetting, null);
			holder = new ViewHolder();
		}

		// Views are looked up on every bind, recycled or not.
		holder.tvTitle = (TextView) vListItem.findViewById(R.id.tvtitle);
		holder.tvSummary = (TextView) vListItem.findViewById(R.id.tvsummary);
		holder.cbCheckBox = (ImageView) vListItem.findViewById(R.id.checkbox_checked);

		// Cleared first, so a null drawable from an enabled item leaves the image empty instead of
		// showing the previous row's.
		holder.cbCheckBox.setImageDrawable(null);

		// Disabled entry: grey title, the hint checkbox when neither sound nor vibrate is active,
		// otherwise the tristate image; for example, sound on and vibrate off gives tristate.
		if (!getItem(_iPosition).isEnabled()) {
			holder.tvTitle.setTextColor(SlitteApp.getAppContext().getResources()
					.getColor(R.color.text_color_grey));

			if (!getItem(_iPosition).getActiveSound() && !getItem(_iPosition).getActiveVibrate()) {
				holder.cbCheckBox.setImageDrawable(SlitteApp.getAppContext().getResources()
						.getDrawable(R.drawable.checkbox_normal_hint));
			} else {
				holder.cbCheckBox.setImageDrawable(SlitteApp.getAppContext().getResources()
						.getDrawable(R.drawable.checkbox_tristate));
			}
		} else {
			// Enabled entry: dark title and whatever drawable the preference itself supplies.
			holder.tvTitle.setTextColor(SlitteApp.getAppContext().getResources()
					.getColor(R.color.text_color_dark));
			holder.cbCheckBox.setImageDrawable(getItem(_iPosition).getDrawable());
		}

		holder.tvTitle.setTypeface(typeFaceBold);
		holder.tvTitle.setText(getItem(_iPosition).getTitle());
		// A null summary is shown as an empty string.
		holder.tvSummary
				.setText((getItem(_iPosition).getSummary() != null ? getItem(_iPosition).getSummary()
						: ""));
		holder.tvSummary.setTypeface(typeFaceNormal);

		vListItem.setTag(holder);

		m_saAllPreferences.put(_iPosition, vListItem);

		return vListItem;
	}
}
