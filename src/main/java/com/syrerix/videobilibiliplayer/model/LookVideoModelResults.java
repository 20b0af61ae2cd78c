/*
 * Holds a list of LookVideoModel entries. The constructor and setter store the given list
 * reference as is, so later changes made through that reference show up here.
 */
package com.syrerix.videobilibiliplayer.model;

import java.util.List;

public class LookVideoModelResults {

    private List<LookVideoModel> list;

    public LookVideoModelResults(List<LookVideoModel> list) {
        this.list = list;
    }

    public List<LookVideoModel> getList() {
        return list;
    }

    public void setList(List<LookVideoModel> list) {
        this.list = list;
    }
}
