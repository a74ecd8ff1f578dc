/*
 * Holds the userId and token returned by a login.
 */
package com.alvavex.readerlib.bean;

public class LoginResult {

    public long userId;
    public String token;


}
