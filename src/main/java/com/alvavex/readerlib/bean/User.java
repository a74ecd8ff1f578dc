/*
 * Holds a user's profile as public Serializable fields: birthday, location and occupation as int
 * codes, gender, nickname, headIconUrl, a token, userId and a list of preference ids.
 */
package com.alvavex.readerlib.bean;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {

    public long birthday;
    public int city;
    public int country;
    public int gender;
    public String headIconUrl;
    public int isComplete;
    public String nickname;
    public int occupation;
    public int province;
    public String token;
    public int userId;
    /**
     * Elements are boxed Longs, so the list can hold nulls.
     */
    public List<Long> preferenceId;

}
