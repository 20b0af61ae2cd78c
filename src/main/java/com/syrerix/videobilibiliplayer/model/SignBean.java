/*
 * Empty class with only a public no-argument constructor and no fields.
 */
package com.syrerix.videobilibiliplayer.model;

public class SignBean {
    public SignBean() {
    }
}
