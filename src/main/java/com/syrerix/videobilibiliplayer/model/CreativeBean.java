/*
 * Response envelope that extends HttpBean and adds a DataBean holding a single Creative. The
 * nested DataBean and Creative both implement Serializable, so they can be serialized together
 * with this object.
 */
package com.syrerix.videobilibiliplayer.model;

import java.io.Serializable;

public class CreativeBean extends HttpBean implements Serializable {


    private DataBean data;
    public DataBean getData() {
        return data;
    }
    public void setData(DataBean data) {
        this.data = data;
    }


    public static class DataBean implements Serializable {

        private Creative creative;

        public Creative getCreative() {
            return creative;
        }

        public void setCreative(Creative creative) {
            this.creative = creative;
        }

    }


}
