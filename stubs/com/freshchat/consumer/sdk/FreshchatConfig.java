/*
 * Keeps the account's id, key, domain and chat screen switches in fields, with no checks; each
 * setter returns this config for chaining.
 */
package com.freshchat.consumer.sdk;

/**
 * Stand-in for the Freshchat SDK's config: the account's app id and key, its domain and the chat screen's options.
 */
public class FreshchatConfig {
    final String appId;
    final String appKey;
    String domain;
    boolean cameraCaptureEnabled;
    boolean gallerySelectionEnabled;
    boolean teamMemberInfoVisible;
    boolean responseExpectationEnabled;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public FreshchatConfig setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public FreshchatConfig setCameraCaptureEnabled(boolean enabled) {
        cameraCaptureEnabled = enabled;
        return this;
    }

    public FreshchatConfig setGallerySelectionEnabled(boolean enabled) {
        gallerySelectionEnabled = enabled;
        return this;
    }

    public FreshchatConfig setTeamMemberInfoVisible(boolean visible) {
        teamMemberInfoVisible = visible;
        return this;
    }

    public FreshchatConfig setResponseExpectationEnabled(boolean enabled) {
        responseExpectationEnabled = enabled;
        return this;
    }
}
