/*
 * Describes one tapp: its id, type, URLs, names, images, RSS display options, access rules, layout
 * and suffix. Child tapps can be nested through a list of Tapp. Every getter returns a stored
 * field directly; there are no setters. Unset fields keep their declared defaults.
 */
package com.Renrivo.android.chayns.api.models;

import java.util.ArrayList;

public class Tapp
{
	/**
	 * Neither enum is used by a field here; type and sectionType stay plain ints, and this class
	 * does no conversion between them.
	 */
	public enum TAPP_TYPE
	{
		UNKNOWN,
	    GROUP,
	    ADMIN_GROUP,
	    RSS,
	    URL,
	    ALBUM
	}
	
	public enum SECTION_TYPE
	{
	    GENERAL,
	    ADMIN
	}
	
	private int id;
	private int type;
	private boolean showOnlyInAdminMode;
	private int sortId;
	private String internalName;
	private String url;
	private String icon;
	private String showName;
	private String title;
	private String subTitle;
	private Image tappImage;
	private int rssDisplayType;
	/**
	 * showRssDate, sendAuthenticationHeader and resourceCaching default to true; the other
	 * booleans default to false.
	 */
	private boolean showRssDate = true;
	private boolean exclusiveView;
	private boolean postTobitAccessToken;
	private boolean sendAuthenticationHeader = true;
	/**
	 * Group ids are boxed Integers in a list that may be null when absent.
	 */
	private ArrayList<Integer> uacGroupIds;
	private boolean requiresLogin;
	private boolean resourceCaching = true;
	/**
	 * Child tapps of the same type form a tree, so code walking it must recurse and handle a null
	 * list at each level.
	 */
	private ArrayList<Tapp> tapps;
	private boolean initiallyOpened;
	private boolean hideFromMenu;
	private String customUrl;
	/**
	 * May be null; LayoutOptions.getViewMode supplies its own TITLE_IMAGE fallback only once an
	 * instance exists.
	 */
	private LayoutOptions layoutOptions;
	private int sectionType;
	private Suffix suffix;

	public int getId()
	{
		return id;
	}

	public int getType()
	{
		return type;
	}

	public boolean isShowOnlyInAdminMode()
	{
		return showOnlyInAdminMode;
	}

	public int getSortId()
	{
		return sortId;
	}

	public String getInternalName()
	{
		return internalName;
	}

	public String getUrl()
	{
		return url;
	}

	public String getIcon()
	{
		return icon;
	}

	public String getShowName()
	{
		return showName;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public String getSubTitle()
	{
		return this.subTitle;
	}
	
	public Image getTappImage()
	{
		return this.tappImage;
	}

	public int getRssDisplayType()
	{
		return rssDisplayType;
	}

	public boolean isShowRssDate()
	{
		return showRssDate;
	}

	public boolean isExclusiveView()
	{
		return exclusiveView;
	}

	public boolean isPostTobitAccessToken()
	{
		return postTobitAccessToken;
	}

	public boolean isSendAuthenticationHeader()
	{
		return sendAuthenticationHeader;
	}

	public ArrayList<Integer> getUacGroupIds()
	{
		return uacGroupIds;
	}

	public boolean isRequiresLogin()
	{
		return requiresLogin;
	}

	public boolean isResourceCaching()
	{
		return resourceCaching;
	}

	public ArrayList<Tapp> getTapps()
	{
		return tapps;
	}

	public boolean isInitiallyOpened()
	{
		return initiallyOpened;
	}

	public boolean isHideFromMenu()
	{
		return hideFromMenu;
	}

	public String getCustomUrl()
	{
		return customUrl;
	}

	public LayoutOptions getLayoutOptions()
	{
		return layoutOptions;
	}

	public int getSectionType()
	{
		return sectionType;
	}
	
	public Suffix getSuffix()
	{
		return suffix;
	}
}
