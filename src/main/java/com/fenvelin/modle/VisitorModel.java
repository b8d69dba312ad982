/*
 * Visitor row read from JSON; every field is a String with a getter only, including the lookNum
 * count.
 */
package com.fenvelin.modle;

/**
 * Gson model of one visitor row.
 */
public class VisitorModel {
    private String name;
    private String createTime;
    private String lookNum;
    private String avator;

    public String getName() {
        return name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getLookNum() {
        return lookNum;
    }

    public String getAvator() {
        return avator;
    }
}
