/*
 * Shows a selectable list inside the base dialog's optional content area, with an optional search
 * field and an optional progress spinner. The setters store configuration only until onCreate
 * runs. onCreate then builds the list adapter from m_items, keeps at most one selected item in
 * single-select mode, and wires the positive, negative and cancel actions to the callback with
 * result codes 1, 0 and -1. The inner adapter is both the list's data source and its click
 * handler. It toggles selection flags in m_items and, in single-select mode, dismisses and reports
 * the pick at once. The search watcher refills the adapter from m_items, and addListItems appends
 * entries after creation.
 */
package com.Renrivo.android.slitte.widgets.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.widgets.R;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * ChaynsSelectDialog used for selectable List
 */

public class ChaynsSelectDialog extends ChaynsDialog {

    /**
     * Created in onCreate and null until then; addListItems checks it so appends made before
     * creation are dropped.
     */
    private    ChaynsSelectDialogListAdapter              m_listAdapter;
    /**
     * Full, unfiltered source list. The search filter rebuilds the adapter contents from it, and
     * onItemClick toggles selection flags on its entries.
     */
    private    ArrayList<ChaynsSelectDialogListItem>      m_items;
    private    ListView                                   m_lvChaynsSelectDialogListView;
    private    ProgressBar                                m_pbChaynsSelectDialog;
    private    TextView                                   m_tvChaynsDialogTitle, m_tvChaynsDialogMessage;
    /**
     * m_isCreated is set at the start of onCreate, and from then on every setter below ignores its
     * argument.
     */
    private    boolean                                    m_multiselect, m_isCreated, m_showQuickFinder, m_showWaitCursor;
    /**
     * Receives code 1 with the selected items on confirm or single-select pick, code 0 with null
     * on the negative button, and code -1 with null on cancel.
     */
    private    IValueCallback<SelectDialogCallback>       m_callback;
    private    String                                     m_quickFinderHintText;
    /**
     * Passed straight to setColorFilter as a color value, not resolved as a resource id.
     */
    private    int                                        m_waitCursorColorID;
    /**
     * Only the three-argument constructor sets this. The cancel listener installed in onCreate
     * forwards to it, because that installation takes the place of the listener handed to super.
     */
    private    OnCancelListener                           m_cancelListener;

    /**
     * ChaynsSelectDialog Constructors
     * @param context
     */

    public ChaynsSelectDialog(Context context) {
        super(context);
    }

    public ChaynsSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    protected ChaynsSelectDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        m_cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that configuration calls made from here on no longer change
        // the dialog.
        m_isCreated = true;

        RelativeLayout rlChaynsDialogContentTop = (RelativeLayout)findViewById(R.id.rlChaynsDialogContentTop);
        m_tvChaynsDialogTitle = (TextView) findViewById(R.id.tvChaynsDialogTitle);
        m_tvChaynsDialogMessage = (TextView) findViewById(R.id.tvChaynsDialogMessage);

        RelativeLayout rlChaynsDialogOptionalContent = (RelativeLayout)findViewById(R.id.rlChaynsDialogOptionalContent);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated detached, so its child views are looked up on optContent rather than through
        // the dialog until it is added to the optional container.
        View optContent = inflater.inflate(R.layout.chayns_dialog_list, null, false);
        rlChaynsDialogOptionalContent.setVisibility(View.VISIBLE);

        m_lvChaynsSelectDialogListView = (ListView)optContent.findViewById(R.id.lvChaynsSelectDialogListView);
        if(getColorManager() != null) {
            m_lvChaynsSelectDialogListView.setBackgroundColor(getColorManager().getDialogBackground());
        }
        EditText etChaynsSelectDialogListSearch = (EditText)optContent.findViewById(R.id.etChaynsSelectDialogListSearch);

        rlChaynsDialogOptionalContent.addView(optContent);

        // setListItems may never have been called; an empty list keeps the loops, adapter and
        // filter below working.
        m_items = m_items == null? new ArrayList<ChaynsSelectDialogListItem>() : m_items;

