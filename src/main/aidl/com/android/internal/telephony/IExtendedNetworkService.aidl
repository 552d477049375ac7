package com.android.internal.telephony;

/**
 * The interface that the phone app binds (action com.android.ussd.IExtendedNetworkService) to
 * get the texts of its USSD dialogs.
 */
interface IExtendedNetworkService {
    void setMmiString(String number);
    CharSequence getMmiRunningText();
    CharSequence getUserMessage(CharSequence text);
    void clearMmiString();
}
