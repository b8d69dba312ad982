/*
 * Mutable holder describing one image placed on a page: its id, the size of the view holding it, a
 * transform Matrix, zoom scale, x and y position, page number, remote URL, local path and a result
 * string. Each field has a plain getter and setter that store and return the value as given, with
 * no range or null checks, so any value, including zero or null, is kept as passed.
 */
package com.fenvelin.modle;

import android.graphics.Matrix;

public class UploadImageModel {
    private int imageId;//图片id
    private double mWidth;//图片控件宽
    private double mHeight;//图片控件高
    /**
     * The setter stores the reference it receives, so later changes to that Matrix by the caller
     * are seen through getMatrix.
     */
    private Matrix matrix;
    private double zoomScale;//缩放比例
    private double imgX;//图片位置X
    private double imgY;//图片位置Y
    private int pageNum;//图片所在页
    private String imgUrl;//图片地址
    /**
     * Stored and returned as a plain double with no checks.
     */
    private double imageSctype;
    private String localPath;//图片本地地址
    /**
     * Plain string held without parsing; null until setImgResult is called.
     */
    private String imgResult;
    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public double getmWidth() {
        return mWidth;
    }

    public void setmWidth(double mWidth) {
        this.mWidth = mWidth;
    }

    public double getmHeight() {
        return mHeight;
    }

    public void setmHeight(double mHeight) {
        this.mHeight = mHeight;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public double getZoomScale() {
        return zoomScale;
    }

    public void setZoomScale(double zoomScale) {
        this.zoomScale = zoomScale;
    }

    public double getImgX() {
        return imgX;
    }

    public void setImgX(double imgX) {
        this.imgX = imgX;
    }

    public double getImgY() {
        return imgY;
    }

    public void setImgY(double imgY) {
        this.imgY = imgY;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public double getImageSctype() {
        return imageSctype;
    }

    public void setImageSctype(double imageSctype) {
        this.imageSctype = imageSctype;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getImgResult() {
        return imgResult;
    }

    public void setImgResult(String imgResult) {
        this.imgResult = imgResult;
    }
}
