package com.Renrivo.android.DeviceIdentifierLibrary;

public class LibraryInfo 
{
	// Constants
	public static final String LIBRARY_VERSION = "1.103";
	/**
	 * Fixed text, so the version string never reflects the build type.
	 */
	public static final String LIBRARY_TYPE = "Release";  // Debug or Release
	/**************************************************************************
	 * Function name:   getLibraryVersionNameAndType
	 * Description:     Get name and version identification for library.
	 * Input:           None
	 * Returns:         String.  Name and version identification for library.  
	 **************************************************************************
	 */
	public static String getLibraryVersionNameAndType()
	{
		// Produces "1.103 - Release".
		return LIBRARY_VERSION + " - " + LIBRARY_TYPE;
	}
}
