package com.Renrivo.android.slitte;

/**
 * Shows a tapp or internal URL in its exclusive view mode; it takes the same extras as WebActivity.
 */
public class ExclusiveActivity extends WebActivity
{
}
