package com.zentenix.sdk.service.help;

/**
 * Receives the customer-service events of UGHelperManager.
 */
public interface IHelpResultListener {

    void unReadMessageArrived();

    void unReadMessageArrivedAndShowCS();

    void onMsgResolved();
}
