/*
 * Routes script calls into Java and sends Java's answers back as script. One bridge is shared, and
 * its activity field is the only link the static entry points have to the app. They therefore work
 * only after AppActivity's create has called getInstance.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between Java and the script side. The script calls the static methods through the
 * engine's reflection bridge, which passes only strings, numbers and booleans; Java answers through
 * customerCallBack, which calls the script's BridgeJS.customerCallBack(name, json).
 */
public class BridgeJS {

    private static BridgeJS instance;
    private AppActivity activity;

    private BridgeJS(AppActivity activity) {
        this.activity = activity;
    }

    /**
     * The first call creates the bridge. A call with an activity (AppActivity's, on each create)
     * gives it that activity; a call with null returns the bridge as it is.
     */
    public static BridgeJS getInstance(AppActivity activity) {
        // Replacing the activity, rather than keeping the first one, lets a recreated AppActivity
        // take over the shared bridge.
        if (instance == null) {
            instance = new BridgeJS(activity);
        } else if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    /** Calls the script's callback, on the engine's GL thread, with the name and the JSON. */
    public void customerCallBack(String name, JSONObject json) {
        // quote turns the name into an escaped string literal, and a JSONObject prints as JSON,
        // which the script reads as an object literal: name "a" with {"x":1} gives
        // BridgeJS.customerCallBack("a",{"x":1}).
        final String script = "BridgeJS.customerCallBack(" + JSONObject.quote(name) + "," + json + ")";
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /** Script -> PermissionsHelper. JSON that does not parse answers "". */
    public static String permissionsHelperCall(String json) {
        try {
            // The returned string goes straight back to the script as the result of its call.
            return PermissionsHelper.permissionsHelperCall(instance.activity, new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Script -> the card payment screen. */
    public static void startCheckoutActivity(String pubKey, boolean isSandbox) {
        CheckoutPaymentActivity.startCheckoutActivity(instance.activity, pubKey, isSandbox);
    }
}
