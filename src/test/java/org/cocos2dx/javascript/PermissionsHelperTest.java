/*
 * Exercises PermissionsHelper through the same string calls the script makes. Each test launches
 * the app and sends a command. It then plays the system's answer back through the activity's own
 * result dispatch. Finally it reads the requestPermissionsCallBack reply, the help dialog shown on
 * denial, or the settings page that was opened. Steps share the activity, its queue of started
 * intents and the last alert dialog.
 */
package org.cocos2dx.javascript;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import co.aviagames.mtp.solitaire.officialweb.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class PermissionsHelperTest extends AppTestSupport {

    private AppActivity app;

    @Before
    public void startApp() throws Exception {
        app = launch();
        // Drains the splash intent, so later reads of the queue see only settings pages.
        shadowOf(app).getNextStartedActivity();
    }

    private static String call(String cmd, String param) {
        // Builds {"permissionsCmd":cmd,"permissionsCmdParam":param} with param as raw JSON, or
        // leaves out the param key when it is null: call("registerPush", null) sends
        // {"permissionsCmd":"registerPush"}.
        return BridgeJS.permissionsHelperCall("{\"permissionsCmd\":\"" + cmd + "\""
                + (param == null ? "" : ",\"permissionsCmdParam\":" + param) + "}");
    }

    /**
     * What the system was asked for; the system then answers every permission with result, through
     * the activity's result dispatch, which also ends the request in flight.
     */
    private String[] requestedAndAnswered(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // The names, the results and the "@android:requestPermissions:" id are what Activity reads
        // when a permission request returns, so AppActivity.onRequestPermissionsResult runs as it
        // would on a device.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(app).internalCallDispatchActivityResult(
                "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        return request.requestedPermissions;
    }

    private static AlertDialog clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Alert dialog buttons deliver their listener through a posted message, so this idle is
        // what runs it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void assertReply(String status, String... permissions) throws Exception {
        JSONObject reply = lastReply("requestPermissionsCallBack");
        assertEquals(status, reply.getString("status"));
        // Compared as strings, so both the order and the names must match.
        assertEquals(new JSONArray(Arrays.asList(permissions)).toString(),
                reply.getJSONArray("permissions").toString());
    }

    private void assertAppDetailsOpened() {
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void cameraGrantedCompletesDeniedOffersCancelAndSettings() throws Exception {
        String camera = "{\"Permission\":\"CAMERA\",\"isForce\":false}";
        // requestPermission answers "" at once, and the outcome arrives later as a callback.
        assertEquals("", call("requestPermission", camera));
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, requestedAndAnswered(PERMISSION_GRANTED));
        assertReply("COMPLETED", Manifest.permission.CAMERA);

        call("requestPermission", camera);
        requestedAndAnswered(PERMISSION_DENIED);
        // A denial shows the help dialog, and Cancel reports FAILED for the same permission.
        AlertDialog dialog = clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.Help), shadowOf(dialog).getTitle());
        assertEquals(app.getString(R.string.permission_dialog_content_1), shadowOf(dialog).getMessage());
        assertEquals(app.getString(R.string.Cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertReply("FAILED", Manifest.permission.CAMERA);

        call("requestPermission", camera);
        requestedAndAnswered(PERMISSION_DENIED);
        // The positive button opens the app's details page.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertAppDetailsOpened();
    }

    @Test
    public void forcedDenialQuitsTheGame() throws Exception {
        call("requestPermission", "{\"Permission\":\"CAMERA\",\"isForce\":true}");
        requestedAndAnswered(PERMISSION_DENIED);
        // With isForce true the dialog uses the other message and a Quit button, which finishes
        // the game's activity.
        AlertDialog dialog = clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.permission_dialog_content), shadowOf(dialog).getMessage());
        assertEquals(app.getString(R.string.Quit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertTrue(app.isFinishing());
    }

    @Test
    public void deniedLocationOpensAppDetailsWithoutDialog() throws Exception {
        call("requestPermission", "{\"Permission\":\"location\"}");
        requestedAndAnswered(PERMISSION_DENIED);
        // For location, a denial goes straight to the app's details page.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertAppDetailsOpened();
    }

    @Test
    public void checksAnswerByGrantsAndNotificationState() throws Exception {
        assertEquals("false", call("checkPermissions", "{\"Permission\":\"MEDIA\"}"));
        // Granting READ_MEDIA_IMAGES alone is enough for MEDIA to check as granted.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        assertEquals("true", call("checkPermissions", "{\"Permission\":\"MEDIA\"}"));

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals("false", call("areNotificationsEnabled", null));
        // An unknown command answers an empty string.
        assertEquals("", call("noSuchCommand", null));
    }

    @Test
    public void registerPushAnswersByNotificationState() throws Exception {
        call("registerPush", null);
        // registerPush asks for POST_NOTIFICATIONS, but the reply follows the notification state
        // rather than the answer. A denial still completes while notifications are on, as they are
        // by default here, and fails once they are off.
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                requestedAndAnswered(PERMISSION_DENIED));
        assertReply("COMPLETED", "Push");

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        call("registerPush", null);
        requestedAndAnswered(PERMISSION_DENIED);
        assertReply("FAILED", "Push");
    }

    @Test
    public void installPermissionGoesThroughUnknownSourcesPage() throws Exception {
        call("requestPermission", "{\"Permission\":\"REQUEST_INSTALL_PACKAGES\"}");
        requestedAndAnswered(PERMISSION_DENIED);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // After a denial, the positive button opens the unknown-sources page for a result under
        // AppActivity's code 274.
        ShadowActivity.IntentForResult page = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, page.intent.getAction());
        assertEquals(274, page.requestCode);

        // Both results are RESULT_CANCELED, yet the replies differ, because the outcome follows
        // whether the package manager allows installs. The reply names the permission in lower
        // case.
        shadowOf(app).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        assertReply("FAILED", "request_install_packages");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        assertReply("COMPLETED", "request_install_packages");
    }
}
