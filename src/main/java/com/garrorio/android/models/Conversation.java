/*
 * Holds one chat thread: the other participant's details, reusing the inbox's SenderInfo type, and
 * a list of read-only messages.
 */
package com.garrorio.android.models;

import java.util.ArrayList;

/**
 * One chat thread (viewConversation response): the other user and a page of messages.
 */
public class Conversation {

    private Messages.SenderInfo t_userinfo;
    private ArrayList<Message> messages;

    /**
     * Each message keeps the sender's id and name, the text and the sent time, all as Strings with
     * getters only.
     */
    public static class Message {
        private String from_id, user_name, message, sent;

        public String getFrom_id() { return from_id; }
        public String getUser_name() { return user_name; }
        public String getMessage() { return message; }
        public String getSent() { return sent; }
    }

    public Messages.SenderInfo getT_userinfo() { return t_userinfo; }
    public ArrayList<Message> getMessages() { return messages; }
}
