/*
 * Starts the game. Its create step makes this activity the shared instance and the bridge's
 * activity, then puts the splash on top. It passes runtime-permission answers and the
 * unknown-sources page result on to PermissionsHelper, after the base class has seen them.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity and the app's launcher. It creates the script bridge, opens the splash over
 * the game, and hands permission and install-settings results to PermissionsHelper.
 */
public class AppActivity extends Cocos2dxActivity {

    /** The result of the unknown-sources settings page that PermissionsHelper opens. */
    static final int INSTALL_PERMISSION_REQUEST_CODE = 274;

    private static AppActivity instance;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // On a recreated activity this replaces the old one in the existing bridge, so later
        // script calls reach this activity and not a destroyed one.
        BridgeJS.getInstance(this);
        startActivity(new Intent(this, SplashScreenActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this code carries the install-settings answer, and resultCode is passed on
        // unchanged.
        if (requestCode == INSTALL_PERMISSION_REQUEST_CODE) {
            PermissionsHelper.installPermissionStatus(resultCode);
        }
    }
}
