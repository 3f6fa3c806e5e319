// Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent (facebook-share): the base
// of the link and photo contents that the ShareDialog stand-in shows.
package com.facebook.share.model;

public abstract class ShareContent {
}
