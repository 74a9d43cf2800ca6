package com.Renrivo.android.chayns.api.models;

/**
 * Only listed in a PushCategory; nothing reads its values yet, so it has no fields.
 */
public class PushCategoryButton
{
}
