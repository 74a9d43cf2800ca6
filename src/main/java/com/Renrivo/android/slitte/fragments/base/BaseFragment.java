/*
 * Paints the fragment's root view, if one exists, with the shared ColorManager background color,
 * then runs the base onActivityCreated.
 */
package com.Renrivo.android.slitte.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.Renrivo.android.colors.ColorManager;

public class BaseFragment extends Fragment
{

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		if (getView() != null)
		{
			getView().setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());			
		}
		super.onActivityCreated(savedInstanceState);
	}

}
