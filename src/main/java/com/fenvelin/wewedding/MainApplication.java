/*
 * Runs process-wide startup before any activity. It switches off the verification and collection
 * SDK authorisation, which InvitationTablayout switches on only after privacy consent. It loads
 * the stored login, makes sure a device UUID exists by generating and persisting one the first
 * time, and publishes it through GolbalValue. It also resolves the current process name.
 */
package com.fenvelin.wewedding;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.fenvelin.publics.GolbalValue;
import com.fenvelin.util.SharePreFerencesInter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class MainApplication extends Application {
    public void onCreate() {
        super.onCreate();
        JVerificationInterface.setAuth(getApplicationContext(),false);
        JCollectionAuth.setAuth(getApplicationContext(), false);
        SharePreFerencesInter.getLoginBean(this);
        // The UUID is generated only when none is stored, so it stays the same across launches.
        if (SharePreFerencesInter.getUUID(this).isEmpty()) {
            SharePreFerencesInter.InsertUUID(this, UUID.randomUUID().toString());
        }
        GolbalValue.setUuid(SharePreFerencesInter.getUUID(this));
        String packageName = getPackageName();
        String processName = getProcessName(android.os.Process.myPid(),this);
        if (processName != null) {
            boolean defaultProcess = processName.equalsIgnoreCase(packageName);

        }
    }

    /**
     * Reads the name from the first line of /proc/<pid>/cmdline and trims it; since String.trim
     * strips characters up to U+0020, trailing NUL padding such as "a.b\0\0" becomes "a.b". If
     * reading throws, it scans the running processes for the pid instead, returning null when none
     * matches or that lookup also fails. The finally block closes the reader on every path,
     * including the early returns in the fallback.
     */
    private static String getProcessName(int pid,Context context) {
        String processName = null;

        // 从/proc/<pid>/cmdline读取进程名，读取失败时从运行中的进程列表查找
        String cmdline = "/proc/" + pid + "/cmdline";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(cmdline));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return processName;
    }


}
