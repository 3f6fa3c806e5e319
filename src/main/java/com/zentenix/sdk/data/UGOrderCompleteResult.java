package com.zentenix.sdk.data;

/**
 * The server's check of a purchase (/order/complete); 3 means unknown, retry later.
 */
public class UGOrderCompleteResult {
    private final int checkState;

    public UGOrderCompleteResult(int checkState) {
        this.checkState = checkState;
    }

    public int getCheckState() {
        return checkState;
    }
}
