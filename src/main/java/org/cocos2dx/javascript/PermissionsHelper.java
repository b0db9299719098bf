/*
 * Maps the permission names used by the JavaScript side to Android permissions, requests them, and
 * reports results to the bridge as "requestPermissionsCallBack" events. Each event carries a
 * permissions array and a COMPLETED or FAILED status. JS calls come in through
 * permissionsHelperCall, which uses reflection to invoke the public static method named in the
 * JSON. Requests use request code 0, and the system result must be passed to
 * onRequestPermissionsResult. That method relies on static state set by the earlier request
 * (cur_Permission, isForce, isRegisterPushMode, isAlertShowing) to decide whether to report, open
 * settings or show a dialog. The result of the unknown-apps screen comes back through
 * installPermissionStatus.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import co.aviagames.mtp.solitaire.officialweb.R;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionsHelper {

    private static String TAG = "PermissionsHelper";
    /**
     * Every request uses this code. A result counts as success only if it has this code and no
     * denied entry.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String PACKAGE_URL_SCHEME = "package:";
    /**
     * Set by each requestPermissions call. It chooses the dialog text and whether the dialog's
     * negative button quits the activity or reports FAILED.
     */
    private static boolean isForce;
    /**
     * Stops a second missing-permission dialog from opening for Push on API 33+. It is cleared by
     * the Cancel or Quit button, and by Settings only for Push.
     */
    private static boolean isAlertShowing;
    /**
     * True only while a registerPush request is pending. A denied push result then reports FAILED
     * instead of showing the dialog.
     */
    private static boolean isRegisterPushMode;

    /**
     * The last permission group requested, spelled as the JS side sends it (for example
     * "location", "Push", "REQUEST_INSTALL_PACKAGES"). It is read when results arrive and when
     * dialog buttons are pressed.
     */
    public static String cur_Permission = "";
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    private static String[] aviaPermissions = {
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            "android.permission.SEND_SMS",
            "android.permission.READ_SMS",
            "android.permission.WRITE_SMS",
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.VIBRATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WAKE_LOCK",
            "android.permission.DISABLE_KEYGUARD",
            "android.permission.BATTERY_STATS",
            "android.permission.BROADCAST_STICKY",
            "android.permission.RECORD_AUDIO",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.GET_TASKS",
            "android.permission.READ_LOGS",
            "android.permission.WRITE_SETTINGS",
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.CAMERA",
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.SYSTEM_OVERLAY_WINDOW",
            "android.permission.CHANGE_WIFI_STATE",
            "android.permission.MANAGE_ACCOUNTS",
            "android.permission.GET_ACCOUNTS",
            "android.permission.GET_PACKAGE_SIZE",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CONTACTS",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.ACCESS_MOCK_LOCATION",
            "android.permission.RECEIVE_SMS"
    };

    /**
     * Reads the notification manager's switch instead of a runtime permission, so it also answers
     * below API 33, where POST_NOTIFICATIONS cannot be requested.
     */
    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(Cocos2dxActivity.getContext()).areNotificationsEnabled();
    }


    /**
     * A full grant on code 0 reports COMPLETED. Any other result is routed by cur_Permission.
     * Location opens app settings without a callback. Push checks the real notification state
     * first; on API 33+ it either fails a registerPush request or shows the dialog once, and below
     * 33 it only clears cur_Permission. Anything else shows the dialog. Example: location with
     * grantResults {GRANTED, DENIED} fails the grant check, so app settings open.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            // Success ends any pending registerPush mode, so a later push denial is treated as an
            // ordinary request.
            isRegisterPushMode = false;
            customerCallBack(permissions, "COMPLETED");
        } else if (cur_Permission.equals("location")) {
            startAppSettings();
        } else if(cur_Permission.equals("Push")) {
            if(areNotificationsEnabled()) {
                customerCallBack(new String[]{"Push"}, "COMPLETED");
            } else {
                if (Build.VERSION.SDK_INT >= 33) {
                    if (isRegisterPushMode) {
                        isRegisterPushMode = false;
                        cur_Permission = "";
                        customerCallBack(new String[]{"Push"}, "FAILED");
                    } else {
                        if (isAlertShowing) {
                            isAlertShowing = true;
                        } else {
                            isAlertShowing = true;
                            showMissingPermissionDialog(permissions);
                        }
                    }
                } else cur_Permission = "";
            }
        } else  {
            showMissingPermissionDialog(permissions);
        }
    }

    /**
     * Returns false at the first denied entry. An empty array counts as all granted.
     */
    private static boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first missing permission. An empty argument list returns true.
     */
    public static boolean hasPermissions(String... permission) {
        for (String perm : permission) {

            if (!hasPermission(perm)) {
                return false;
            }
        }
        return true;
    }

    static boolean hasPermission(String permission) {
        // On API 26+ install permission is a per-app setting, not a runtime grant, so
        // canRequestPackageInstalls answers it instead of checkSelfPermission.
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission) && Build.VERSION.SDK_INT >= 26) {
            return Cocos2dxActivity.getContext().getPackageManager().canRequestPackageInstalls();
        } else return (ContextCompat.checkSelfPermission(Cocos2dxActivity.getContext(), permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Example: "MEDIA" gives READ_MEDIA_IMAGES on API 33+ and both external-storage permissions
     * below that. Any unknown name is passed through unchanged, so a full Android permission
     * string also works.
     */
    public static String[] getPermissionsWithStr(String permission) {
        if(permission.equals("location"))
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        else if(permission.equals("CAMERA")) {
            return new String[]{Manifest.permission.CAMERA};
        } else if(permission.equals("MEDIA")){
            if(Build.VERSION.SDK_INT >= 33) {
                return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            } else {
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            }
        } else if(permission.equals("Push")) {
            return new String[]{Manifest.permission.POST_NOTIFICATIONS};
        } else if(permission.equals("REQUEST_INSTALL_PACKAGES")) {
            return new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES};
        } else {
            return new String[]{permission};
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so COMPLETED is reported at once
     * without a request. It does not set cur_Permission; callers set it first when routing
     * matters.
     */
    public static void requestPermissions(String[] permissions, Boolean force) {
        isForce = force;
        if (Build.VERSION.SDK_INT >= 23)
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, PERMISSION_REQUEST_CODE);
        else
            customerCallBack(permissions, "COMPLETED");

    }


    /**
     * On API 33+ it asks for POST_NOTIFICATIONS and keeps isRegisterPushMode set until the result
     * arrives. Below 33 it answers immediately from the notification switch. The returned string
     * is always empty; the real answer arrives as a bridge event.
     */
    public static String registerPush() {
        cur_Permission = "Push";
        isRegisterPushMode = true;
        if (Build.VERSION.SDK_INT >= 33) {
            String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, PERMISSION_REQUEST_CODE);
        } else {
            isRegisterPushMode = false;
            cur_Permission = "";
            if(areNotificationsEnabled()) {
                customerCallBack(new String[]{"Push"}, "COMPLETED");
            } else {
                customerCallBack(new String[]{"Push"}, "FAILED");
            }
        }
        return "";
    }

    /**
     * A missing "Permission" key leaves cur_Permission as it was and requests the empty name. Push
     * below API 33 has nothing to request, so the app settings page opens and no callback is sent.
     */
    public static String requestPermission(JSONObject json) throws JSONException {
        String permission = "";
        if(json.has("Permission")) {
            permission = json.getString("Permission");
            cur_Permission = permission;
        }
        boolean force = false;
        if(json.has("isForce")) {
            force = json.getBoolean("isForce");
        }

        if(permission.equals("Push") && Build.VERSION.SDK_INT < 33) {
            startAppSettings();
            return "";
        } else {
            requestPermissions(getPermissionsWithStr(permission), force);
            return "";
        }
    }

    /**
     * "permissionsCmd" names a public static method of this class. With "permissionsCmdParam" the
     * method must take one JSONObject; without it, no arguments. Example:
     * {"permissionsCmd":"checkPermissions","permissionsCmdParam":{"Permission":"CAMERA"}} returns
     * "true" or "false". Reflection errors are printed and "" is returned.
     */
    public static String permissionsHelperCall(final AppActivity context, JSONObject json) throws JSONException {
        if (json.has("permissionsCmd")) {
            String method = json.getString("permissionsCmd");

            try {
                Class<?> c = PermissionsHelper.class;
                if (json.has("permissionsCmdParam")) {
                    JSONObject dataJson = json.getJSONObject("permissionsCmdParam");
                    Method permissionsMethod = c.getMethod(method, JSONObject.class);
                    return permissionsMethod.invoke(null, dataJson).toString();
                } else {
                    Method permissionsMethod = c.getMethod(method);
                    return permissionsMethod.invoke(null).toString();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Answers "true" or "false" as text. Push is answered from the notification switch. Below API
     * 23 the answer is always "true".
     */
    public static String checkPermissions(JSONObject json) throws JSONException {
        if (Build.VERSION.SDK_INT >= 23) {
            String permission = "";
            if(json.has("Permission")) {
                permission = json.getString("Permission");
            }

            if(permission.equals("Push")) {
                return "" + areNotificationsEnabled();
            } else {
                return "" + hasPermissions(getPermissionsWithStr(permission));
            }

        } else return "true";
    }

    /**
     * A result other than OK is not taken as a denial on API 26+; the current
     * canRequestPackageInstalls state decides. The event uses the lowercase name
     * "request_install_packages".
     */
    public static void installPermissionStatus(int resultCode) {
        String[] request_install_packages = new String[] {"request_install_packages"};
        if(resultCode == Activity.RESULT_OK) {
            customerCallBack(request_install_packages, "COMPLETED");
        } else {
            if (Build.VERSION.SDK_INT >= 26)  {
                if(Cocos2dxActivity.getContext().getPackageManager().canRequestPackageInstalls()) {
                    customerCallBack(request_install_packages, "COMPLETED");
                } else {
                    customerCallBack(request_install_packages, "FAILED");
                }
            } else {
                customerCallBack(request_install_packages, "FAILED");
            }
        }
    }


    /**
     * Builds {"permissions":[...],"status":status}, and null permissions give an empty array. A
     * JSON error is only printed, so JS then gets no event.
     */
    private static void customerCallBack(String[] permissions, String status) {
        try {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if (permissions != null) {
                for (String permission : permissions) {
                    jsonArray.put(permission);
                }
            }
            json.put("permissions", jsonArray);
            json.put("status", status);
            BridgeJS.getInstance(null).customerCallBack("requestPermissionsCallBack", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built on the app context with a custom style. Because it cannot be cancelled, one of its
     * buttons must be pressed. When isForce is set, the negative button finishes the game activity
     * instead of reporting FAILED.
     */
    private static void showMissingPermissionDialog(String[] permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext(), R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.Help);
        if (isForce) {
            builder.setMessage(R.string.permission_dialog_content);
        } else {
            builder.setMessage(R.string.permission_dialog_content_1);
        }

        if (isForce) {
            builder.setNegativeButton(R.string.Quit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isAlertShowing = false;
                    Cocos2dxHelper.getActivity().finish();
                }
            });
        } else {
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isAlertShowing = false;
                    customerCallBack(permissions, "FAILED");
                }
            });
        }
        // Push on API 33+ opens this app's notification settings. Install permission opens the
        // unknown-sources screen for this package, with a result returned to the activity.
        // Anything else opens the app details page. None of these branches sends a callback
        // itself.
        builder.setPositiveButton(R.string.Settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(cur_Permission.equals("Push") && Build.VERSION.SDK_INT >= 33) {
                    isAlertShowing = false;
                    gotoNotificationSettings();
                }
                else if(cur_Permission.equals("REQUEST_INSTALL_PACKAGES")) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    intent.setData(Uri.parse(PACKAGE_URL_SCHEME + Cocos2dxActivity.getContext().getPackageName()));
                    // The request code marks this screen's result for the activity.
                    safedk_Activity_startActivityForResult(AppActivity.getInstance(), intent, AppActivity.INSTALL_PERMISSION_REQUEST_CODE);
                }
                else
                    startAppSettings();

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Logs and passes the intent to ad-click detection before starting it for a result. A null
     * intent is dropped.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The listed manufacturers fall through to the break and nothing opens. Every other device
     * gets the app details page.
     */
    private static void jumpPermissionPage() {
        switch (Build.MANUFACTURER.toLowerCase()) {
            case "huawei":
            case "xiaomi":
            case "meizu":
            case "sony":
            case "oppo":
            case "lg":
            case "letv":
            case "qiku":
            case "samsung":
            case "360":
                break;
            default:
                startAppSettings();
                break;
        }
    }

    /**
     * The "package:" URI makes the details screen open for this app.
     */
    private static void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + Cocos2dxActivity.getContext().getPackageName()));
        safedk_Context_startActivity(Cocos2dxActivity.getContext(), intent);
    }
    private static void gotoNotificationSettings() {
        // EXTRA_APP_PACKAGE tells the settings screen whose notification settings to show.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, Cocos2dxActivity.getContext().getPackageName());
        safedk_Context_startActivity(Cocos2dxActivity.getContext(), intent);
    }

    /**
     * Same logging and detection as the Activity wrapper, but starts through a Context. A null
     * intent is dropped.
     */
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent,"org.coco2dx");
        context.startActivity(intent);
    }
}
