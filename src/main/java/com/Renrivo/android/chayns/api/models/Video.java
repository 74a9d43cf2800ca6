package com.Renrivo.android.chayns.api.models;

/**
 * Adds nothing to Image; it exists as a separate type for the title video.
 */
public class Video extends Image
{
	// exakter Klon des Image
}
