package com.zentenix.sdk.data;

/**
 * Plugin init parameters (none are used yet).
 */
public class UGParams {
}
