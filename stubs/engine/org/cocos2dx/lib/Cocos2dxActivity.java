// Stand-in for the cocos2d-x engine's Cocos2dxActivity: an Activity that remembers itself as the engine's context.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the engine's onCreate, this loads no native libraries and builds no GL view.
        sContext = this;
    }

    public void logout() {
        // 引擎侧无操作，子类(LittleGameHelper)覆盖
    }
}
