/*
 * Base holder for the code and message shared by response beans such as CreativeBean.
 */
package com.syrerix.videobilibiliplayer.model;

public class HttpBean {
    private int code;//响应码
    private String msg;//响应码信息


}
