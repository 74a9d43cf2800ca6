/*
 * Wraps a ChaynsWebView in a pull-to-refresh container and reloads the web view's tab when the
 * user pulls. The refresh handler reads the Tab stored as the web view's tag, resets the view and
 * loads the tab's URL. Once that load calls back, it removes the tab's URL parameter from the app.
 * The container passes itself to the web view as an ICallback, and its callback() clears the
 * spinner. restoreState puts a saved tab back from a bundle and hides the placeholder container.
 */
package com.Renrivo.android.slitte.web;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.widgets.BaseSwipeToRefresh;

public class ChaynsSwipeToRefreshWebView extends BaseSwipeToRefresh<ChaynsWebView, RelativeLayout, ProgressBar, FloatingActionButton> implements SwipeRefreshLayout.OnRefreshListener, ICallback {

	private View rlTappPlaceholderContainer;

	public ChaynsSwipeToRefreshWebView(Context context, RelativeLayout view, ProgressBar _progressbar, FloatingActionButton _fabButton, Tab tab) {
		super(context, view, _progressbar, _fabButton, tab);

		rlTappPlaceholderContainer = view;

		// Only this constructor registers the refresh listener; the AttributeSet constructor does
		// not set one here.
		this.setOnRefreshListener(this);
	}

	public ChaynsSwipeToRefreshWebView(Context context, AttributeSet attrs, RelativeLayout view) {
		super(context, attrs);
		rlTappPlaceholderContainer = view;
	}

	@Override
	protected ChaynsWebView createRefreshableView(Context context) {
		return new ChaynsWebView(context);
	}

	@Override
	protected ChaynsWebView createRefreshableView(Context context, RelativeLayout view, Tab tab) {
		rlTappPlaceholderContainer = view;
		return new ChaynsWebView(context, view, null, null, this, tab);
	}

	@Override
	protected ChaynsWebView createRefreshableView(Context context, RelativeLayout view, ProgressBar _progressbar, FloatingActionButton _fabButton, Tab tab) {
		return new ChaynsWebView(context, view, _progressbar, _fabButton, this, tab);
	}

	@Override
	protected ChaynsWebView createRefreshableView(Context context, AttributeSet attrs) {
		return new ChaynsWebView(context, attrs);
	}

	@Override
	public void onRefresh() {
		if (getRefreshView().getTag() instanceof Tab) {
			if (getRefreshView().getTag() != null) {
				final Tab tab = (Tab) getRefreshView().getTag();

				getRefreshView().reset();
				getRefreshView().setWatchDog(null);
				getRefreshView().loadUrl(tab.getUrl(), new ICallback() {
					@Override
					public void callback() {
						if (tab != null) {
							// The tab's URL parameter is removed only after the load reports back
							// through this callback.
							SlitteApp.removeTappURLParam(tab.getTappID());
						}
					}
				});
			}
		}
		// The spinner stays only while a tab is loading; callback clears it.
		this.setRefreshing(getRefreshView().getTag() instanceof Tab);
	}

	@Override
	public void callback() {
		this.setRefreshing(false);
	}

	public void disablePullToRefresh(boolean _disablePullToRefresh) {
		// The flag goes straight to setEnabled: true enables pull-to-refresh and false turns it
		// off.
		this.setEnabled(_disablePullToRefresh);
	}

	public void restoreState(Bundle _bundle) {
		getRefreshView().restoreState(_bundle);
		getRefreshView().setVisibility(View.VISIBLE);
		getRefreshView().setIsRestoredState(true);
		// The tab is expected under "TAB_ARGS_PARCEL"; if it is missing the tag becomes null, and
		// a later pull then loads nothing and stops the spinner at once.
		Tab tab = _bundle.getParcelable("TAB_ARGS_PARCEL");
		getRefreshView().setTag(tab);

		// Null only when no container view was supplied to the constructor.
		if (rlTappPlaceholderContainer != null) {
			rlTappPlaceholderContainer.setVisibility(View.GONE);
		}
	}
}
