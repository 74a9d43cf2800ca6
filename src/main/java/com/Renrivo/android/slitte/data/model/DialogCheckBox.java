package com.Renrivo.android.slitte.data.model;

/**
 * A class for Dialog CheckBox related Info.
 */
public class DialogCheckBox
{
    /**
     * @brief Title
     */
    private String  m_title  = null;

    /**
     * @brief Active
     */
    private boolean m_active = false;

    public DialogCheckBox(String _title, boolean _active)
    {
        this.m_title = _title;
        // Goes through setActive, so both paths assign the flag the same way.
        this.setActive(_active);
    }

    /**
     * @return the m_title
     */
    public String getTitle()
    {
        return m_title;
    }

    /**
     * @return the m_active
     */
    public boolean getActive()
    {
        return m_active;
    }


    /**
     * @param _value The active to set
     */
    public void setActive(boolean _value)
    {
        this.m_active = _value;
    }
}
