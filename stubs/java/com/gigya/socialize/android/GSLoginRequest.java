// Stand-in for the Gigya SDK: a login request (its type is named as a type only).
package com.gigya.socialize.android;

public class GSLoginRequest {
    public enum LoginRequestType {
    }
}
