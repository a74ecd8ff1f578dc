/*
 * Carries loginName and password; the constructors set neither, just the name, or both.
 */
package com.alvavex.readerlib.bean;

public class RequestBean {
    public String loginName;
    public String password;
    public RequestBean(){}
    public RequestBean(String name){
        this.loginName = name;
    }
    public RequestBean(String name,String pass){
        this.loginName = name;
        this.password = pass;
    }

}
