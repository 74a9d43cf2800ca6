/*
 * Base SwipeRefreshLayout that holds exactly one child, built by a subclass through one of the
 * abstract createRefreshableView overloads, and stretches it to fill the layout. Each constructor
 * calls the overload that matches its own arguments and then init(), which adds the child and
 * colors the refresh indicator from ColorManager.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.data.model.Tab;

public abstract class BaseSwipeToRefresh<T extends View,S extends View,K extends View,Z extends View> extends SwipeRefreshLayout {
	private  T m_refreshView;

	public BaseSwipeToRefresh(final Context context) {
		super(context);
		// Runs inside the superclass constructor, before subclass field initializers, so
		// implementations must not rely on their own instance fields.
		m_refreshView = createRefreshableView(context);
		init();
	}


	public BaseSwipeToRefresh(final Context context, final S headerView,final K titleTopView,final Z titleBottomView,Tab _tab) {
		super(context);
		m_refreshView = createRefreshableView(context,headerView,titleTopView,titleBottomView,_tab);
		init();
	}
	
	public BaseSwipeToRefresh(final Context context, final AttributeSet attrs) {
		super(context,attrs);
		m_refreshView = createRefreshableView(context,attrs);
		init();
	}
	
	/**
	 * Needs m_refreshView already set by the calling constructor; with null from the factory,
	 * setLayoutParams throws.
	 */
	private void init(){
		m_refreshView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		addView(m_refreshView);
		setColorSchemeColors(ColorManager.getINSTANCE().getPullToRefresh());
	}
	
	protected abstract T createRefreshableView(Context context,AttributeSet attrs);
	
	protected abstract T createRefreshableView(Context context,S headerView,K titleView,Z navigationView,Tab _tab);
	
	protected abstract T createRefreshableView(Context context,S headerView,Tab _tab);
	
	protected abstract T createRefreshableView(final Context context);

	public T getRefreshView(){
		return m_refreshView;
	}
	
}
