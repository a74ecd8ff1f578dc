/*
 * Holds two ints, integral and num, with a toString that prints both.
 */
package com.alvavex.readerlib.bean;

import java.io.Serializable;

public class SignInInfo implements Serializable {

    public int integral;
    public int num;

    @Override
    public String toString() {
        return "SignInInfo{" +
                "integral=" + integral +
                ", num=" + num +
                '}';
    }
}
