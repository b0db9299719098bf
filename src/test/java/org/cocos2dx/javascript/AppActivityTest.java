/*
 * Checks the launch path end to end: the launched activity is the one getInstance returns, the
 * splash is the first activity it starts, and a script call already reaches PermissionsHelper
 * through the bridge.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class AppActivityTest extends AppTestSupport {

    @Test
    public void launcherStartsGameOpensSplashAndBridgesScriptCalls() throws Exception {
        AppActivity app = launch();

        assertSame(app, AppActivity.getInstance());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("true", BridgeJS.permissionsHelperCall("{\"permissionsCmd\":\"areNotificationsEnabled\"}"));
    }
}
