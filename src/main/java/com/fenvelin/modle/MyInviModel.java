/*
 * Saved-card record filled from JSON by field name. Setters exist only for the lock and role
 * flags, the couple's names, address, wedding date and the three share fields, the fields that can
 * change after loading.
 */
package com.fenvelin.modle;

/**
 * Gson model of a saved invitation card; field names are the JSON keys.
 */
public class MyInviModel {
    /**
     * id and mouldId are separate strings, and neither has a setter.
     */
    private String id;
    private String mouldId;
    private String title;
    private String desc;
    private String firstPage;
    /**
     * cardInfo stays a plain String, so the card content needs a separate parse.
     */
    private String cardInfo;
    private String amount;
    private boolean lock;
    /**
     * The JSON keys are isVisitor and isGuest, matching the field names, while the accessors drop
     * the prefix: isVisitor()/setVisitor() and isGuest()/setGuest().
     */
    private boolean isVisitor;
    private boolean isGuest;
    /**
     * groomName and brideName both have setters, so the couple's names can be edited after
     * loading.
     */
    private String groomName;
    private String brideName;
    private String address;
    /**
     * The wedding date is kept as text; no parsing happens here.
     */
    private String weddingDate;
    private String amapId;
    /**
     * Coordinates are strings, so they need converting before any numeric use.
     */
    private String latitude;
    private String longitude;
    private String province;
    private String city;
    private String zone;
    /**
     * Page, picture, visit, visitor and guest counts are strings, unlike notReadNum and unlike the
     * int counts in MouldModel.
     */
    private String pageNum;
    private String picNum;
    private String visitNum;
    private String visitorNum;
    private String guestNum;
    /**
     * notReadNum is an int and reads 0 when missing.
     */
    private int notReadNum;
    private String updateTime;
    /**
     * shareTitle, shareDesc and shareFirstPage are separate from title, desc and firstPage, and
     * each can be set on its own.
     */
    private String shareTitle;
    private String shareDesc;
    private String shareFirstPage;

    public String getId() {
        return id;
    }

    public String getMouldId() {
        return mouldId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getFirstPage() {
        return firstPage;
    }

    public String getCardInfo() {
        return cardInfo;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isLock() {
        return lock;
    }

    /**
     * lock is writable here, unlike in MouldModel.
     */
    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    public void setVisitor(boolean visitor) {
        isVisitor = visitor;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setGuest(boolean guest) {
        isGuest = guest;
    }

    public String getGroomName() {
        return groomName;
    }

    public void setGroomName(String groomName) {
        this.groomName = groomName;
    }

    public String getBrideName() {
        return brideName;
    }

    public void setBrideName(String brideName) {
        this.brideName = brideName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWeddingDate() {
        return weddingDate;
    }

    public void setWeddingDate(String weddingDate) {
        this.weddingDate = weddingDate;
    }

    public String getAmapId() {
        return amapId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getZone() {
        return zone;
    }

    public String getPageNum() {
        return pageNum;
    }

    public String getPicNum() {
        return picNum;
    }

    public String getVisitNum() {
        return visitNum;
    }

    public String getVisitorNum() {
        return visitorNum;
    }

    public String getGuestNum() {
        return guestNum;
    }

    public int getNotReadNum() {
        return notReadNum;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareFirstPage() {
        return shareFirstPage;
    }

    public void setShareFirstPage(String shareFirstPage) {
        this.shareFirstPage = shareFirstPage;
    }
}
