package com.fenvelin.modle;

/**
 * Gson model of one RSVP guest row.
 */
public class GuestsModel {
    private String name;
    private String createTime;
    private String userNum;

    public String getName() {
        return name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUserNum() {
        return userNum;
    }
}
