package com.freshchat.consumer.sdk;

/**
 * Stand-in for the Freshchat SDK's user: the ids Freshchat knows the user by and the user's first name.
 */
public class FreshchatUser {
    String externalId;
    String restoreId;
    private String firstName;

    public String getExternalId() {
        return externalId;
    }

    public String getRestoreId() {
        return restoreId;
    }

    public String getFirstName() {
        return firstName;
    }

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }
}
