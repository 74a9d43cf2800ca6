/*
 * Holds one booking entry from the account bookings reply, built from a JSON object by the
 * BaseJSONModel constructor. Its timestamp text is parsed lazily into a Date the first time it is
 * asked for, and its article count can be raised in place by callers.
 */
package com.Renrivo.android.sdk.account.models;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AccountBooking extends BaseJSONModel
{
    private String Date;
    private String Text;
    private String ZusatzText;
    private String GroupName;
    private double Price;
    private int GroupID;
    private Date m_formatedDate;
    private double ArticleCount;

    public AccountBooking(JSONObject _object) throws Exception
    {
        super(_object);
    }

    public Date getDate()
    {
        // The parsed value is cached. After a parse failure it stays null, so each later call
        // tries parsing again.
        if (m_formatedDate == null)
        {
            // The pattern has no time zone part, so the text is read in the device's default time
            // zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try
        	{
        		m_formatedDate = simpleDateFormat.parse(this.Date);
        	} catch (ParseException e)
        	{
        		e.printStackTrace();
        	}
        }
        return m_formatedDate;
    }

    public String getText()
    {
        return Text;
    }

    public double getPrice()
    {
        return Price;
    }

    public int getGroupID()
    {
        return GroupID;
    }

    public String getZusatzText()
    {
        return ZusatzText;
    }

    public double getArticleCount()
    {
        return ArticleCount;
    }

    public String getGroupName()
    {
        return GroupName;
    }

    public void addArticleCount()
    {
        // The count is a double, so one call turns 2.0 into 3.0.
        ArticleCount += 1;
    }
}
