/*
 * Helpers for the Robolectric tests. launch starts the real manifest launcher through a full
 * create-to-resume setup. lastScript and lastReply read the log of the engine bridge class here,
 * where every callback to the script lands as one log line, so tests can check what was sent.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Starts the app as Android does and reads what Java sent to the script side. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** Launches the manifest's launcher activity with its launch intent. */
    static AppActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolving the launcher from the manifest, rather than naming AppActivity, also checks
        // that AppActivity is the launcher, since the cast fails otherwise.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (AppActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** The last script evaluated through the engine's bridge, or null. */
    static String lastScript() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** The JSON of the last script callback, which must be the one named. */
    static JSONObject lastReply(String name) throws JSONException {
        String script = lastScript();
        String head = "BridgeJS.customerCallBack(\"" + name + "\",";
        assertTrue(String.valueOf(script), script != null && script.startsWith(head) && script.endsWith(")"));
        // Example: for name "x" and script BridgeJS.customerCallBack("x",{"a":1}), cutting the
        // head and the closing parenthesis leaves {"a":1}.
        return new JSONObject(script.substring(head.length(), script.length() - 1));
    }
}
