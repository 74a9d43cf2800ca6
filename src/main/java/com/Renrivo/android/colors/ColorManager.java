/*
 * Builds a themed palette of opaque colours by blending one main colour with fixed greys, white or
 * black, with a light or dark mode choosing the base and weight for each UI element. A single
 * shared instance holds the main colour and the mode. The first initialize call creates it,
 * clearInstance discards it, and getINSTANCE can create it lazily through a registered
 * IColorInitialize callback. Each element getter picks a base colour and a weight for the current
 * mode and hands both to calculateColor, which mixes the channels. Text getters return fixed
 * palette colours unchanged, and the static getUserColor maps a name's letter to a colour
 * resource.
 */
package com.Renrivo.android.colors;

import android.content.Context;
import android.graphics.Color;

public class ColorManager
{
	/**
	 * Main colour that every blend weighs against its base; calculateColor reads only its low 24
	 * bits, so any alpha it carries is ignored.
	 */
	private int m_100Percent = 0;
	private static ColorManager INSTANCE;
	/**
	 * Fixed when the instance is created. Every mode-dependent getter switches on it, so a null
	 * mode passed to initialize makes those getters throw NullPointerException.
	 */
	private MODE mode;
	
	public enum MODE {LIGHT, DARK};
	
	private enum COLORS
	{
		/**
		 * Each value is a #RRGGBB string, so Color.parseColor yields a fully opaque colour; the
		 * string is parsed again on every getColor call.
		 */
		WHITE("#FFFFFF")
		, BLACK("#000000")
		, BACKGROUND("#333333")
		, BACKGROUND2("#505050")
		, BACKGROUND3("#5c5c5c")
		, BACKGROUND4("#484848")
		, BACKGROUND5("#c2c2c2")
		, BACKGROUND7("#767676")
		, BACKGROUND8("#4d4d4d")	
		, BACKGROUND9("#666666")
		, BACKGROUND10("#1a1a1a")
		, BACKGROUND11("#595959")
		, BACKGROUND12("#373737")
		, BACKGROUND13("#232323")		
		, BACKGROUND14("#999999")	
		;
		
		private String value;
		 
		private COLORS(String _value) {
			value = _value;
		}
		
		public String getValue(){
			return value;
		}
		
		public int getColor(){
			return Color.parseColor(value);
		}
	}
	
	/**
	 * Unlike COLORS, these are mostly returned as they are, so the main colour does not affect
	 * text; getSubTitle is the one getter that passes one of them through calculateColor.
	 */
	private enum TEXT
	{
		LIGHT_NORMAL("#545454")
		, WHITE("#FFFFFF")
		, DARK_NORMAL("#cdcdcd")
		, DARK_SUB_TITLE("#b3b3b3");
		
		private String value;
		 
		private TEXT(String _value) {
			value = _value;
		}
		
		public int getColor(){
			return Color.parseColor(value);
		}
	}

	// *************************************************************************
	// Constructor 
	// *************************************************************************
	
    private ColorManager(int _mainColor, MODE _mode)	{		
    	m_100Percent = _mainColor;
    	mode = _mode;
    }

        
	// *************************************************************************
	// public Methods 
	// *************************************************************************

	public static ColorManager initialize(int _mainColor)
	{
		// Only the first call creates the instance; later calls ignore both arguments and return
		// the existing one, so the colour and mode can only change after clearInstance.
		if (INSTANCE == null)
		{
			// This overload always starts in LIGHT mode.
			INSTANCE = new ColorManager(_mainColor, MODE.LIGHT);
		}
		
		return INSTANCE;
	}	
	
	public static ColorManager initialize(int _mainColor, MODE _mode)
	{
		if (INSTANCE == null)
		{
			INSTANCE = new ColorManager(_mainColor, _mode);
		}
		
		return INSTANCE;
	}	

	
	public static ColorManager getINSTANCE() {
		// Lazy creation happens only through the registered callback. The method returns INSTANCE
		// as it stands afterwards, which is still null when no callback is registered or the
		// callback created nothing.
		if (INSTANCE == null) {
			if (iColorInitialize != null) {
				iColorInitialize.initializeColorManager();
			}
		}
		return INSTANCE;
	}

	/**
	 * Sets the instance to null
	 */
	public static void clearInstance() {
		// After this, the next initialize call builds a new instance with its own colour and mode;
		// existing references to the old instance keep their old values.
		INSTANCE = null;
	}


	/**
	 * Hook that getINSTANCE calls when no instance exists yet.
	 */
	public static interface IColorInitialize {
		void initializeColorManager();
	}

