// Stand-in for the AppNexus SDK: the reason an ad request failed (named as a type only).
package com.appnexus.opensdk;

public enum ResultCode {
}
