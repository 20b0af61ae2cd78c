/*
 * Turns a request's parameter string into its token by hashing it with MD5Util into lower-case
 * hex.
 */
package com.syrerix.videobilibiliplayer.utils;

/** The "token" header of a request: the MD5 of the request's signed parameter string. */
public class GenerateToken {

    public static String getToken(String params) {
        return MD5Util.MD5LowerCase(params);
    }
}
