package com.callalin.entity.request;

/**
 * Asks for the profile of the user behind a chat id.
 */
public class UserProfileRequest extends ApiRequest {
    private String chatId;

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
