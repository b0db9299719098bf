// Stand-in for the Cocos2d-x engine's activity: the engine is not part of this project. It only
// registers itself for getContext() and Cocos2dxHelper, and runs GL-thread tasks on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Cocos2dxActivity sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
    }

    /** There is no GL thread here: the task runs on the UI thread. */
    public void runOnGLThread(Runnable runnable) {
        // Cocos2d-x queues this on its render thread; here it may run at once.
        runOnUiThread(runnable);
    }
}
