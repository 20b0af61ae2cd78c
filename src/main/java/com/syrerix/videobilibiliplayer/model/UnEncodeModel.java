/*
 * Read-only holder of an integer code, a message string and a data string; it declares getters but
 * no setters.
 */
package com.syrerix.videobilibiliplayer.model;

public class UnEncodeModel {
    private int code;

    private String msg;

    private String data;

    public UnEncodeModel() {
    }

    public int getCode() {
        return this.code;
    }

    public String getData() {
        return this.data;
    }

    public String getMsg() {
        return this.msg;
    }
}
