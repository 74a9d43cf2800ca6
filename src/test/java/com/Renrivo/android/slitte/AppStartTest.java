package com.Renrivo.android.slitte;

/** Runs the start (AppStart) with the build's tests, as the test of the start job. */
public class AppStartTest extends AppStart
{
}
