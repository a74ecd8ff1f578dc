/*
 * Pairs a token with a User; User also has its own token field, and nothing here keeps the two
 * equal.
 */
package com.alvavex.readerlib.bean;

public class UserInfo {
    public String token;
    public User user;

    public UserInfo() {
    }

}