        if(!m_showQuickFinder) {
            etChaynsSelectDialogListSearch.setVisibility(View.GONE);
        }else{
            if(m_quickFinderHintText != null) {
                etChaynsSelectDialogListSearch.setHint(m_quickFinderHintText);
            }
        }
        if(getColorManager() != null) {
            etChaynsSelectDialogListSearch.setTextColor(getColorManager().getBodyText());
        }
        boolean forceShowPic = false;

        // In single-select mode only the first selected item keeps its flag. For example, if items
        // 1 and 3 arrive selected, item 3 is cleared. The same pass also looks for icon URLs.
        if(m_items.size() > 0 && !m_multiselect) {
            boolean found = false;
            for (int i = 0; i < m_items.size(); i++) {
                if (m_items.get(i).isSelected()) {
                    if (found) {
                        m_items.get(i).setSelected(false);
                    }
                    found = true;
                }
                if(m_items.get(i).getIconURL() != null){
                    forceShowPic = true;
                }
            }
        }
        // The second scan covers the cases the first loop skipped: multiselect or no icon found.
        // Any non-null icon URL turns the image column on for every row.
        if(!forceShowPic){
            for(int i = 0; i < m_items.size(); i++){
                if(m_items.get(i).getIconURL() != null){
                    forceShowPic = true;
                    break;
                }
            }
        }

        // The adapter gets its own fresh list, so clear() during filtering empties only that copy
        // while m_items stays complete.
        m_listAdapter = new ChaynsSelectDialogListAdapter(getContext(), R.layout.chayns_dialog_list_item, new ArrayList<ChaynsSelectDialogListItem>());
        m_listAdapter.setForceShowPic(forceShowPic);
        m_listAdapter.addAll(m_items);

        m_lvChaynsSelectDialogListView.setAdapter(m_listAdapter);
        // The adapter doubles as the click listener, so selection logic lives in onItemClick.
        m_lvChaynsSelectDialogListView.setOnItemClickListener(m_listAdapter);

        if(m_showWaitCursor) {
            m_pbChaynsSelectDialog = (ProgressBar)optContent.findViewById(R.id.pbChaynsSelectDialog);
            // The spinner stays visible until addListItems delivers items and hides it.
            m_pbChaynsSelectDialog.getIndeterminateDrawable().setColorFilter(m_waitCursorColorID, PorterDuff.Mode.SRC_ATOP);
            m_pbChaynsSelectDialog.setVisibility(View.VISIBLE);
        }

