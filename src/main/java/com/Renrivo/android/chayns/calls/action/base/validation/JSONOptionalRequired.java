package com.Renrivo.android.chayns.calls.action.base.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})

/**
 * Beim Parsen wird ueberprueft ob mindestens eines der so markierten Felder in der JSON gegeben ist.
 *
 * Falls nicht, so wird ein sprechender Error zurueck gegeben.
 */
public @interface JSONOptionalRequired {
}
