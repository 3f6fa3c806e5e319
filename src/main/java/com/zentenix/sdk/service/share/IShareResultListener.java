package com.zentenix.sdk.service.share;

/**
 * Receives the result of UGShareManager.share.
 */
public interface IShareResultListener {

    void onShareSuccess(int platform);

    /**
     * @param shareStatus 0: nothing was shared
     * @param platform    the share platform (1 = Facebook)
     */
    void onShareFailed(int shareStatus, int platform, String message);
}