        // The button appears when it has text or a recognised icon. A positive close time is
        // appended to the label, e.g. text "OK" with time 5 gives "OK (5 Sek.)".
        if (m_PositiveText != null || (m_PositiveIcon != null && IconManager.getINSTANCE().isIcon(m_PositiveIcon))) {
            if (m_PositiveText != null) {
                m_tvChaynsDialogPositive.setText(m_PositiveText + (m_positiveCloseTime > 0 ? (" (" + m_positiveCloseTime + " Sek.)") : ""));
                m_tvChaynsDialogPositive.setVisibility(View.VISIBLE);
            }
            if (m_PositiveIcon != null && IconManager.getINSTANCE().isIcon(m_PositiveIcon)) {
                m_itvChaynsDialogPositive.setText(IconManager.getINSTANCE().getFontAwesomeIcon(m_PositiveIcon));
                if(m_PositiveIconColor != null){
                    m_itvChaynsDialogPositive.setTextColor(Color.parseColor(m_PositiveIconColor));
                }
                m_itvChaynsDialogPositive.setVisibility(View.VISIBLE);
            }
            m_llChaynsDialogPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is built from the adapter's current contents, so while a search
                    // filter is active only selected rows still shown are reported.
                    dismiss();
                    if (m_PositiveClickListener != null) {
                        m_PositiveClickListener.onClick(v);
                    }
                    if (m_callback != null){
                        ArrayList<ChaynsSelectDialogListItem> retval = new ArrayList<ChaynsSelectDialogListItem>();
                        for (int i = 0; i < m_listAdapter.getCount(); i++) {
                            if (m_listAdapter.getItem(i).isSelected()) {
                                retval.add(m_listAdapter.getItem(i));
                            }
                        }
                        m_callback.callback(new SelectDialogCallback(1, retval));
                    }
                }
            });
        }

        // Same visibility rules as the positive button, but the callback gets code 0 and no items.
        if (m_NegativeText != null || (m_NegativeIcon != null && IconManager.getINSTANCE().isIcon(m_NegativeIcon))) {
            if (m_NegativeText != null) {
                m_tvChaynsDialogNegative.setText(m_NegativeText + (m_negativeCloseTime > 0 ? (" (" + m_negativeCloseTime + " Sek.)") : ""));
                m_tvChaynsDialogNegative.setVisibility(View.VISIBLE);
            }
            if (m_NegativeIcon != null && IconManager.getINSTANCE().isIcon(m_NegativeIcon)) {
                m_itvChaynsDialogNegative.setText(IconManager.getINSTANCE().getFontAwesomeIcon(m_NegativeIcon));
                if(m_NegativeIconColor != null){
                    m_itvChaynsDialogNegative.setTextColor(Color.parseColor(m_NegativeIconColor));
                }
                m_itvChaynsDialogNegative.setVisibility(View.VISIBLE);
            }
            m_llChaynsDialogNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (m_NegativeClickListener != null) {
                        m_NegativeClickListener.onClick(v);
                    }
                    if (m_callback != null){
                        m_callback.callback(new SelectDialogCallback(0, null));
                    }
                }
            });
        }

        // Back press or outside touch reports code -1 after forwarding to the listener kept from
        // the constructor.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(m_cancelListener != null){
                    m_cancelListener.onCancel(dialog);
                }
                if(m_callback != null){
                    m_callback.callback(new SelectDialogCallback(-1, null));
                }
            }
        });

        etChaynsSelectDialogListSearch.clearFocus();
        etChaynsSelectDialogListSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                // Each text change rebuilds the adapter from the full list with a case-insensitive
                // substring match. For example, "an" keeps "Banana" and "ANT", and empty text
                // keeps everything because contains("") is true.
                m_listAdapter.clear();
                ArrayList<ChaynsSelectDialogListItem> toAdd = new ArrayList<ChaynsSelectDialogListItem>();
                for (int i = 0; i < m_items.size(); i++) {
                    if (m_items.get(i).getValue().toLowerCase().contains(s.toString().toLowerCase())) {
                        toAdd.add(m_items.get(i));
                    }
                }

                m_listAdapter.addAll(toAdd);
                // Makes the list redraw with the filtered rows.
                m_listAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Like the other setters here, this has effect only before onCreate; afterwards the call is
     * ignored.
     */
    public void setMultiSelect(boolean multiSelect) {
        if(!m_isCreated){
            m_multiselect = multiSelect;
        }
    }

    public void setListItems(ArrayList<ChaynsSelectDialogListItem> items) {
        if(!m_isCreated){
            m_items = items;
        }
    }

    /**
     * Does nothing before onCreate because the list view is still null. Otherwise the work is
     * posted to the list view's message queue. The new items go into both m_items and the adapter,
     * the image column flag is recomputed across all items, and the spinner is hidden.
     */
    public void addListItems(final ArrayList<ChaynsSelectDialogListItem> items) {
        if(m_lvChaynsSelectDialogListView != null) {
            m_lvChaynsSelectDialogListView.post(new Runnable() {
                @Override
                public void run() {
                    if (m_isCreated && m_listAdapter != null) {

                        m_items.addAll(items);
                        boolean forceShowPic = false;
                        // Stops at the first icon URL; one is enough to show the image column for
                        // all rows.
                        for (int i = 0; i < m_items.size(); i++) {
                            if (m_items.get(i).getIconURL() != null) {
                                forceShowPic = true;
                                break;
                            }
                        }
                        m_listAdapter.setForceShowPic(forceShowPic);
                        m_listAdapter.addAll(items);
                        m_listAdapter.notifyDataSetChanged();
                        if(m_pbChaynsSelectDialog != null){
                            m_pbChaynsSelectDialog.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }


    /**
     * Ignored after onCreate, so the callback must be supplied before the dialog is shown.
     */
    public void setCallback(IValueCallback<SelectDialogCallback> callback) {
        if(!m_isCreated){
            m_callback = callback;
        }
    }

    public void setQuickfinder(boolean on) {
        if(!m_isCreated){
            m_showQuickFinder = on;
        }
    }

    /**
     * The hint is applied only when the quick finder is on and the hint is non-null.
     */
    public void setQuickfinder(boolean on, String hintText) {
        if(!m_isCreated){
            m_showQuickFinder = on;
            m_quickFinderHintText = hintText;
        }
    }

    /**
     * colorID becomes the spinner's tint; both values are ignored once the dialog is created.
     */
    public void setShowWaitCursor(boolean waitcursor, int colorID) {
        if(!m_isCreated) {
            m_showWaitCursor = waitcursor;
            m_waitCursorColorID = colorID;
        }
    }

    /**
     * Renders rows with recycled views and handles row clicks, reading the outer dialog's items,
     * multiselect flag and callback.
     */
    private class ChaynsSelectDialogListAdapter extends ArrayAdapter<ChaynsSelectDialogListItem> implements AdapterView.OnItemClickListener
    {

        private LayoutInflater m_inflater;
        /**
         * When true, every row reserves the image container, even rows without an icon, so row
         * text lines up.
         */
        private boolean        m_forceShowPic;

        public ChaynsSelectDialogListAdapter(Context context, int resource, List<ChaynsSelectDialogListItem> objects) {
            super(context, resource, objects);
            this.m_inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered. Its child lookups are
            // cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = m_inflater.inflate(R.layout.chayns_dialog_list_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.rlChaynsSelectDialogItem = (RelativeLayout)convertView.findViewById(R.id.rlChaynsSelectDialogItem);
                viewHolder.vChaynsSelectDialogListDivider = convertView.findViewById(R.id.vChaynsSelectDialogListDivider);
                viewHolder.tvChaynsSelectDialogListText = (TextView) convertView.findViewById(R.id.tvChaynsSelectDialogListText);
                viewHolder.ivChaynsSelectDialogListImage = (ImageView) convertView.findViewById(R.id.ivChaynsSelectDialogListImage);
                viewHolder.itvChaynsSelectDialogListIcon = (IconTextView)convertView.findViewById(R.id.itvChaynsSelectDialogListIcon);
                viewHolder.rlChaynsSelectDialogListImageContainer = (RelativeLayout)convertView.findViewById(R.id.rlChaynsSelectDialogListImageContainer);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Unselected rows use the dialog background and selected rows the active list
            // background. Without a color manager both cases are white.
            int bgColor;
            if(getColorManager() != null){
                bgColor = getColorManager().getDialogBackground();
            }else{
                bgColor = getContext().getResources().getColor(android.R.color.white);
            }

            if (getItem(position).isSelected()) {
                if(getColorManager() != null) {
                    bgColor = getColorManager().getDialogListBackgroundActive();
                }else{
                    bgColor = getContext().getResources().getColor(android.R.color.white);
                }
            }
            viewHolder.rlChaynsSelectDialogItem.setBackgroundColor(bgColor);
            // The first row hides its divider, so dividers appear only between rows.
            viewHolder.vChaynsSelectDialogListDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            if(getColorManager() != null) {
                viewHolder.vChaynsSelectDialogListDivider.setBackgroundColor(getColorManager().getDialogListDivider());
            }
            viewHolder.tvChaynsSelectDialogListText.setText(getItem(position).getValue());
            if(getColorManager() != null) {
                viewHolder.tvChaynsSelectDialogListText.setTextColor(getColorManager().getBodyText());
            }
            if(m_forceShowPic) {
                viewHolder.rlChaynsSelectDialogListImageContainer.setVisibility(View.VISIBLE);
                // A recognised icon name is shown as a font glyph. The item's own color takes
                // precedence, then the color manager's list icon color.
                if(IconManager.getINSTANCE().isIcon(getItem(position).getIconURL())){
                    viewHolder.itvChaynsSelectDialogListIcon.setVisibility(View.VISIBLE);
                    viewHolder.ivChaynsSelectDialogListImage.setVisibility(View.GONE);
                    viewHolder.itvChaynsSelectDialogListIcon.setText(IconManager.getINSTANCE().getFontAwesomeIcon(getItem(position).getIconURL()));
                    if(getItem(position).getIconColor() != null){
                        viewHolder.itvChaynsSelectDialogListIcon.setTextColor(Color.parseColor(getItem(position).getIconColor()));
                    }else if(getColorManager() != null){
                        viewHolder.itvChaynsSelectDialogListIcon.setTextColor(getColorManager().getDialogListIcon());
                    }
                }else{
                    viewHolder.itvChaynsSelectDialogListIcon.setVisibility(View.GONE);
                    // The image is cleared before loading, so a recycled row does not keep showing
                    // the previous row's picture while Picasso fetches the URL.
                    viewHolder.ivChaynsSelectDialogListImage.setTag(getItem(position).getIconURL());
                    viewHolder.ivChaynsSelectDialogListImage.setVisibility(View.VISIBLE);
                    viewHolder.ivChaynsSelectDialogListImage.setImageBitmap(null);
                    // Null or empty URLs leave the image view blank but still visible.
                    if(getItem(position).getIconURL() != null && getItem(position).getIconURL().length() > 0) {
                        Picasso.with(getContext()).load(getItem(position).getIconURL()).into(viewHolder.ivChaynsSelectDialogListImage);
                    }
                }
            }else{
                viewHolder.rlChaynsSelectDialogListImageContainer.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Walks the full list. In single-select mode it clears every other item and toggles the
         * clicked one; in multiselect mode it toggles only the clicked one. Each flag is then
         * copied to the matching adapter entry found via getPosition, which returns -1 for rows
         * filtered out. Example: A is selected and B is clicked in single mode, so A becomes false
         * and B true.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChaynsSelectDialogListItem item = getItem(position);
            for (int i = 0; i < m_items.size(); i++) {
                if (!m_multiselect && !m_items.get(i).equals(item)) {
                    m_items.get(i).setSelected(false);
                } else if (m_items.get(i).equals(item)) {
                    m_items.get(i).setSelected(!m_items.get(i).isSelected());
                }
                int itemPosition = getPosition(m_items.get(i));
                if(itemPosition > -1){
                    getItem(itemPosition).setSelected(m_items.get(i).isSelected());
                }
            }
            // A single-select click finishes the dialog at once. Clicking the already selected
            // item toggles it off, so the callback then receives an empty list.
            if (!m_multiselect) {
                dismiss();
                if (m_callback != null){
                    ArrayList<ChaynsSelectDialogListItem> retval = new ArrayList<ChaynsSelectDialogListItem>();
                    for (int i = 0; i < m_listAdapter.getCount(); i++) {
                        if (m_listAdapter.getItem(i).isSelected()) {
                            retval.add(m_listAdapter.getItem(i));
                        }
                    }
                    m_callback.callback(new SelectDialogCallback(1, retval));
                }
            }
            // Redraws the rows so their background colors match the new selection flags.
            notifyDataSetChanged();
        }

        public void setForceShowPic(boolean _forceShow){
            this.m_forceShowPic = _forceShow;
        }

        /**
         * Caches the row's child views so getView skips the findViewById lookups on recycled rows.
         */
        private class ViewHolder{
            protected RelativeLayout  rlChaynsSelectDialogItem;
            protected View            vChaynsSelectDialogListDivider;
            protected TextView        tvChaynsSelectDialogListText;
            protected RelativeLayout  rlChaynsSelectDialogListImageContainer;
            protected ImageView       ivChaynsSelectDialogListImage;
            protected IconTextView    itvChaynsSelectDialogListIcon;
        }
    }
}
