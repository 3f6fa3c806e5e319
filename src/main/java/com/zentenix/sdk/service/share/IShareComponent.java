package com.zentenix.sdk.service.share;

import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

/**
 * A share platform (1 = Facebook). It reports its results to UGShareManager.
 */
public interface IShareComponent {

    void init(BaseFragmentActivity activity);

    void share(BaseFragmentActivity activity, UGShare share);
}
