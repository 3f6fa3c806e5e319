// Stand-in for the TikTok Open SDK's AuthRequest (Login Kit v2), which is not served by a
// registry here: the fields of one authorization request.
package com.tiktok.open.sdk.auth;

public class AuthRequest {

    final String clientKey;
    final String scope;
    final String redirectUri;
    final String codeVerifier;
    final String state;
    final String language;

    public AuthRequest(String clientKey, String scope, String redirectUri, String codeVerifier,
                       String state, String language) {
        this.clientKey = clientKey;
        this.scope = scope;
        this.redirectUri = redirectUri;
        this.codeVerifier = codeVerifier;
        this.state = state;
        this.language = language;
    }
}
