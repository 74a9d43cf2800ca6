/*
 * Maps icon names used by the app to Iconify icon identifiers and returns them wrapped in braces.
 * A single lazily created instance holds two tables, filled once in the constructor: one maps to
 * "fa-" names and a smaller one maps to "ts-" names. A lookup tries the first table, then the
 * second, then the name itself through Iconify.IconValue.valueOf after hyphens become underscores.
 * Anything still unresolved falls back to "fa-plus". isIcon runs the same chain but only reports
 * whether anything matched, and getFontAwesomeIconName turns the braced result back into an
 * IconValue.
 */
package com.Renrivo.android.icons;

import com.Renrivo.android.icons.iconify.Iconify;

import java.util.HashMap;

public class IconManager {

    /**
     * Created on the first call to getINSTANCE and reused after that.
     */
    private static IconManager INSTANCE = null;

    /**
     * Keys are all lowercase because lookups lowercase the name first. Several keys share a value;
     * for example "events1", "events2" and "termine" all map to "fa-calendar".
     */
    private HashMap<String, String> m_hmFontAwesomeMapping = null;
    /**
     * Consulted only when the first table has no entry. The key "fa-ticket" is already in icon
     * form, so that name is redirected to "ts-ticket".
     */
    private HashMap<String, String> m_hmFontTSMapping = null;

    /**
     * Private, so getINSTANCE is the only way to get the tables.
     */
    private IconManager() {
        m_hmFontAwesomeMapping = new HashMap<>();

        m_hmFontAwesomeMapping.put("achtung", "fa-warning");
        m_hmFontAwesomeMapping.put("aktuell", "fa-newspaper-o");
        m_hmFontAwesomeMapping.put("angebot", "fa-leanpub");
        m_hmFontAwesomeMapping.put("ball", "fa-futbol-o");
        m_hmFontAwesomeMapping.put("bestellen", "fa-cutlery");
        m_hmFontAwesomeMapping.put("blatt", "fa-file");
        m_hmFontAwesomeMapping.put("bus", "fa-bus");
        m_hmFontAwesomeMapping.put("cd", "fa-music");
        m_hmFontAwesomeMapping.put("conference", "fa-users");
        m_hmFontAwesomeMapping.put("diagramm", "fa-bar-chart");
        m_hmFontAwesomeMapping.put("einstellungen", "fa-cog");
        m_hmFontAwesomeMapping.put("events", "fa-clock-o");
        m_hmFontAwesomeMapping.put("events1", "fa-calendar");
        m_hmFontAwesomeMapping.put("events2", "fa-calendar");
        m_hmFontAwesomeMapping.put("events3", "fa-users");
        m_hmFontAwesomeMapping.put("facebook", "fa-facebook-official");
        m_hmFontAwesomeMapping.put("flieger", "fa-paper-plane");
        m_hmFontAwesomeMapping.put("fotos", "fa-picture-o");
        m_hmFontAwesomeMapping.put("glocke", "fa-bell");
        m_hmFontAwesomeMapping.put("googleplus", "fa-google-plus-square");
        m_hmFontAwesomeMapping.put("haken", "fa-check-circle");
        m_hmFontAwesomeMapping.put("herz", "fa-heart");
        m_hmFontAwesomeMapping.put("info", "fa-info-circle");
        m_hmFontAwesomeMapping.put("instagram", "fa-instagram");
        m_hmFontAwesomeMapping.put("kader", "fa-users");
        m_hmFontAwesomeMapping.put("kamera", "fa-camera");
        m_hmFontAwesomeMapping.put("kicktipp", "fa-futbol-o");
        m_hmFontAwesomeMapping.put("konto", "fa-eur");
        m_hmFontAwesomeMapping.put("kreis", "fa-circle-o");
        m_hmFontAwesomeMapping.put("link", "fa-link");
        m_hmFontAwesomeMapping.put("lock", "fa-lock");
        m_hmFontAwesomeMapping.put("lupe", "fa-search");
        m_hmFontAwesomeMapping.put("mehr", "fa-ellipsis-h");
        m_hmFontAwesomeMapping.put("musik", "fa-music");
        m_hmFontAwesomeMapping.put("person", "fa-user");
        m_hmFontAwesomeMapping.put("pin", "fa-map-marker");
        m_hmFontAwesomeMapping.put("plus", "fa-plus");
        m_hmFontAwesomeMapping.put("podcast", "fa-microphone");
        m_hmFontAwesomeMapping.put("pokal", "fa-trophy");
        m_hmFontAwesomeMapping.put("radio", "fa-music");
        m_hmFontAwesomeMapping.put("reservierung", "fa-pencil-square-o");
        m_hmFontAwesomeMapping.put("rss", "fa-rss-square");
        m_hmFontAwesomeMapping.put("schere", "fa-scissors");
        m_hmFontAwesomeMapping.put("schluessel", "fa-key");
        m_hmFontAwesomeMapping.put("server", "fa-server");
        m_hmFontAwesomeMapping.put("shop", "fa-shopping-cart");
        m_hmFontAwesomeMapping.put("smartphone", "fa-mobile");
        m_hmFontAwesomeMapping.put("smile", "fa-smile-o");
        m_hmFontAwesomeMapping.put("sonne", "fa-sun-o");
        m_hmFontAwesomeMapping.put("sprechblase", "fa-comment");
        m_hmFontAwesomeMapping.put("stern", "fa-star");
        m_hmFontAwesomeMapping.put("stift", "fa-pencil");
        m_hmFontAwesomeMapping.put("tabelle", "fa-list");
        m_hmFontAwesomeMapping.put("teilen", "fa-share-alt");
        m_hmFontAwesomeMapping.put("termine", "fa-calendar");
        m_hmFontAwesomeMapping.put("tv", "fa-desktop");
        m_hmFontAwesomeMapping.put("twitter", "fa-twitter");
        m_hmFontAwesomeMapping.put("verkehr", "fa-car");
        m_hmFontAwesomeMapping.put("video", "fa-film");
        m_hmFontAwesomeMapping.put("webcam", "fa-video-camera");
        m_hmFontAwesomeMapping.put("wecker", "fa-clock-o");
        m_hmFontAwesomeMapping.put("wetter", "fa-cloud");
        m_hmFontAwesomeMapping.put("willkommen", "fa-home");
        m_hmFontAwesomeMapping.put("wrench", "fa-wrench");
        m_hmFontAwesomeMapping.put("youtube", "fa-youtube");
        m_hmFontAwesomeMapping.put("zimmer", "fa-bed");

        m_hmFontTSMapping = new HashMap<>();

        m_hmFontTSMapping.put("web", "ts-globe");
        m_hmFontTSMapping.put("chayns", "ts-chayns");
        m_hmFontTSMapping.put("fa-ticket", "ts-ticket");
    }

