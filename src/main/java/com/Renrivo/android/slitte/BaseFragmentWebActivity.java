package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.slitte.fragments.NewURLFragment;

/**
 * Base of the activities that show one page in a NewURLFragment (WebActivity, TobitLoginActivity):
 * holds the fragment and the wait cursor that the subclasses set up in onCreate, and answers the
 * upload settings of the fragment's web view.
 */
public class BaseFragmentWebActivity extends BaseFragmentActivity implements BaseFragmentActivity.IActivityResult
{
	protected NewURLFragment m_urlFragment;
	protected ProgressBar    m_waitCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActivityResultInterface(this);
	}

	public void showProgressBar()
	{
		if(m_waitCursor != null)
		{
			m_waitCursor.post(new Runnable()
			{
				@Override
				public void run()
				{
					Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_in);
					m_waitCursor.setVisibility(View.VISIBLE);
					m_waitCursor.setAnimation(anim);
				}
			});
		}
	}

	public void hideProgressBar()
	{
		if(m_waitCursor != null)
		{
			m_waitCursor.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(m_waitCursor.getVisibility() == View.VISIBLE)
					{
						m_waitCursor.setAnimation(AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_out));
					}
					m_waitCursor.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Turns the fragment's pull to refresh on or off; posted to the view's thread, so any thread may call it.
	 */
	public void pulltoRefresh(final boolean _enabled)
	{
		if(m_urlFragment != null && m_urlFragment.getRefreshableView() != null)
		{
			m_urlFragment.getRefreshableView().post(new Runnable()
			{
				@Override
				public void run()
				{
					m_urlFragment.getRefreshableView().setEnabled(_enabled);
				}
			});
		}
	}

	@Override
	public UploadImageCall.Options getImageOptions()
	{
		return m_urlFragment != null && m_urlFragment.getWebView() != null ? m_urlFragment.getWebView().getImageOptions() : null;
	}

	@Override
	public String getFileUploadServer()
	{
		return m_urlFragment != null && m_urlFragment.getWebView() != null ? m_urlFragment.getWebView().getFileUploadServerUrl() : null;
	}

	@Override
	public View getSnackbarContainer()
	{
		return findViewById(R.id.vSnackbarContainer);
	}
}
