/*
 * Backs the expandable side menu, showing groups of tabs as headers and the tabs in them as rows,
 * and turns taps on those rows into select events posted on the shared EventBus. The hosting
 * activity must implement IActivityInfo, which holds the user mode; in User mode every lookup and
 * getItem skip ADMIN groups. Expanding the ADMIN group switches to Admin mode, and collapsing it
 * switches back to User mode. Selection lives on the Tab objects themselves: selectTapp marks one
 * tab and rebinds, and the view holders read that flag to pick colors. update swaps in a new group
 * list and refreshes the rows.
 */
package com.Renrivo.android.slitte.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.AnimatedExpandableListView;
import com.facebook.login.widget.ProfilePictureView;

import java.util.ArrayList;

public class TappListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

	/**
	 * Colors are read once from ColorManager when the class is first loaded, so later changes in
	 * ColorManager do not reach rows bound after that.
	 */
	private static int selectedBackgroundColor 					= ColorManager.getINSTANCE().getMenuActiveBackground();
	private static int nonSelectedIconColor 					= ColorManager.getINSTANCE().getMenuInActiveIcon();
	private static int selectedIconColor 						= ColorManager.getINSTANCE().getMenuActiveIcon();
	private static int arrowColor 								= ColorManager.getINSTANCE().getMenuInActiveIcon();
	private static int nonSelectedBackgroundColor 				= ColorManager.getINSTANCE().getMenuInActiveBackground();
	private static int nonSelectedExpandendChildBackgroundColor = ColorManager.getINSTANCE().getMenuGroupExpandBackground();
	private static int selectedTextColor 						= ColorManager.getINSTANCE().getMenuActiveText();
	private static int nonSelectedTextColor 					= ColorManager.getINSTANCE().getBodyText();
	private static int onlyAdminTappTextColor 					= ColorManager.getINSTANCE().getMenuAdminOnlyText();

	/**
	 * Light sans-serif is used for plain rows, and regular sans-serif for sub tapps flagged bold,
	 * so "bold" here means heavier than light.
	 */
	private static Typeface typeFaceNormal 						= Typeface.create("sans-serif-light", Typeface.NORMAL);
	private static Typeface typeFaceBold 						= Typeface.create("sans-serif", Typeface.NORMAL);

	private ArrayList<TabGroup> tapps;
	private LayoutInflater inflater;
	private IActivityInfo activityInfo;

	private View header;
	private View footer;
	private ProfilePictureView profilePictureView;

	/**
	 * The activity is cast to IActivityInfo, so an activity that does not implement it fails here
	 * with a ClassCastException. A null list becomes an empty one, so later calls on tapps never
	 * see null.
	 */
	public TappListAdapter(Activity context,  ArrayList<TabGroup> list) {
		activityInfo = (IActivityInfo) context;
		this.inflater = LayoutInflater.from(context);
		// Nothing is notified on this first call, because update only notifies when a previous
		// list existed.
		update((list == null) ? new ArrayList<TabGroup>(): list, null);
	}

	public int getGroupCount() {
		return tapps.size();
	}

	/**
	 * Counts every child of the group, whatever the user mode; the animated list asks for this
	 * instead of the plain children count.
	 */
	public int getRealChildrenCount(int groupPosition) {
		return tapps.get(groupPosition).getChildren().size();
	}

	public TabGroup getGroup(int groupPosition) {
		return tapps.get(groupPosition);
	}

	public Tab getChild(int groupPosition, int childPosition) {
		return tapps.get(groupPosition).getChildren().get(childPosition);
	}

	/**
	 * The id is the group type's ordinal, so two groups of the same type share an id, which is why
	 * hasStableIds returns false.
	 */
	public long getGroupId(int groupPosition) {
		return tapps.get(groupPosition).getType().ordinal();
	}

	public long getChildId(int groupPosition, int childPosition) {
		return tapps.get(groupPosition).getChildren().get(childPosition).getTappID();
	}

	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getGroupTypeCount() {
		// The list recycles group rows per type, so the ordinals from getGroupType must stay
		// within 0 to 2 to match the three layouts chosen in getGroupView.
		return 3;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return getGroup(groupPosition).getType().ordinal();
	}

	/**
	 * A new row is inflated for the group's type and its holder is stored in the view tag; a
	 * recycled row reuses that holder. Values and dividers are then set on every call, because a
	 * recycled row may still show another group's state.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final TabGroup tappGroup = getGroup(groupPosition);
		GroupViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new GroupViewHolder();
			switch (getGroup(groupPosition).getType()) {
				case ADMIN:
					convertView = inflater.inflate(R.layout.left_menu_group, parent, false);
					break;
				case OTHER:
					convertView = inflater.inflate(R.layout.left_menu_group, parent, false);
					break;
				case DUMMY:
					convertView = inflater.inflate(R.layout.left_menu_group_dummy, parent, false);
					break;
			}
            viewHolder.bindView(tappGroup, convertView);
		}
		else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		viewHolder.setValues(tappGroup);

		// Only ADMIN and OTHER rows have the container and arrow that showDivider changes; DUMMY
		// rows do not.
		if (tappGroup.getType() == TabGroup.TYPE.ADMIN || tappGroup.getType() == TabGroup.TYPE.OTHER) {
			viewHolder.showDivider(isExpanded);
		}
		// A divider goes above the first GENERAL group that follows an ADMIN-section group.
		// Example: with groups [ADMIN section, GENERAL section], position 1 shows the divider and
		// position 0 hides it.
		if (tappGroup.getSectionType() == Tapp.SECTION_TYPE.GENERAL && groupPosition > 0 && getGroup(groupPosition - 1).getSectionType() == Tapp.SECTION_TYPE.ADMIN) {
			viewHolder.showSectionDivider(true);
		}
		else {
			viewHolder.showSectionDivider(false);
		}
		return convertView;
	}

	@Override
	public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder viewHolder;
			TabGroup tappGroup = getGroup(groupPosition);
			final Tab tab = getChild(groupPosition, childPosition);
			if (convertView == null) {
				viewHolder = new ChildViewHolder();
				convertView = inflater.inflate(R.layout.left_menu_child, parent, false);
				viewHolder.bindView(convertView);
			}
			else {
				viewHolder = (ChildViewHolder) convertView.getTag();
			}
			viewHolder.setValues(tab, (tappGroup.getType() != TabGroup.TYPE.DUMMY));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The click is always consumed by returning true, so the list never expands or collapses on
	 * its own; this method runs its own animated toggle instead. A click on a DUMMY group matches
	 * neither branch and does nothing.
	 */
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		RotateAnimation rotateAnimation;
		final TabGroup tappGroup = getGroup(groupPosition);
		if (tappGroup.getType() == TabGroup.TYPE.ADMIN) {
			// Collapsing the ADMIN group turns the arrow from 90 back to 0 degrees and switches to
			// User mode.
			if (parent.isGroupExpanded(groupPosition)) {
				((AnimatedExpandableListView)parent).collapseGroupWithAnimation(groupPosition);
				// Rotate Arrow
				rotateAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(300);
				rotateAnimation.setFillAfter(true);
				// Tagging the arrow true stops showDivider from adding its instant rotation on top
				// of this animation.
				v.findViewById(R.id.ivLeftMenuGroupArrow).setTag(true);
				v.findViewById(R.id.ivLeftMenuGroupArrow).startAnimation(rotateAnimation);
				// Toggle Mode
				activityInfo.toggleMode(Globals.eUserModes.User);
				// If a tab in the now hidden admin group was selected, a position-type select
				// event for index 0 is posted once, moving the selection away from the hidden
				// group.
				for (int i = 0; i < tappGroup.getChildren().size(); i++) {
					if (tappGroup.getChildren().get(i).isSelected()) {
						EventBus.getInstance().post(new OnSelectTapEvent(0, null, false, OnSelectTapEvent.TapEventType.POSITION, false));
						break;
					}
				}
				return true;
			}
			((AnimatedExpandableListView)parent).expandGroupWithAnimation(groupPosition);
			// Rotate Arrow
			rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(300);
			rotateAnimation.setFillAfter(true);
			v.findViewById(R.id.ivLeftMenuGroupArrow).setTag(true);
			v.findViewById(R.id.ivLeftMenuGroupArrow).startAnimation(rotateAnimation);
            // Toggle Mode
			activityInfo.toggleMode(Globals.eUserModes.Admin);
		}
		else if (tappGroup.getType() == TabGroup.TYPE.OTHER) {
			// OTHER groups only toggle and turn the arrow; the user mode stays unchanged.
			if (parent.isGroupExpanded(groupPosition)) {
				((AnimatedExpandableListView)parent).collapseGroupWithAnimation(groupPosition);
				// Rotate Arrow
				rotateAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(300);
				rotateAnimation.setFillAfter(true);
				v.findViewById(R.id.ivLeftMenuGroupArrow).setTag(true);
				v.findViewById(R.id.ivLeftMenuGroupArrow).startAnimation(rotateAnimation);
			}
			else {
				((AnimatedExpandableListView)parent).expandGroupWithAnimation(groupPosition);
				// Rotate Arrow
				rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(300);
				rotateAnimation.setFillAfter(true);
				v.findViewById(R.id.ivLeftMenuGroupArrow).setTag(true);
				v.findViewById(R.id.ivLeftMenuGroupArrow).startAnimation(rotateAnimation);
			}
		}
		return true;
	}
	
	/**
	 * Posts a select event for the tapped tab's id. If the tab has a sub tapp, a second event for
	 * the sub tapp's id follows 500 ms later on a Handler bound to the calling thread's looper.
	 * The click is always consumed.
	 */
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
		final Tab tab = getChild(groupPosition, childPosition);
		EventBus.getInstance().post(new OnSelectTapEvent(tab.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false));
		if (tab.getSubTapp() != null) {
			new Handler().postDelayed(
				new Runnable() {
					public void run() {
						EventBus.getInstance().post(new OnSelectTapEvent(tab.getSubTapp().getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false));
					}
				}, 500);
		}
		return true;
	}
	
	/**
	 * Clears the flag on every tab in every group, including admin groups, so exactly the given
	 * tab is selected; then it rebinds the rows so their colors follow.
	 */
	public void selectTapp(Tab tapp) {
		unselectAll();
		tapp.setSelected(true);
		notifyDataSetChanged();
	}
	
	private void unselectAll() {
		for (int i = 0; i < tapps.size(); i++) {
			for (int y = 0; y < tapps.get(i).getChildren().size(); y++) {
				tapps.get(i).getChildren().get(y).setSelected(false);
			}
		}
	}

	/**
	 * Finds the first tab, in group order and then child order, whose name matches
	 * case-insensitively. Each tab's own name is checked before its sub tapp's name, and a sub
	 * tapp match returns the sub tapp. A null name, or no match, gives null.
	 */
	public TappChooseResult getTappByName(String name) {
		TappChooseResult retval = null;
		if (name != null) {
			for (int i = 0; i < tapps.size(); i++) {
				// ADMIN groups are searched only when the mode is not User.
				if (activityInfo.getUserMode() != Globals.eUserModes.User || tapps.get(i).getType() != TabGroup.TYPE.ADMIN) {
					for (int y = 0; y < tapps.get(i).getChildren().size(); y++) {
						final Tab tapp = tapps.get(i).getChildren().get(y);
						if (tapp.getName() != null && tapp.getName().equalsIgnoreCase(name)) {
							retval = new TappChooseResult(tapp);
							break;
						}
						else if (tapp.getSubTapp() != null && tapp.getSubTapp().getName() != null && tapp.getSubTapp().getName().equalsIgnoreCase(name)) {
							retval = new TappChooseResult(tapp.getSubTapp());
							break;
						}
					}
				}
				// The inner break leaves only the child loop, so this check stops the group loop
				// once a match is found.
				if(retval != null) {
					break;
				}
			}
		}
		return retval;
	}

	/**
	 * Works like getTappByName but compares the display text from getText, also
	 * case-insensitively, with the sub tapp's text checked after the tab's own.
	 */
	public TappChooseResult getTappByShowName(String showName) {
		TappChooseResult retval = null;
		if (showName != null) {
			for (int i = 0; i < tapps.size(); i++) {
				if (activityInfo.getUserMode() != Globals.eUserModes.User || tapps.get(i).getType() != TabGroup.TYPE.ADMIN) {
					for (int y = 0; y < tapps.get(i).getChildren().size(); y++) {
						final Tab tapp = tapps.get(i).getChildren().get(y);
						if (tapp.getText() != null && tapp.getText().equalsIgnoreCase(showName)) {
							retval = new TappChooseResult(tapp);
							break;
						}
						else if (tapp.getSubTapp() != null && tapp.getSubTapp().getText() != null && tapp.getSubTapp().getText().equalsIgnoreCase(showName)) {
							retval = new TappChooseResult(tapp.getSubTapp());
							break;
						}
					}
				}
				if(retval != null) {
					break;
				}
			}
		}
		return retval;
	}

	/**
	 * Returns the first tab whose id matches, or its sub tapp when only the sub tapp's id matches;
	 * ADMIN groups are skipped in User mode, and no match gives null.
	 */
	public TappChooseResult getTappByTappId(int tappID) {
		TappChooseResult retval = null;
		for (int i = 0; i < tapps.size(); i++) {
			if (activityInfo.getUserMode() != Globals.eUserModes.User || tapps.get(i).getType() != TabGroup.TYPE.ADMIN) {
				for (int y = 0; y < tapps.get(i).getChildren().size(); y++) {
					Tab tapp = tapps.get(i).getChildren().get(y);
					if (tapp.getTappID() == tappID) {
						retval = new TappChooseResult(tapp);
						break;
					}
					else if (tapp.getSubTapp() != null && tapp.getSubTapp().getTappID() == tappID) {
						retval = new TappChooseResult(tapp.getSubTapp());
						break;
					}
				}
			}
			if(retval != null) {
				break;
			}
		}
		return retval;
	}

	/**
	 * Walks the visible tabs with a running listPosition. Each tab that must be skipped raises the
	 * target position by one, so it is passed over. Admin-section tabs always raise it; sub tapps
	 * and EXCLUSIVE tabs raise it only when onlyNormalTapp is set. Example with onlyNormalTapp and
	 * tabs A normal, B exclusive, C normal, asking for position 1: A is at 0 and does not match 1;
	 * B raises the target to 2 but sits at 1; C sits at 2 and is returned.
	 */
	public TappChooseResult getTappByPosition(int position, boolean onlyNormalTapp) {
		TappChooseResult retval = null;
		int listPosition = 0;
		for (int i = 0; i < tapps.size(); i++) {
			if (activityInfo.getUserMode() != Globals.eUserModes.User || tapps.get(i).getType() != TabGroup.TYPE.ADMIN) {
				for (int y = 0; y < tapps.get(i).getChildren().size(); y++) {
					Tab tapp = tapps.get(i).getChildren().get(y);
					// getSectionType on a Tab is compared with an ordinal, so it yields an int
					// here, unlike the enum on TabGroup.
					if (onlyNormalTapp && (tapps.get(i).getChildren().get(y) instanceof SubTapp || tapps.get(i).getChildren().get(y).getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) || tapps.get(i).getChildren().get(y).getSectionType() == Tapp.SECTION_TYPE.ADMIN.ordinal()) {
						position++;
					}
					if (position == listPosition) {
						retval = new TappChooseResult(tapp);
						break;
					}
					listPosition++;
				}
			}
			if(retval != null) {
				break;
			}
		}
		return retval;
	}

	/**
	 * Counts the children of all groups, including ADMIN groups in User mode, unlike getItem,
	 * which skips them.
	 */
	public int getCount() {
		int retval = 0;
		for (int i = 0; i < tapps.size(); i++) {
			retval += tapps.get(i).getChildren().size();
		}
		return retval;
	}

	/**
	 * Maps a flat index over the visible tabs to a Tab, skipping ADMIN groups in User mode; an
	 * index past the end gives null.
	 */
	public Tab getItem(int position) {
		int listPosition = 0;
		for (int i = 0; i < tapps.size(); i++) {
			if (activityInfo.getUserMode() != Globals.eUserModes.User || tapps.get(i).getType() != TabGroup.TYPE.ADMIN) {
				for (int y = 0; y < tapps.get(i).getChildren().size(); y++) {
					Tab tapp = tapps.get(i).getChildren().get(y);
					if (position == listPosition) {
						return tapp;
					}
					listPosition++;
				}
			}
		}
		return null;
	}
	
	/**
	 * The current list is cleared before it is replaced. A null argument keeps the current
	 * reference, which is then empty. The callback runs at once, after any notify.
	 */
	public void update(ArrayList<TabGroup> tapps, ICallback callback) {
		boolean updateNeeded = false;
		if (this.tapps != null) {
			this.tapps.clear();
			updateNeeded = true;
		}
		if (tapps != null) {
			this.tapps = tapps;
		}

		if (updateNeeded) {
			notifyDataSetChanged();
		}
		if (callback != null) {
			callback.callback();
		}
	}
	
	/**
	 * Implemented by the hosting activity; the adapter reads and switches the user mode through
	 * it.
	 */
	public interface IActivityInfo {
		boolean isAdmin();
		void toggleMode(Globals.eUserModes eMode);
		Globals.eUserModes getUserMode();
	}

	/**
	 * Wraps a lookup result; the Tab inside may be a SubTapp when the match came from a sub tapp.
	 */
	public static class TappChooseResult {
		private Tab tapp;
		public TappChooseResult(Tab tapp) {
			this.tapp = tapp;
		}

		public Tab getTapp() {
			return tapp;
		}
	}
	
	/**
	 * Holds the views of a group row. It is created once per inflated row and kept in the row's
	 * tag.
	 */
	private static class GroupViewHolder {
		private TextView tvTitle;
		private ImageView ivLeftMenuGroupArrow;
		private RelativeLayout rlLeftMenuGroupContainer;
		private View vSectionDivider;
		
		/**
		 * DUMMY rows bind only the section divider, so the title, arrow and container stay null
		 * for them. Code that touches those fields must check the type or test for null.
		 */
		public void bindView(TabGroup tabGroup, View convertView) {
			switch (tabGroup.getType()) {
				case ADMIN:
					tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
					tvTitle.setTextColor(nonSelectedTextColor);
					rlLeftMenuGroupContainer = (RelativeLayout) convertView.findViewById(R.id.rlLeftMenuGroupContainer);
					ivLeftMenuGroupArrow = (ImageView) convertView.findViewById(R.id.ivLeftMenuGroupArrow);
					ivLeftMenuGroupArrow.setColorFilter(arrowColor, PorterDuff.Mode.SRC_ATOP);
					vSectionDivider = convertView.findViewById(R.id.vSectionDivider);
					vSectionDivider.setBackgroundColor(ColorManager.getINSTANCE().getDialogListDivider());
					break;
				case OTHER:
					tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
					tvTitle.setTextColor(nonSelectedTextColor);
					rlLeftMenuGroupContainer = (RelativeLayout) convertView.findViewById(R.id.rlLeftMenuGroupContainer);
					ivLeftMenuGroupArrow = (ImageView) convertView.findViewById(R.id.ivLeftMenuGroupArrow);
					ivLeftMenuGroupArrow.setColorFilter(arrowColor, PorterDuff.Mode.SRC_ATOP);
					vSectionDivider = convertView.findViewById(R.id.vSectionDivider);
					vSectionDivider.setBackgroundColor(ColorManager.getINSTANCE().getDialogListDivider());
					break;
				case DUMMY:
					vSectionDivider = convertView.findViewById(R.id.vSectionDivider);
					vSectionDivider.setBackgroundColor(ColorManager.getINSTANCE().getDialogListDivider());
					break;
			}
			convertView.setTag(this);
		}

		public void showSectionDivider(boolean show) {
			vSectionDivider.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		/**
		 * Colors the container by expand state. When a row is drawn expanded and its arrow has no
		 * true tag, a 1 ms rotation with fillAfter snaps the arrow to 90 degrees, so a newly bound
		 * expanded row matches the animated ones.
		 */
		public void showDivider(boolean expanded) {
			if (rlLeftMenuGroupContainer != null) {
				rlLeftMenuGroupContainer.setBackgroundColor(expanded ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
				// Rotate Arrow
				if (expanded && ivLeftMenuGroupArrow != null && (ivLeftMenuGroupArrow.getTag() == null || ((Boolean) ivLeftMenuGroupArrow.getTag()) == false)) {
					RotateAnimation rotateAnimation;
					rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(1);
					rotateAnimation.setFillAfter(true);
					ivLeftMenuGroupArrow.startAnimation(rotateAnimation);
				}
			}
		}

		/**
		 * Titles are set only for ADMIN and OTHER groups, because DUMMY rows have no title view.
		 */
		public void setValues(TabGroup tabGroup) {
			switch (tabGroup.getType()) {
				case ADMIN:
					tvTitle.setText(tabGroup.getShowName());
					break;
				case OTHER:
					tvTitle.setText(tabGroup.getShowName());
					break;
			}
			if (tabGroup.getType() != TabGroup.TYPE.DUMMY) {
				// The title is dimmed to half alpha when all children are admin-only. A group with
				// null or no children also keeps this true, so its title is dimmed as well.
				boolean tappGroupOnlyAdmin = true;
				if (tabGroup.getChildren() != null && tabGroup.getChildren().size() > 0) {
					for (int i = 0; i < tabGroup.getChildren().size(); i++) {
						if (!tabGroup.getChildren().get(i).isOnlyInAdminUAC()) {
							tappGroupOnlyAdmin = false;
							break;
						}
					}
				}
				if (tappGroupOnlyAdmin) {
					tvTitle.setAlpha(0.5f);
				}
				else {
					tvTitle.setAlpha(1.0f);
				}
			}
		}
	}
	
	/**
	 * Holds the views of a tab row, kept in the row's tag so recycled rows can be rebound without
	 * new lookups.
	 */
	private class ChildViewHolder {
		private View rlLeftMenuItemContainer;
		private View vGroupChildPlaceholder;
		private IconTextView itvTappIcon;
		private TextView tvTappName;
		private View rlTappSuffix;
		private TextView tvTappSuffixText;
		private IconTextView itvTappSuffixIcon;
		
		public ChildViewHolder() {
			super();
		}
		
		public void bindView(View convertView) {
			tvTappName = (TextView) convertView.findViewById(R.id.tvTappName);
			itvTappIcon = (IconTextView) convertView.findViewById(R.id.itvTappIcon);
			rlLeftMenuItemContainer = convertView.findViewById(R.id.rlLeftMenuItemContainer);
			vGroupChildPlaceholder = convertView.findViewById(R.id.vGroupChildPlaceholder);
			rlTappSuffix = convertView.findViewById(R.id.rlTappSuffix);
			tvTappSuffixText = (TextView) convertView.findViewById(R.id.tvTappSuffixText);
			itvTappSuffixIcon = (IconTextView) convertView.findViewById(R.id.itvTappSuffixIcon);

			convertView.setTag(this);
		}
		
		/**
		 * The sub tapp's text and icon take precedence over the tab's own when present.
		 */
		public void setValues(Tab tapp, boolean hasParent) {
			vGroupChildPlaceholder.setVisibility(hasParent ? View.VISIBLE : View.GONE);
			String text = (tapp.getSubTapp() != null && tapp.getSubTapp().getText() != null) ? tapp.getSubTapp().getText() : tapp.getText();
			tvTappName.setText(text);
			String icon = (tapp.getSubTapp() != null && tapp.getSubTapp().getIcon() != null) ? tapp.getSubTapp().getIcon() : tapp.getIcon();
			String tappIcon = IconManager.getINSTANCE().getFontAwesomeIcon(icon);
			// When no icon font glyph is found, the icon text is left as it is, so a recycled row
			// keeps the glyph it showed before.
			if (tappIcon != null) {
				itvTappIcon.setText(tappIcon);
			}

			// The suffix area shows when a suffix has a text or icon object; each part then shows
			// only when its value is non-null, and the icon also needs a known glyph.
			if (tapp.getSuffix() != null && (tapp.getSuffix().getText() != null || tapp.getSuffix().getIcon() != null)) {
				rlTappSuffix.setVisibility(View.VISIBLE);
				if (tapp.getSuffix().getText() != null && tapp.getSuffix().getText().getValue() != null) {
					tvTappSuffixText.setVisibility(View.VISIBLE);
					tvTappSuffixText.setText(tapp.getSuffix().getText().getValue());
				}
				else {
					tvTappSuffixText.setVisibility(View.GONE);
				}
				if (tapp.getSuffix().getIcon() != null && tapp.getSuffix().getIcon().getValue() != null) {
					String suffixIcon = IconManager.getINSTANCE().getFontAwesomeIcon(tapp.getSuffix().getIcon().getValue());
					if (suffixIcon != null) {
						itvTappSuffixIcon.setVisibility(View.VISIBLE);
						itvTappSuffixIcon.setText(suffixIcon);
					}
					else {
						itvTappSuffixIcon.setVisibility(View.GONE);
					}
				}
				else {
					itvTappSuffixIcon.setVisibility(View.GONE);
				}
			}
			else {
				rlTappSuffix.setVisibility(View.GONE);
			}
			// Hidden tabs keep their row but collapse the container, and their colors are not
			// applied.
			if (tapp.isHideFromMenu()) {
				rlLeftMenuItemContainer.setVisibility(View.GONE);
			}
			else {
				setBackgroundColor(tapp, hasParent);
				rlLeftMenuItemContainer.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Colors are picked from the selection state first, then by kind: the tab is a SubTapp, it
		 * has a sub tapp, or neither. Defaults are set before each parse, so a color string that
		 * fails to parse falls back to them, or to the value set just before.
		 */
		private void setBackgroundColor(Tab tab, boolean hasParent) {
			if (tab.isSelected()) {
				itvTappIcon.setAlpha(1f);
				tvTappName.setAlpha(1f);
				itvTappIcon.setTextColor(selectedIconColor);
				rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
				tvTappName.setTextColor(selectedTextColor);
				if (tab.getSuffix() != null) {
					itvTappSuffixIcon.setTextColor(selectedIconColor);
					tvTappSuffixText.setTextColor(selectedTextColor);
					if (tab.getSuffix().getText() != null && tab.getSuffix().getText().getColor() != null) {
						try {
							// Suffix colors get a leading "#" when it is missing, so "ff0000" is
							// parsed as "#ff0000". A failed parse keeps the selected text color
							// set just above.
							tvTappSuffixText.setTextColor(Color.parseColor((tab.getSuffix().getText().getColor().startsWith("#") ? "" : "#") + tab.getSuffix().getText().getColor()));
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					if (tab.getSuffix().getIcon() != null && tab.getSuffix().getIcon().getColor() != null) {
						try {
							itvTappSuffixIcon.setTextColor(Color.parseColor((tab.getSuffix().getIcon().getColor().startsWith("#") ? "" : "#") + tab.getSuffix().getIcon().getColor()));
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				if (tab instanceof SubTapp) {
					final SubTapp subTapp = (SubTapp) tab;
					tvTappName.setTypeface(subTapp.isBoldText() ? typeFaceBold : typeFaceNormal);
					if (subTapp.getColorText() != null) {
						try {
							// Sub tapp colors are parsed as given, with no "#" added. On failure
							// the selected defaults are restored, because the first setTextColor
							// may already have run.
							itvTappIcon.setTextColor(Color.parseColor(subTapp.getColorText()));
							tvTappName.setTextColor(Color.parseColor(subTapp.getColorText()));
						}
						catch (Exception ex) {
							ex.printStackTrace();
							itvTappIcon.setTextColor(selectedIconColor);
							tvTappName.setTextColor(selectedTextColor);
						}
					}
					if (subTapp.getColor() != null) {
						try {
							rlLeftMenuItemContainer.setBackgroundColor(Color.parseColor(subTapp.getColor()));
						}
						catch (Exception ex) {
							ex.printStackTrace();
							rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
						}
					}
				}
				else if (tab.getSubTapp() != null) {
					tvTappName.setTypeface(tab.getSubTapp().isBoldText() ? typeFaceBold : typeFaceNormal);
					if (tab.getSubTapp().getColorText() != null) {
						try {
							itvTappIcon.setTextColor(Color.parseColor(tab.getSubTapp().getColorText()));
							tvTappName.setTextColor(Color.parseColor(tab.getSubTapp().getColorText()));
						}
						catch (Exception ex) {
							ex.printStackTrace();
							itvTappIcon.setTextColor(selectedIconColor);
							tvTappName.setTextColor(selectedTextColor);
						}
					}
					if (tab.getSubTapp().getColor() != null) {
						try {
							rlLeftMenuItemContainer.setBackgroundColor(Color.parseColor(tab.getSubTapp().getColor()));
						}
						catch (Exception ex) {
							ex.printStackTrace();
							rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
						}
					}
				}
				else {
					tvTappName.setTypeface(typeFaceNormal);
				}
			}
			else {
				// Unselected rows take the sub tapp's background and text colors when present;
				// otherwise they use the defaults, with the background picked by hasParent.
				if (tab instanceof SubTapp) {
					final SubTapp subTapp = (SubTapp) tab;
					tvTappName.setTypeface(subTapp.isBoldText() ? typeFaceBold : typeFaceNormal);
					if (subTapp.getColor() != null) {
						try {
							rlLeftMenuItemContainer.setBackgroundColor(Color.parseColor(subTapp.getColor()));
						}
						catch (Exception ex) {
							ex.printStackTrace();
							rlLeftMenuItemContainer.setBackgroundColor((hasParent) ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
						}
					}
					else {
						rlLeftMenuItemContainer.setBackgroundColor((hasParent) ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
					}
					if (subTapp.getColorText() != null) {
						try {
							itvTappIcon.setTextColor(Color.parseColor(subTapp.getColorText()));
							tvTappName.setTextColor(Color.parseColor(subTapp.getColorText()));
						}
						catch (Exception ex) {
							ex.printStackTrace();
							itvTappIcon.setTextColor(nonSelectedIconColor);
							tvTappName.setTextColor(nonSelectedTextColor);
						}
					}
					else {
						itvTappIcon.setTextColor(nonSelectedIconColor);
						tvTappName.setTextColor(nonSelectedTextColor);
					}
				}
				else if (tab.getSubTapp() != null) {
					SubTapp subTapp = tab.getSubTapp();
					tvTappName.setTypeface(subTapp.isBoldText() ? typeFaceBold : typeFaceNormal);
					if (subTapp.getColor() != null) {
						try {
							rlLeftMenuItemContainer.setBackgroundColor(Color.parseColor(subTapp.getColor()));
						}
						catch (Exception ex) {
							ex.printStackTrace();
							rlLeftMenuItemContainer.setBackgroundColor((hasParent) ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
						}
					}
					else {
						rlLeftMenuItemContainer.setBackgroundColor((hasParent) ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
					}
					if (subTapp.getColorText() != null) {
						try {
							itvTappIcon.setTextColor(Color.parseColor(subTapp.getColorText()));
							tvTappName.setTextColor(Color.parseColor(subTapp.getColorText()));
						}
						catch (Exception ex) {
							ex.printStackTrace();
							itvTappIcon.setTextColor(nonSelectedIconColor);
							tvTappName.setTextColor(nonSelectedTextColor);
						}
					}
					else {
						itvTappIcon.setTextColor(nonSelectedIconColor);
						tvTappName.setTextColor(nonSelectedTextColor);
					}
				}
				else {
					// Only tabs that neither are a SubTapp nor have one get suffix colors in the
					// unselected state.
					tvTappName.setTypeface(typeFaceNormal);
					itvTappIcon.setTextColor(nonSelectedIconColor);
					rlLeftMenuItemContainer.setBackgroundColor((hasParent) ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
					tvTappName.setTextColor(nonSelectedTextColor);
					if (tab.getSuffix() != null) {
						itvTappSuffixIcon.setTextColor(nonSelectedIconColor);
						tvTappSuffixText.setTextColor(nonSelectedTextColor);
						if (tab.getSuffix().getText() != null && tab.getSuffix().getText().getColor() != null) {
							try {
								tvTappSuffixText.setTextColor(Color.parseColor((tab.getSuffix().getText().getColor().startsWith("#") ? "" : "#") + tab.getSuffix().getText().getColor()));
							}
							catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						if (tab.getSuffix().getIcon() != null && tab.getSuffix().getIcon().getColor() != null) {
							try {
								itvTappSuffixIcon.setTextColor(Color.parseColor((tab.getSuffix().getIcon().getColor().startsWith("#") ? "" : "#") + tab.getSuffix().getIcon().getColor()));
							}
							catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
				
				// Admin-only tabs are dimmed only when unselected, since the selected branch sets
				// alpha back to 1. This icon color overrides any color chosen above.
				if (tab.isOnlyInAdminUAC()) {
					itvTappIcon.setTextColor(onlyAdminTappTextColor);
					itvTappIcon.setAlpha(0.3f);
					tvTappName.setAlpha(0.5f);
				}
				else {
					itvTappIcon.setAlpha(1f);
					tvTappName.setAlpha(1f);
				}
			}
		}
	}
}
