/*
 * Carries the account summary returned by the account data request: amounts, the discount rate,
 * ticket count, identity and card details, and flags for which payment features exist or are
 * disabled. No field is assigned in this class. The values are whatever the BaseJSONModel
 * constructor sets from the given object, and the getters only read them back.
 */
package com.Renrivo.android.sdk.account.models;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import org.json.JSONObject;

public class AccountData extends BaseJSONModel
{
    private double AvailableAmount;
    private double StackAmount;
    private double StackDiscountAmount;
    private double AccountBalance;
    private double DiscountPercent;
    private int eTickets;
    private String PersonID;
    private double Overdraft;
    private String Alias;
    private String CardType;
    private boolean HasRFID;
    /**
     * The Has and Disable flags are plain stored booleans. Nothing here derives one from another
     * or from the amounts.
     */
    private boolean HasBookings;
    private boolean HasBankAccount;
    private boolean PayByAppUsed;
    private boolean DisableCouponCode;
    private boolean DisableBankData;
    private boolean DisableTransfer;
    private boolean DisableBanktransfer;
    private boolean HasCreditCard;
    private String BankName;
    private boolean EnableCollectFromOtherCards;

    /**
     * AccountDataResponse calls this with the nested Data object. Any exception from the base
     * constructor propagates to that caller.
     */
    public AccountData(JSONObject _object) throws Exception
    {
        super(_object);
    }

    public String getPersonID()
    {
        return PersonID;
    }

    public double getAvailableAmount()
    {
        return AvailableAmount;
    }

    public String getCardType()
    {
        return CardType;
    }

    public double getStackAmount()
    {
        return StackAmount;
    }

    public double getStackDiscountAmount()
    {
        return StackDiscountAmount;
    }

    public double getAccountBalance()
    {
        return AccountBalance;
    }

    public double getDiscountPercent()
    {
        return DiscountPercent;
    }

    public String getAlias()
    {
        return Alias;
    }

    public double getOverdraft()
    {
        return Overdraft;
    }

    public int geteTickets()
    {
        return eTickets;
    }

    public boolean isHasRFID()
    {
        return HasRFID;
    }

    public boolean isDisableBanktransfer()
    {
        return DisableBanktransfer;
    }

    public boolean isHasBankAccount()
    {
        return HasBankAccount;
    }

    public boolean isHasBookings()
    {
        return HasBookings;
    }

    public String getBankName()
    {
        return BankName;
    }

    public boolean isPayByAppUsed()
    {
        return PayByAppUsed;
    }

    public boolean isEnableCollectFromOtherCards()
    {
        return EnableCollectFromOtherCards;
    }

    public boolean isDisableCouponCode()
    {
        return DisableCouponCode;
    }

    public boolean isDisableBankData()
    {
        return DisableBankData;
    }

    public boolean isDisableTransfer()
    {
        return DisableTransfer;
    }

    public boolean isHasCreditCard()
    {
        return HasCreditCard;
    }
}
