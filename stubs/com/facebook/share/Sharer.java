// Stand-in for the Facebook SDK's com.facebook.share.Sharer (facebook-share): only its Result type,
// which FacebookShare names and never reads.
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
