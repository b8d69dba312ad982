/*
 * Keeps app-wide state in static fields with plain getters and setters, so any screen can hand
 * login data, parsed models, selected media and bitmaps to the next. Nothing is synchronized or
 * volatile, and every value lives until overwritten or the process ends. The activity list is the
 * only part with behaviour: addActivity records screens and clearActivity finishes them all at
 * once.
 */
package com.fenvelin.publics;

import android.app.Activity;
import android.graphics.Bitmap;

import com.fenvelin.modle.InvitationModel;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.modle.MyInviModel;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.MethodChannel;

/**
 * App-wide static state: login, Flutter entry arguments, models and bitmaps handed between screens.
 */
public class GolbalValue {
    private static String loginPhone;
    private static String token;
    /**
     * Starts with this value until setAuth replaces it; token and the other login fields start as
     * null.
     */
    private static String auth = "Basic dGVzdF9jbGllbnRfaWQ6dGVzdF9jbGllbnRfc2VjcmV0";
    private static String userId;
    private static String uuid;
    private static String modelId;
    private static String joinType;
    private static MethodChannel.Result result;
    private static boolean debug;
    /**
     * Models set by one screen for the next to read; each setter replaces the previous one
     * outright.
     */
    private static MouldModel mouldModel;
    private static MyInviModel myInviModel;
    private static InvitationModel invitationModel;
    /**
     * Both lists are stored as the very objects passed in, not copied, so a caller's later changes
     * show through here.
     */
    private static List<MouldModel> listCheckImage;
    private static List<LocalMedia> listCheckFile;
    /**
     * Bitmaps held here stay referenced, and in memory, until replaced or set to null.
     */
    private static Bitmap bitmapAmap;
    private static Bitmap bitmapShareBg;
    /**
     * isUnlockAll is a boolean defaulting to false; its getter is named isIsUnlockAll.
     */
    private static boolean isUnlockAll;
    /**
     * Despite the is-prefix, isHomeScroll is a String, null until set, and is returned by
     * isIsHomeScroll.
     */
    private static String isHomeScroll;
    /**
     * Fixed numbers with getters only; nothing in this class changes them.
     */
    private static int mouldAmountConfig = 1990;
    private static int mouldAllUnlock = 3990;
    /**
     * Strong references to registered activities, kept until clearActivity runs; adding the same
     * activity twice stores it twice.
     */
    private static List<Activity> activityList = new ArrayList<>();

    public static String getLoginPhone() {
        return loginPhone;
    }

    public static void setLoginPhone(String loginPhone) {
        GolbalValue.loginPhone = loginPhone;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        GolbalValue.token = token;
    }

    public static String getAuth() {
        return auth;
    }

    public static void setAuth(String auth) {
        GolbalValue.auth = auth;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        GolbalValue.userId = userId;
    }

    public static String getUuid() {
        return uuid;
    }

    public static void setUuid(String uuid) {
        GolbalValue.uuid = uuid;
    }

    public static void setModelId(String modelId) {
        GolbalValue.modelId = modelId;
    }

    public static void setJoinType(String joinType) {
        GolbalValue.joinType = joinType;
    }

    public static void setResult(MethodChannel.Result result) {
        GolbalValue.result = result;
    }

    public static boolean getDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        GolbalValue.debug = debug;
    }

    public static MouldModel getMouldModel() {
        return mouldModel;
    }

    public static void setMouldModel(MouldModel mouldModel) {
        GolbalValue.mouldModel = mouldModel;
    }

    public static MyInviModel getMyInviModel() {
        return myInviModel;
    }

    public static void setMyInviModel(MyInviModel myInviModel) {
        GolbalValue.myInviModel = myInviModel;
    }

    public static void setInvitationModel(InvitationModel invitationModel) {
        GolbalValue.invitationModel = invitationModel;
    }

    public static List<MouldModel> getListCheckImage() {
        return listCheckImage;
    }

    public static void setListCheckImage(List<MouldModel> listCheckImage) {
        GolbalValue.listCheckImage = listCheckImage;
    }

    public static List<LocalMedia> getListCheckFile() {
        return listCheckFile;
    }

    public static void setListCheckFile(List<LocalMedia> listCheckFile) {
        GolbalValue.listCheckFile = listCheckFile;
    }

    public static Bitmap getBitmapAmap() {
        return bitmapAmap;
    }

    public static void setBitmapAmap(Bitmap bitmapAmap) {
        GolbalValue.bitmapAmap = bitmapAmap;
    }

    public static Bitmap getBitmapShareBg() {
        return bitmapShareBg;
    }

    public static void setBitmapShareBg(Bitmap bitmapShareBg) {
        GolbalValue.bitmapShareBg = bitmapShareBg;
    }

    public static boolean isIsUnlockAll() {
        return isUnlockAll;
    }

    public static void setIsUnlockAll(boolean isUnlockAll) {
        GolbalValue.isUnlockAll = isUnlockAll;
    }

    public static String isIsHomeScroll() {
        return isHomeScroll;
    }

    public static void setIsHomeScroll(String isHomeScroll) {
        GolbalValue.isHomeScroll = isHomeScroll;
    }

    public static int getMouldAmountConfig() {
        return mouldAmountConfig;
    }

    public static int getMouldAllUnlock() {
        return mouldAllUnlock;
    }

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Skips activities already finishing so finish() is not called on them again, then empties the
     * list so the finished screens are no longer referenced from here.
     */
    public static void clearActivity() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
