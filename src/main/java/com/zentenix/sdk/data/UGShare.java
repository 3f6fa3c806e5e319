/*
 * A Serializable carrier of a share request: a URL, text content, an image path and a share type.
 * Because it is Serializable, the whole object can be put into an Intent extra and read back on
 * the other side.
 */
package com.zentenix.sdk.data;

import java.io.Serializable;

/**
 * What to share; travels in an Intent. Share type: 1 image, 2 link.
 */
public class UGShare implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable after edits that leave the fields
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String shareUrl;
    private String shareContent;
    private String imagePath;
    private int shareType;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
