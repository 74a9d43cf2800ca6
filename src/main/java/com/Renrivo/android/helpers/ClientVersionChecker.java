/*
 * Sends the app's name, version code, device ID, locale, OS version and site ID as a POST to a
 * version-check web service, and turns the plain-text reply into a status and message for the
 * callback given at construction. checkVersion runs the request on the calling thread. An offline
 * device gives UNKNOWN and a failed post gives ERROR. Otherwise the reply is searched for the
 * RESULT=OK, RESULT=STOP and RESULT=WARNING markers in that order, and the first one found decides
 * the branch. Each branch that finishes ends in one handleResult call, so the callback hears about
 * errors as well as real answers.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each instance holds one callback, and each checkVersion call reports to it through handleResult.
 */
public class ClientVersionChecker {

    /**
     * callback interface
     */
    private IClientVersionChecker m_callback = null;

    /**
     * clientversionchecker status
     */
    public enum eVersionCheckStati {
        /**
         * Carries the intro text as its message, or null when the reply has no INTROTEXT= field.
         */
        OK,
        WARNING,
        STOP,
        ERROR,
        /**
         * Reported with an empty message when the device is offline; no request is sent in that
         * case.
         */
        UNKNOWN
    }

    /**
     * protected constructor
     */
    protected ClientVersionChecker() {
    }

    /**
     * constructor with callback interface
     * @param _callback
     */
    public ClientVersionChecker(IClientVersionChecker _callback) {
        super();
        // Every result of checkVersion goes to this callback, so it must be set before
        // checkVersion runs.
        this.m_callback = _callback;
    }

