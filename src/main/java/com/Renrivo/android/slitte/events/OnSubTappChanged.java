/*
 * Holds a list of subtapps and filters it by parent tapp ID on request. Each call to getSubTapp
 * scans the stored list again, and the list is returned as stored.
 */
package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.SubTapp;

import java.util.ArrayList;

/**
 * Notify that subtapps changed
 */
public class OnSubTappChanged
{
	//region Variables
    private ArrayList<SubTapp> m_tapps;
	//endregion

	//region Constructor

    public OnSubTappChanged(ArrayList<SubTapp> _tapps)
    {
        this.m_tapps = _tapps;
    }
	//endregion

	//region Getter and Setter
    public ArrayList<SubTapp> getSubTapp(int _parentTappID)
    {
        // Result stays null, not an empty list, when the stored list is null or no entry matches,
        // so callers must check for null.
        ArrayList<SubTapp> retval = null;
        if (m_tapps != null)
        {
            for (int i = 0; i < m_tapps.size(); i++)
            {
                // Matching is left to each SubTapp; entries keep their order.
                if (m_tapps.get(i).isMySubTapp(_parentTappID))
                {
                    if (retval == null)
                    {
                        retval = new ArrayList<SubTapp>();
                    }
                    retval.add(m_tapps.get(i));
                }
            }
        }
        return retval;
    }

    public ArrayList<SubTapp> getSubTapps()
    {
        return m_tapps;
    }

	//endregion
}
