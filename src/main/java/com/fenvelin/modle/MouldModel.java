/*
 * Template record read from JSON by field name; id can be overwritten and the rest is read-only.
 */
package com.fenvelin.modle;

import java.util.List;

/**
 * Gson model of a template (mould); field names are the JSON keys.
 */
public class MouldModel {
    private String id;
    private String title;
    private String pageAddress;
    private int picNum;
    private int pageNum;
    /**
     * amount is text while picNum and pageNum are ints.
     */
    private String amount;
    /**
     * lock defaults to false when the key is missing.
     */
    private boolean lock;
    private String mouldMusic;
    /**
     * Null when the key is absent.
     */
    private List<ElementVO> elementVOList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getPageAddress() {
        return pageAddress;
    }

    public int getPicNum() {
        return picNum;
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isLock() {
        return lock;
    }

    public String getMouldMusic() {
        return mouldMusic;
    }

    public List<ElementVO> getElementVOList() {
        return elementVOList;
    }

    public static class ElementVO {
        /**
         * mouldInfo is one plain String, not a nested object, so its content needs a separate
         * parse.
         */
        private String mouldInfo;

        public String getMouldInfo() {
            return mouldInfo;
        }
    }
}