	private static IColorInitialize iColorInitialize;


	public static void register(IColorInitialize initialize) {
		// Replaces any earlier callback; passing null turns off lazy creation in getINSTANCE.
		iColorInitialize = initialize;
	}
	


	public int getColor(float _percent, Object _object)
	{
		// The object argument is ignored; the result depends on the weight alone.
		return getColor(_percent);
	}	
	
	public int getColor(float _percent)
	{
		// Weights up to 1.0 shade the main colour toward white; for example, 0.5 mixes it roughly
		// half and half with white.
		int background = COLORS.WHITE.getColor(); 
		if (_percent > 1.0f)
		{
			// A weight above 1.0 switches to shading toward black, using the distance to the next
			// whole number. For example, 1.3 becomes 2 − 1.3 = 0.7 against black, so a main red
			// channel of 255 gives (178·255)>>8 = 177. Exactly 1.0 stays on the white branch.
			_percent = (float) Math.ceil(_percent) - _percent;
			background = COLORS.BLACK.getColor();
		}
		
		return calculateColor(_percent, background);
	}	

	// 1. StatusBar

	public int getStatusBar()
	{
		int color = 0;
		float percent = 0.0f;
		
		// Every element getter follows this pattern: choose a base colour and a main-colour weight
		// per mode, then blend. A weight left at 0 returns the base itself, with each channel
		// scaled by 255/256.
		switch (mode) {
		case LIGHT:
			percent = 0.9f;
			color = COLORS.BLACK.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND.getColor();			
			break;
		}
		
		// Light mode gives 90% main colour over black, a darker shade. For a main red channel of
		// 255 the weight is (int)(229.5) = 229, and (229·255)>>8 = 228. Dark mode mixes about 10%
		// of the main colour into #333333.
		return calculateColor(percent, color);
	}
	
	// 2. Toolbar

