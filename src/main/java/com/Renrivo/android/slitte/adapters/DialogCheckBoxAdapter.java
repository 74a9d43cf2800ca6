/*
 * Shows a list of titled checkboxes in which entry 0 acts as a master switch for entries 1 and 2.
 * getView binds each DialogCheckBox's title and active flag. When a listener was set beforehand,
 * it also wires a click handler that toggles the entry, keeps the master rule and reports each
 * changed position through IPushPreferenceChange.callback. setOnChangeListener must therefore be
 * called before the rows are built.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IPushPreferenceChange;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.DialogCheckBox;

import java.util.List;

/**
 * Data Adapter for dialog check box entries
 */
public class DialogCheckBoxAdapter extends ArrayAdapter<DialogCheckBox> {

	private class ViewHolder {

		CheckBox cbActive;
		TextView tvTitle;
	}

	/**
	 * Created once and shared by every instance and row.
	 */
	private static Typeface typeFaceNormal = Typeface.create("sans-serif-light", Typeface.NORMAL);

	List<DialogCheckBox> m_allItems = null;

	/**
	 * IPushPreferanceChange Listener
	 */
	private IPushPreferenceChange m_onChangeListener = null;

	private SparseArray<View> m_saAllItems;

	/**
	 * Constructor
	 *
	 * @param context     context
	 * @param resourceid  resource ID
	 * @param objects     List of DialogCheckBox
	 */
	public DialogCheckBoxAdapter(Context context, int resourceid, List<DialogCheckBox> objects) {
		super(context, resourceid, objects);
		Logger.enter();
		m_allItems = objects;
		m_saAllItems = new SparseArray<View>();
	}

	/**
	 * Sets Listener for onChange Callback
	 *
	 * @param _listener Listener which gets added
	 */
	public void setOnChangeListener(IPushPreferenceChange _listener) {
		m_onChangeListener = _listener;
	}

	@Override
	public View getView(final int _iPosition, View _vConvertView, ViewGroup _parent) {
		Logger.enter();
		ViewHolder holder;
		View vListItem;

		if (_vConvertView != null) {
			vListItem = _vConvertView;
			holder = (ViewHolder) vListItem.getTag();
		} else {
			vListItem = LayoutInflater.from(getContext())
					.inflate(R.layout.item_dialog_checkbox, null);
			holder = new ViewHolder();
		}

		// Views are looked up again on every bind, even for recycled rows whose holder already has
		// them.
		holder.tvTitle = (TextView) vListItem.findViewById(R.id.tvDialogTitle);
		holder.tvTitle.setTextColor(ColorManager.getINSTANCE().getBodyText());

		holder.cbActive = (CheckBox) vListItem.findViewById(R.id.cbDialogCheckBox);

		// Set the correct font
		holder.tvTitle.setTypeface(typeFaceNormal);

		holder.tvTitle.setText(getItem(_iPosition).getTitle());
		holder.cbActive.setChecked(getItem(_iPosition).getActive());

		// Without a listener at bind time, the checkbox gets no click handler from this call.
		if (m_onChangeListener != null) {
			holder.cbActive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With three entries all off, a click on entry 1 turns it on, forces entry 0
					// on and reports (0, true), then (1, true). Turning entry 0 off clears 1 and 2
					// and reports (1, false), (2, false), (0, false). That branch needs at least
					// three items.
					getItem(_iPosition).setActive(!getItem(_iPosition).getActive());

					if (_iPosition == 0 && !getItem(0).getActive()) {
						getItem(1).setActive(false);
						m_onChangeListener.callback(1, getItem(1).getActive());
						getItem(2).setActive(false);
						m_onChangeListener.callback(2, getItem(1).getActive());
					} else if (_iPosition != 0 && getItem(_iPosition).getActive()) {
						getItem(0).setActive(true);
						m_onChangeListener.callback(0, getItem(0).getActive());
					}

					m_onChangeListener.callback(_iPosition, getItem(_iPosition).getActive());

					// Redraws the list so the entries changed as side effects show their new
					// state.
					notifyDataSetChanged();
				}
			});
		}
		vListItem.setTag(holder);
		// Keeps the latest view built for each position.
		m_saAllItems.put(_iPosition, vListItem);

		return vListItem;
	}
}
