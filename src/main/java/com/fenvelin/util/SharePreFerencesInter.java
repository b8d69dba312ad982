/*
 * Keeps app state in one private SharedPreferences file: an invitation draft (mode, content, image
 * list), four login values, a privacy agreement flag, a UUID string and a onekey count. Each
 * static method opens the file by name, then either reads a key with a default or writes through
 * an editor and commits synchronously before returning. InsertLoginBean and getLoginBean move the
 * login values between GolbalValue and the file in opposite directions. cleanAll empties the file
 * and resets those GolbalValue fields together.
 */
package com.fenvelin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvelin.publics.GolbalValue;

public class SharePreFerencesInter {
    /**
     * Every method opens the file by this name, so changing it points all of them at a new, empty
     * file and leaves the old data behind.
     */
    public static final String SHARE_NAME = "izhaowv";
    public static final String INVITATION_BUILD_MODE = "invitation_mode";
    public static final String INVITATION_CONTENT = "invitation_content";
    public static final String INVITATION_IMAGELIST = "invitation_imagelist";
    public static final String LOGIN_PHONE = "login_phone";
    public static final String LOGIN_TOKEN = "login_token";
    public static final String LOGIN_BEAR = "login_bear";
    public static final String LOGIN_USERID = "login_userid";
    public static final String ARRGE_PRIVACY = "arrge_privacy";
    public static final String UUID = "uuid";



    /**
     * Returns -1 whenever no invitation content is stored (missing or empty), even if a mode is
     * saved, so -1 means no usable draft; otherwise it returns the stored mode, or -1 if the mode
     * key is absent.
     */
    public static int getInvitationMode(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(SHARE_NAME,
                activity.MODE_PRIVATE);
        String content = preferences.getString(INVITATION_CONTENT, "");
        if (content == null || TextUtils.isEmpty(content)) {
            return -1;
        }
        return preferences.getInt(INVITATION_BUILD_MODE, -1);
    }
    public static String getInvitationContent(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(SHARE_NAME,
                activity.MODE_PRIVATE);
        return preferences.getString(INVITATION_CONTENT, "");
    }

    public static String getInvitationImage(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(SHARE_NAME,
                activity.MODE_PRIVATE);
        return preferences.getString(INVITATION_IMAGELIST, "");
    }

    /**
     * All three invitation keys go through one editor and one commit, so a later read sees mode,
     * content and image list together; saving empty content makes getInvitationMode return -1.
     */
    public static void InsertInvitationMode(Context activity, int mode, String content, String imageList) {
        SharedPreferences preferences = activity.getSharedPreferences(SHARE_NAME,
                activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(INVITATION_BUILD_MODE, mode);
        editor.putString(INVITATION_CONTENT, content);
        editor.putString(INVITATION_IMAGELIST, imageList);

        editor.commit();
    }

    /**
     * Removes only the three invitation keys; login values, privacy flag, UUID and onekey count
     * stay.
     */
    public static void cleanInvitation(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(SHARE_NAME,
                activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(INVITATION_BUILD_MODE);
        editor.remove(INVITATION_CONTENT);
        editor.remove(INVITATION_IMAGELIST);
        editor.commit();
    }


    /**
     * Writes whatever GolbalValue holds at this moment, so call it only after the login values
     * have been set there.
     */
    public static void InsertLoginBean(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(SHARE_NAME,
                activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LOGIN_PHONE, GolbalValue.getLoginPhone());
        editor.putString(LOGIN_TOKEN, GolbalValue.getToken());
        editor.putString(LOGIN_BEAR, GolbalValue.getAuth());
        editor.putString(LOGIN_USERID, GolbalValue.getUserId());
        editor.commit();
    }

    /**
     * Loads the stored values back into GolbalValue; missing keys give null, except the auth
     * value, which falls back to the same fixed string that cleanAll sets.
     */
    public static void getLoginBean(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(SHARE_NAME,
                activity.MODE_PRIVATE);
        GolbalValue.setLoginPhone(preferences.getString(LOGIN_PHONE, null));
        GolbalValue.setToken(preferences.getString(LOGIN_TOKEN, null));
        GolbalValue.setAuth(preferences.getString(LOGIN_BEAR, "Basic dGVzdF9jbGllbnRfaWQ6dGVzdF9jbGllbnRfc2VjcmV0"));
        GolbalValue.setUserId(preferences.getString(LOGIN_USERID, null));
    }


    /**
     * False until InsertArrgePrivacy has run, and false again after cleanAll.
     */
    public static boolean getArrgePrivacy(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(SHARE_NAME,
                activity.MODE_PRIVATE);
        return preferences.getBoolean(ARRGE_PRIVACY, false);
    }

    /**
     * Only ever stores true; just cleanAll removes the flag.
     */
    public static void InsertArrgePrivacy(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(SHARE_NAME,
                activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ARRGE_PRIVACY, true);
        editor.commit();
    }

    /**
     * An empty string means no UUID has been stored, so callers can test for empty before saving
     * one with InsertUUID.
     */
    public static String getUUID(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(SHARE_NAME,
                activity.MODE_PRIVATE);
        return preferences.getString(UUID, "");
    }

    public static void InsertUUID(Context activity, String uuid) {
        SharedPreferences preferences = activity.getSharedPreferences(SHARE_NAME,
                activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(UUID, uuid);
        editor.commit();
    }

    /**
     * clear() removes every key in the file, including the privacy flag, UUID, invitation draft
     * and onekey count. The GolbalValue reset below puts memory in the same state that
     * getLoginBean would now load from the empty file.
     */
    public static void cleanAll(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(SHARE_NAME,
                activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();


        GolbalValue.setLoginPhone(null);
        GolbalValue.setToken(null);
        GolbalValue.setAuth("Basic dGVzdF9jbGllbnRfaWQ6dGVzdF9jbGllbnRfc2VjcmV0");
        GolbalValue.setUserId(null);

        editor.clear();
        editor.commit();
    }

    /**
     * Key for the onekey count.
     */
    private static final String ONEKEY_NUM = "getOnekeyNum";

    /**
     * 0 when nothing has been stored yet, or after cleanAll.
     */
    public static int getOnekeyNum(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARE_NAME,
                context.MODE_PRIVATE);
        return preferences.getInt(ONEKEY_NUM, 0);
    }

    /**
     * Overwrites the stored count with num; nothing here adds to the previous value.
     */
    public static void InsertOnekeyNum(Context activity, int num) {
        SharedPreferences preferences = activity.getSharedPreferences(SHARE_NAME,
                activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(ONEKEY_NUM, num);
        editor.commit();
    }


}
