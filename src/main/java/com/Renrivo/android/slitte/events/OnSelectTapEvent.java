/*
 * Carries a request to select a tapp, identified by ID, list position, name or text, plus a
 * parameter string and flags for the menu and default selection. Each constructor stores the value
 * in only the field that matches the given type, so a receiver should read getType() first and
 * then the matching getter. Typed constructors keep the type only for the kinds they accept. The
 * untyped String constructors set UNKNOWN and fill every identifier field from the same value.
 */
package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that a tapp has been selected
 */
public class OnSelectTapEvent
{
    //region Variables
    private String name;
    private String text;
    private int tappID;
    private int position;
    private String params;
    /**
     * Stays true unless a constructor that takes menuForceClose is used.
     */
    private boolean menuForceClose = true;
    private TapEventType type;
    private boolean onlyNormalTapp;
    private boolean noDefaultSelect;
    //endregion

    //region Constructor
    public OnSelectTapEvent(int value, String params, TapEventType type, boolean onlyNormalTapp)
    {
        this.params = params;
        // With a null type, type stays null and value is dropped, leaving tappID and position at
        // 0.
        if(type != null)
        {
            // An int value is kept only for TAPPID or POSITION; NAME, TEXT and UNKNOWN leave type
            // null and discard the value.
            switch(type)
            {
                case TAPPID:
                    this.type = type;
                    this.tappID = value;

                    break;
                case POSITION:
                    this.type = type;
                    this.position = value;
                    // onlyNormalTapp is stored only for POSITION, so a TAPPID event always reports
                    // false.
                    this.onlyNormalTapp = onlyNormalTapp;
                    break;
                case UNKNOWN:

                    break;
                case NAME:
                    break;
                case TEXT:
                    break;
            }
        }
    }

    /**
     * Same mapping as the first int constructor, but it also sets menuForceClose.
     */
    public OnSelectTapEvent(int value, String params, boolean menuForceClose, TapEventType type, boolean onlyNormalTapp)
    {
        this.params = params;
        this.menuForceClose = menuForceClose;
        if(type != null)
        {
            switch(type)
            {
                case TAPPID:
                    this.type = type;
                    this.tappID = value;
                    break;
                case POSITION:
                    this.type = type;
                    this.position = value;
                    this.onlyNormalTapp = onlyNormalTapp;
                    break;
                case UNKNOWN:

                    break;
                case NAME:
                    break;
                case TEXT:
                    break;
            }
        }
    }

    /**
     * Same mapping as the first int constructor; noDefaultSelect is set only here and is false
     * otherwise.
     */
    public OnSelectTapEvent(int value, String params, TapEventType type, boolean onlyNormalTapp, boolean noDefaultSelect)
    {
        this.params = params;
        this.noDefaultSelect = noDefaultSelect;
        if(type != null)
        {
            switch(type)
            {
                case TAPPID:
                    this.type = type;
                    this.tappID = value;

                    break;
                case POSITION:
                    this.type = type;
                    this.position = value;
                    this.onlyNormalTapp = onlyNormalTapp;
                    break;
                case UNKNOWN:

                    break;
                case NAME:
                    break;
                case TEXT:
                    break;
            }
        }
    }

    /**
     * A String value is kept only for NAME or TEXT; any other type, or null, leaves type null.
     */
    public OnSelectTapEvent(String value, String params, TapEventType type)
    {
        this.params = params;
        if(type != null)
        {
            switch(type)
            {
                case TAPPID:
                    break;
                case POSITION:
                    break;
                case UNKNOWN:

                    break;
                case NAME:
                    this.type = type;
                    this.name = value;
                    break;
                case TEXT:
                    this.type = type;
                    this.text = value;
                    break;
            }
        }
    }

    public OnSelectTapEvent(String value, String params, boolean menuForceClose, TapEventType type)
    {
        this.params = params;
        this.menuForceClose = menuForceClose;
        if(type != null)
        {
            switch(type)
            {
                case TAPPID:
                    break;
                case POSITION:
                    break;
                case UNKNOWN:
                    break;
                case NAME:
                    this.type = type;
                    this.name = value;
                    break;
                case TEXT:
                    this.type = type;
                    this.text = value;
                    break;
            }
        }
    }

    /**
     * Untyped form: the receiver decides how to read the value, so it is copied into every
     * identifier field.
     */
    public OnSelectTapEvent(String value, String params, boolean menuForceClose)
    {
        this.menuForceClose = menuForceClose;
        this.params = params;
        type = TapEventType.UNKNOWN;
        name = value;
        text = value;
        // For "12", tappID and position both become 12; for "news" both become Integer.MIN_VALUE.
        tappID = parseIntOrMin(value);
        position = parseIntOrMin(value);
    }

    /**
     * Like the constructor above but leaves menuForceClose at its default true.
     */
    public OnSelectTapEvent(String value, String params)
    {
        this.params = params;
        type = TapEventType.UNKNOWN;
        name = value;
        text = value;
        tappID = parseIntOrMin(value);
        position = parseIntOrMin(value);
    }

    /**
     * Integer.parseInt also throws NumberFormatException on null, so a null value gives
     * Integer.MIN_VALUE instead of failing.
     */
    private static int parseIntOrMin(String value)
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch(NumberFormatException e)
        {
            // Integer.MIN_VALUE marks a value that is not numeric, since 0 could be a real ID or
            // position.
            return Integer.MIN_VALUE;
        }
    }
    //endregion

    //region Getter and Setter
    public String getName()
    {
        return name;
    }

    public String getText()
    {
        return text;
    }

    public int getTappID()
    {
        return tappID;
    }

    public int getPosition()
    {
        return position;
    }

    public boolean isMenuForceClose()
    {
        return menuForceClose;
    }

    public String getParams()
    {
        return params;
    }

    /**
     * Null when a typed constructor got a null type or one it does not handle.
     */
    public TapEventType getType()
    {
        return type;
    }

    /**
     * True only when a POSITION event was built with onlyNormalTapp set.
     */
    public boolean isOnlyNormalTapp()
    {
        return onlyNormalTapp;
    }

    public boolean isNoDefaultSelect()
    {
        return noDefaultSelect;
    }
    //endregion

    public enum TapEventType
    {
        NAME,
        TEXT,
        TAPPID,
        POSITION,
        UNKNOWN
    }
}