    /**
     * runs clientversion from webservice
     * @param _context
     */
    public void checkVersion(final Context _context) {
        Logger.enter();
        // check internet connection
        if (!InternetConnector.isOnline(_context)) {
            // Stops early without contacting the service.
            this.handleResult(eVersionCheckStati.UNKNOWN, "");
        } else {
            // A null device ID is sent as "not_from_market" in the id field below.
            String strDeviceID = DeviceIdentifier.getDeviceIdentifier(_context);
            Configuration config = _context.getResources().getConfiguration();
            // Stays empty when the configuration has no locale; the same value is sent under both
            // "lang" and "language".
            String strLocale = "";
            if (config.locale != null) {
                strLocale = config.locale.toString();
            }

            List<NameValuePair> postNameValuePairs = new ArrayList<>();

            // fill postNameValuePairs with actual information
            postNameValuePairs.add(new BasicNameValuePair("appname", _context.getString(R.string.location_name)));
            postNameValuePairs.add(new BasicNameValuePair("vintern", (String.valueOf(StaticMethods.getVersionCode(_context)))));
            postNameValuePairs.add(new BasicNameValuePair("id", strDeviceID == null ? "not_from_market" : strDeviceID));
            postNameValuePairs.add(new BasicNameValuePair("lang", strLocale));
            postNameValuePairs.add(new BasicNameValuePair("language", strLocale));
            postNameValuePairs.add(new BasicNameValuePair("sysver", Build.VERSION.RELEASE));
            postNameValuePairs.add(new BasicNameValuePair("sysname", "Android"));
            postNameValuePairs.add(new BasicNameValuePair("siteid", _context.getString(R.string.site_id1) + "-" + _context.getString(R.string.site_id2)));
            postNameValuePairs.add(new BasicNameValuePair("appenv", "distribution"));
            // send request
            RO<String> ro_theResponse = new InternetConnector().postData("https://service.example/iphonerep/versioncheck/versioncheck.aspx", postNameValuePairs);

            // handle answer
            if (!ro_theResponse.ok) {
                // The message is a localized string, so the callback cannot tell network failures
                // apart by text alone.
                this.handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.postdata_failed));
            } else {
                String strReturnedText = ro_theResponse.getObject();

                // The OK branch is tested first, so a reply that also contains STOP or WARNING is
                // treated as OK.
                if (strReturnedText.contains("RESULT=OK")) {
                    if (strReturnedText.length() > 0 && strReturnedText.contains("INTROTEXT=")) {
                        if (strReturnedText.length() > 0 && strReturnedText.contains("INTROTEXTTS=")) {
                            // The intro text runs from just after INTROTEXT= up to the first #END,
                            // and is empty when #END is absent. For "RESULT=OK INTROTEXT=Hello#END
                            // INTROTEXTTS=123" it gives "Hello", and the timestamp is "123".
                            int iIntroTextEnd = strReturnedText.indexOf("#END");
                            String strIntroText = iIntroTextEnd < 0 ? "" : strReturnedText.substring(strReturnedText.indexOf("INTROTEXT=") + "INTROTEXT=".length(), iIntroTextEnd);
                            strIntroText = this.ReplaceHTMLCharacters(strIntroText);
                            // The timestamp takes everything after INTROTEXTTS= up to the end of
                            // the reply, with surrounding whitespace trimmed.
                            String strIntroTextTimestamp = strReturnedText.substring(strReturnedText.indexOf("INTROTEXTTS=") + "INTROTEXTTS=".length(), strReturnedText.length()).trim();
                            strIntroTextTimestamp = this.ReplaceHTMLCharacters(strIntroTextTimestamp);

                            // handle field values
                            if (strIntroText.length() == 0) {
                                this.handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_ok_but_no_text));
                            } else if (strIntroTextTimestamp.length() == 0) {
                                this.handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_ok_but_no_timestamp));
                            } else {
                                // The timestamp is only checked for being non-empty and is not
                                // passed on. This catch fires only if the callback itself throws
                                // NumberFormatException, and then a second, ERROR callback
                                // follows.
                                try {
                                    this.handleResult(eVersionCheckStati.OK, strIntroText);
                                } catch (final NumberFormatException _e) {
                                    this.handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_ok_but_no_timestamp));
                                }
                            }
                        } else {
                            this.handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_ok_but_no_timestampfield));
                        }
                    } else {
                        // A bare OK with no intro text field still counts as success, with a null
                        // message.
                        this.handleResult(eVersionCheckStati.OK, null);
                    }
                } else if (strReturnedText.contains("RESULT=STOP")) {
                    if (strReturnedText.length() > 0 && strReturnedText.contains("TEXT=")) {
                        // The message is everything after the first "TEXT=", so "RESULT=STOP
                        // TEXT=Please update" yields "Please update".
                        strReturnedText = strReturnedText.substring(strReturnedText.indexOf("TEXT=") + "TEXT=".length());
                        strReturnedText = this.ReplaceHTMLCharacters(strReturnedText);

                        if (strReturnedText.length() == 0) {
                            this.handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_stop_but_no_text));
                        } else {
                            this.handleResult(eVersionCheckStati.STOP, strReturnedText);
                        }
                    } else {
                        this.handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_stop_but_no_textfield));
                    }
                } else if (strReturnedText.contains("RESULT=WARNING")) {
                    if (strReturnedText.length() > 0 && strReturnedText.contains("TEXT=")) {
                        // Parsed the same way as the STOP text: everything after the first
                        // "TEXT=", with entities replaced.
                        strReturnedText = strReturnedText.substring(strReturnedText.indexOf("TEXT=") + "TEXT=".length());
                        strReturnedText = this.ReplaceHTMLCharacters(strReturnedText);

                        if (strReturnedText.length() == 0) {
                            this.handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_warning_but_no_text));
                        } else {
                            this.handleResult(eVersionCheckStati.WARNING, strReturnedText);
                        }
                    } else {
                        this.handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.result_warning_but_no_textfield));
                    }
                } else {
                    //Unknown server answer
                    this.handleResult(eVersionCheckStati.ERROR, SlitteApp.getAppContext().getString(R.string.unknown_fullversionchecker_answer) + strReturnedText);
                }
            }
        }
    }

    /**
     * replaces HTML characters with proper unicode characters
     * @param _strWithHtml
     * @return
     */
    private String ReplaceHTMLCharacters(final String _strWithHtml) {
        // Turns only the seven German umlaut and sharp-s entities into their characters, so
        // "Gr&uuml;&szlig;e" becomes "Grüße"; any other entity is left as it is. replaceAll treats
        // the patterns as regular expressions, but they hold no special characters.
        Logger.enter();
        String strReturn = _strWithHtml;

        strReturn = strReturn.replaceAll("&auml;", "\u00e4");
        strReturn = strReturn.replaceAll("&Auml;", "\u00c4");
        strReturn = strReturn.replaceAll("&ouml;", "\u00f6");
        strReturn = strReturn.replaceAll("&Ouml;", "\u00d6");
        strReturn = strReturn.replaceAll("&uuml;", "\u00fc");
        strReturn = strReturn.replaceAll("&Uuml;", "\u00dc");
        strReturn = strReturn.replaceAll("&szlig;", "\u00df");

        return strReturn;
    }

    /**
     * called when check Version has change
     * @param _eVersionCheckStatus
     * @param _strMessage
     */
    private void handleResult(final eVersionCheckStati _eVersionCheckStatus, final String _strMessage) {
        // The callback runs on whatever thread called checkVersion.
        Logger.enter();
        // call callback function
        this.m_callback.callbackClientVersionCheckResult(_eVersionCheckStatus, _strMessage);
    }
}