	public int getToolbar()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			// Weight 1.0 returns the main colour itself, apart from the 255/256 scaling.
			percent = 1.0f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND.getColor();			
			break;
		}
		
		return calculateColor(percent, color);
	}	
	
	// 3. Menu SlideIn -> Background Header 	
		
	public int getMenuHeaderBackground()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			percent = 1.0f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND2.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}
	
	// 4.  Background aktiver Menueintrag
	public int getMenuActiveBackground()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			percent = 0.2f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND3.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}

	// 4.1 Icon aktiver Menueintrag
	public int getMenuActiveIcon()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			percent = 0.65f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			// In dark mode the weight stays 0, so the icon is near-white (254 per channel)
			// whatever the main colour is.
			color = COLORS.WHITE.getColor();						
			break;
		}
		
		return calculateColor(percent, color);		
	}
	
	// 5.  Background inaktiver Menueintrag	
	public int getMenuInActiveBackground()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			// Weight 0 over white gives near-white, so the main colour has no effect in light
			// mode.
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND13.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}

	// 5.1 Icon inaktiver Menueintrag	
	public int getMenuInActiveIcon()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			percent = 0.65f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND5.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}

	// 6. Farbe Menueintrag (aktiv)
	public int getMenuActiveText()
	{
		int color = 0;

		switch (mode) {
		case LIGHT:
			// Fixed text colours, returned unblended, so they do not follow the main colour.
			color = TEXT.LIGHT_NORMAL.getColor();
			break;
		case DARK:
			color = TEXT.DARK_NORMAL.getColor();			
			break;
		}
		
		return color;
	}
	
	// 7. Farbe Menueintrag (Zu Eröffnen)
	public int getMenuAdminOnlyText()
	{
		int color = 0;

		switch (mode) {
		case LIGHT:
			color = TEXT.LIGHT_NORMAL.getColor();
			break;
		case DARK:
			color = TEXT.DARK_NORMAL.getColor();			
			break;
		}
		
		return color;
	}	

	// 7. Menugruppe aufgeklappt
	public int getMenuGroupExpandBackground()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND13.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}

	// 8. MenueintragGruppe: Pfeil
	public int getMenuGroupArrow()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			percent = 0.8f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND7.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}
	
	// 9. Menugruppe zugeklappt
	public int getMenuGroupCollapseBackground()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND13.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}
	
	// 10. SlideInMenu: Hintergrundfarbe
	public int getMenuFooterBackground()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND13.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}

	// 11. SlideInMenu: Strich zwischen Text
	public int getMenuFooterLine()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			percent = 0.2f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND8.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}

	// 12. DialogButton Background Aktiv
	public int getDialogButtonBackgroundActive()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			percent = 0.9f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND9.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}

	// 13. DialogButton Background Inaktiv
	public int getDialogButtonBackgroundInActive()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			percent = 0.6f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND5.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}
	
	// 14. DialogButton Text
	public int getDialogButtonText()
	{
		// Same color for text in both modes
		return TEXT.WHITE.getColor();		
	}

	// 15. DialogButton Icon
	public int getDialogButtonIcon()
	{
		// Same color for icon in both modes
		return TEXT.WHITE.getColor();		
	}

	// 16. Dialog background color
	public int getDialogBackground()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}
	
	// 17. Dialog list background active
	public int getDialogListBackgroundActive()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			percent = 0.2f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND3.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}
	
	// 18. Dialog list icon
	public int getDialogListIcon()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			percent = 0.65f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND5.getColor();			
			break;
		}
		
		return calculateColor(percent, color);			
	}
	
	// 19. Dialog list divider line
	public int getDialogListDivider()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			percent = 0.3f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND8.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}
	
	// 20. background color tapp 
	public int getTappBackground()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			// A 7% weight gives only a faint tint of the main colour over white.
			percent = 0.07f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND10.getColor();			
			break;
		}
		
		return calculateColor(percent, color);	
	}
	
	// 21. icon color tapp 
	public int getTappIcon()
	{
		int color = 0;
		float percent = 0.0f;
		
		switch (mode) {
		case LIGHT:
			percent = 0.24f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND11.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}

	// 22. title color list 
	public int getTitle()
	{
		int color = 0;
		
		switch (mode) {
		case LIGHT:
			// Light mode returns the main colour at full weight through the blend.
			color = calculateColor(1.0f, COLORS.WHITE.getColor());
			break;
		case DARK:
			// Dark mode returns pure white directly, so it skips the 255/256 scaling that blended
			// colours get.
			color = TEXT.WHITE.getColor();			
			break;
		}
		
		return color;	
	} 
	
	// 23. subtitle color list 
	public int getSubTitle()
	{
		int color = 0;
		float percent = 0.0f;		
		
		switch (mode) {
		case LIGHT:
			percent = 0.7f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			// Weight 0 here, so the result is this grey scaled by 255/256 and does not depend on
			// the main colour.
			color = TEXT.DARK_SUB_TITLE.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	} 

	// 24. default body text color
	public int getBodyText()
	{
		int color = 0;

		switch (mode) {
		case LIGHT:
			color = TEXT.LIGHT_NORMAL.getColor();
			break;
		case DARK:
			color = TEXT.DARK_NORMAL.getColor();			
			break;
		}
		
		return color;
	} 
	
	// 25. EntryForm (Anmelden, Dogmapper, ...) Background
	public int getEntryBackground()
	{
		int color = 0;
		float percent = 0.0f;

		switch (mode) {
		case LIGHT:
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			// Dark mode adds about 10% of the main colour to black, so this is the darkest
			// dark-mode base.
			color = COLORS.BLACK.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	} 
	
	// 26. EntryForm (Anmelden, Dogmapper, ...) Line
	public int getEntryLine()
	{
		int color = 0;
		float percent = 0.0f;

		switch (mode) {
		case LIGHT:
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND12.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	} 
	
	// 27. Wartecursor
	public int getWaitcursor()
	{
		int color = 0;
		float percent = 0.0f;

		switch (mode) {
		case LIGHT:
			percent = 1.0f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND9.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}
	
	// 28. ProgressBar Background
	public int getProgressBarBackground()
	{
		int color = 0;
		float percent = 0.0f;

		switch (mode) {
		case LIGHT:
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND14.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}	
	
	// 29. ProgressBar Loading Indicator
	public int getProgressBarLoading()
	{
		int color = 0;
		float percent = 0.0f;

		switch (mode) {
		case LIGHT:
			percent = 0.9f;
			// Same blend as the light-mode status bar.
			color = COLORS.BLACK.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND9.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}
	
	// 30. Pull To Refresh Circle
	public int getPullToRefresh()
	{
		int color = 0;
		float percent = 0.0f;

		switch (mode) {
		case LIGHT:
			percent = 1.0f;
			color = COLORS.WHITE.getColor();
			break;
		case DARK:
			percent = 0.1f;
			color = COLORS.BACKGROUND9.getColor();			
			break;
		}
		
		return calculateColor(percent, color);		
	}			
	// *************************************************************************
	// private Methods 
	// ************************************************************************* 

	
	private int calculateColor(float _percent, int _color1)
	{
		// RGB Calc the draw color
		int r1 = (m_100Percent & 0x00FF0000) >> 16;
		int g1 = (m_100Percent & 0x0000FF00) >> 8;
		int b1 =  m_100Percent & 0x000000FF;

		// The base colour is split the same way, and its alpha is dropped as well.
		int r2 = (_color1 & 0x00FF0000) >> 16;
		int g2 = (_color1 & 0x0000FF00) >> 8;
		int b2 =  _color1 & 0x000000FF;
		
		// The float weight becomes an integer from 0 to 255 by truncation, so 0.1 gives 25 and 0.9
		// gives 229.
		int int_percentage = (int) (255 * _percent); 
		
		// Only the low eight bits of the scaled value are kept, so the main-colour weight always
		// lies between 0 and 255.
		int percentage   = 0xFF & int_percentage;
		// Inverting and masking an 8-bit value gives 255 minus it, so the two weights always add
		// up to 255.
		int percentage2  = 0xFF & (~percentage);
		// Shifting right by 8 divides by 256 rather than 255, so no channel can exceed 254. For
		// the dark-mode 0.1 blend against #333333 with a main red of 255: (25·255 + 230·51)>>8 =
		// 18105>>8 = 70.
		int red = (percentage * r1 + percentage2 * r2) >> 8;        
		int green = (percentage * g1 + percentage2 * g2) >> 8;      
		int blue = (percentage * b1 + percentage2 * b2) >> 8;

	  // Color.rgb always sets full alpha, so every blended colour is opaque.
	  return Color.rgb(red, green, blue);
	}
	
	/**
	 * Each letter A-Z has it's own color.
	 * If another char is used the fallback color will be used.
	 * @param _char is a char of a users name 
	 * @return int color for the given char
	 */
	
	public static int getUserColor (Context _context, char _char) {
		int color;
		// Only uppercase ASCII A–Z have their own entries. Lowercase letters, digits and any other
		// char go to the fallback, so callers must uppercase the letter to get its own colour.
		switch (_char) {
			case 'A':
				// Each call resolves the resource id through the given context's resources, so the
				// context must be non-null.
				color = _context.getResources().getColor(R.color.nameA);
			break;
			case 'B':
				color = _context.getResources().getColor(R.color.nameB);
			break;
			case 'C':
				color = _context.getResources().getColor(R.color.nameC);
			break;
			case 'D':
				color = _context.getResources().getColor(R.color.nameD);
			break;
			case 'E':
				color = _context.getResources().getColor(R.color.nameE);
			break;
			case 'F':
				color = _context.getResources().getColor(R.color.nameF);
			break;
			case 'G':
				color = _context.getResources().getColor(R.color.nameG);
			break;
			case 'H':
				color = _context.getResources().getColor(R.color.nameH);
			break;
			case 'I':
				color = _context.getResources().getColor(R.color.nameI);
			break;
			case 'J':
				color = _context.getResources().getColor(R.color.nameJ);
			break;
			case 'K':
				color = _context.getResources().getColor(R.color.nameK);
			break;
			case 'L':
				color = _context.getResources().getColor(R.color.nameL);
			break;
			case 'M':
				color = _context.getResources().getColor(R.color.nameM);
			break;
			case 'N':
				color = _context.getResources().getColor(R.color.nameN);
			break;
			case 'O':
				color = _context.getResources().getColor(R.color.nameO);
			break;
			case 'P':
				color = _context.getResources().getColor(R.color.nameP);
			break;
			case 'Q':
				color = _context.getResources().getColor(R.color.nameQ);
			break;
			case 'R':
				color = _context.getResources().getColor(R.color.nameR);
			break;
			case 'S':
				color = _context.getResources().getColor(R.color.nameS);
			break;
			case 'T':
				color = _context.getResources().getColor(R.color.nameT);
			break;
			case 'U':
				color = _context.getResources().getColor(R.color.nameU);
			break;
			case 'V':
				color = _context.getResources().getColor(R.color.nameV);
			break;
			case 'W':
				color = _context.getResources().getColor(R.color.nameW);
			break;
			case 'X':
				color = _context.getResources().getColor(R.color.nameX);
			break;
			case 'Y':
				color = _context.getResources().getColor(R.color.nameY);
			break;
			case 'Z':
				color = _context.getResources().getColor(R.color.nameZ);
			break;
			default: //fallback
				// Every char that matches no case ends here, so the method always returns a
				// colour.
				color = _context.getResources().getColor(R.color.nameFallback);
		}
		return color;
	}
 }
