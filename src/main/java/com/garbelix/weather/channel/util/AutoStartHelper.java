/*
 * Finds a device maker's auto-start settings screen and sends the user there. A fixed list of
 * components is probed in order, and the first one that resolves is used. A preference flag is set
 * whenever settings are opened through the probe or a given component, and after that
 * isAutoStartCheckNeeded returns false for good. The dialog's positive button opens the settings
 * and then runs the caller's callback.
 */
package com.garbelix.weather.channel.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garbelix.weather.channel.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class AutoStartHelper {
    /**
     * This flag records only that the settings screen was opened, not the actual auto-start state.
     */
    private static final String KEY_AUTO_START_CHECKED = "KEY_AUTO_START_CHECKED";

    /**
     * Order matters: when several entries resolve, the earliest wins. Some packages appear twice
     * with different activities as alternatives.
     */
    private static final ComponentName[] AUTO_START_COMPONENTS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
    };

    private static Intent getAutoStartIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (ComponentName component : AUTO_START_COMPONENTS) {
            Intent intent = new Intent().setComponent(component);
            // resolveActivity gives null when the component is not on this device, so the loop
            // moves on to the next candidate.
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        }
        // Null means no known screen exists, and callers then do nothing.
        return null;
    }

    public static boolean isAutoStartEnabled(Context context) {
        return SharedPreference.getBoolean(context, KEY_AUTO_START_CHECKED, false);
    }

    public static boolean isAutoStartCheckNeeded(Context context) {
        // With the flag false and a screen found, the result is true. Once openAutoStartSettings
        // has stored true, it is false.
        return !isAutoStartEnabled(context) && getAutoStartIntent(context) != null;
    }

    public static boolean shouldShowEnableAutoStart(Context context) {
        return isAutoStartCheckNeeded(context);
    }

    public static boolean canShowWarningIcon(Context context) {
        // True only when the app's FLAG_DEBUGGABLE bit is set, that is, in debuggable builds.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void openAutoStartSettings(Context context, ComponentName component) {
        // A given component is used without checking that it resolves. Only a null component falls
        // back to probing.
        Intent intent = component != null ? new Intent().setComponent(component) : getAutoStartIntent(context);
        if (intent == null) {
            return;
        }
        // Written before startActivity, so even a failed launch marks the check as done.
        SharedPreference.setBoolean(context, KEY_AUTO_START_CHECKED, true);
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void showAutoStartDialog(final Context context, final MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.button_settings)
                .negativeText(R.string.lbl_later)
                .onPositive((dialog, which) -> {
                    // Only the positive button acts. "Later" sets no flag, so the prompt can be
                    // shown again.
                    openAutoStartSettings(context, null);
                    callback.onClick(dialog, which);
                })
                .show();
    }
}