    /**
     * Each call after the first returns the same instance, so both tables are built only once.
     */
    public static IconManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new IconManager();
        }

        return INSTANCE;
    }

    /**
     * Example: "Achtung" is lowercased to "achtung", found as "fa-warning", and returned as
     * "{fa-warning}". For "fa-ticket" the first table misses and the second gives "{ts-ticket}".
     */
    public String getFontAwesomeIcon(String _iconName) {
        // A null name is passed to get unchanged; no null key is ever stored, so the result is
        // null.
        String retval = m_hmFontAwesomeMapping.get(_iconName != null ? _iconName.toLowerCase() : _iconName);

        if (retval == null) {
            retval = m_hmFontTSMapping.get(_iconName != null ? _iconName.toLowerCase() : _iconName);
        }

        // This step uses the name as given, not lowercased, so its case must match the IconValue
        // constant. "fa-home" is tried as "fa_home".
        if(retval == null && _iconName != null) {
            Iconify.IconValue value = null;

            // Any exception, such as no matching constant, leaves value null and selects the
            // "fa-plus" fallback.
            try {
                value = Iconify.IconValue.valueOf(_iconName.replace("-", "_"));
            } catch(Exception e) {
                // ignore
            }

            if(value == null) {
                retval = "fa-plus";
            } else {
                // The original hyphenated name is returned, not the underscore form used for the
                // lookup.
                retval = _iconName;
            }
        }

        // Only a null name reaches this point with retval still null, because every other path has
        // already set it.
        if (retval == null) {
            retval = "fa-plus";
        }

        // Every result gets braces, for example "{fa-plus}", and getFontAwesomeIconName strips
        // them again.
        retval = "{" + retval + "}";

        return retval;
    }

    /**
     * Returns true only for a non-blank name found by one of the three lookups. Unlike
     * getFontAwesomeIcon, it never falls back to "fa-plus". The trim is used only for the blank
     * check, so the lookups use the untrimmed name.
     */
    public boolean isIcon(String iconName) {
        boolean retval = false;

        if(iconName != null &&
                iconName.trim().length() > 0) {
            String icon = m_hmFontAwesomeMapping.get(iconName.toLowerCase());

            if (icon == null) {
                icon = m_hmFontTSMapping.get(iconName.toLowerCase());
            }

            if(icon == null) {
                try {
                    // Only whether formattedName returns null matters here; its text is discarded.
                    icon = Iconify.IconValue.valueOf(iconName.replace("-", "_")).formattedName();
                } catch(Exception e) {
                    // ignore
                }
            }

            if (icon != null) {
                retval = true;
            } else {
                retval = false;
            }
        }

        return retval;
    }

    /**
     * Example: "ball" gives "{fa-futbol-o}", which becomes "fa-futbol-o" and then fa_futbol_o.
     * Unresolved names yield fa_plus.
     */
    public Iconify.IconValue getFontAwesomeIconName(String _iconName) {
        Iconify.IconValue retval = Iconify.IconValue.fa_plus;

        String icon = getFontAwesomeIcon(_iconName).replace("{", "").replace("}", "");

        // A "fa-plus" result skips the lookup and keeps the default. This valueOf is not inside a
        // try, so a result such as "ts-ticket" is tried as "ts_ticket", and any exception reaches
        // the caller.
        if (!icon.equalsIgnoreCase("fa-plus"))
            retval = Iconify.IconValue.valueOf(icon.replace("-", "_"));

        return retval;
    }
}
