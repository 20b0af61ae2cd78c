/*
 * Carries one integer, fx_sdk, which has no accessor and is read only by toString, which appends
 * it after the given prefix and then a closing brace.
 */
package com.syrerix.videobilibiliplayer.model;

import app.util.AppUtils;

public class ShowFSADDataBean {
    private int fx_sdk;

    public ShowFSADDataBean() {
    }

    public String toString() {
        StringBuilder builder = AppUtils.newStringBuilder("ShowFSADDataBean{fx_sdk=");
        builder.append(this.fx_sdk);
        builder.append('}');
        return builder.toString();
    }
}
