// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): app start-up.
package com.fineboost.core.plugin;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class BaseApplication {
    // The app's context, for the stand-ins that keep their state in SharedPreferences.
    public static Context appContext;

    public static void init(Application application) {
        appContext = application;
        Log.i("BaseAgent", "BaseApplication.init");
    }
}
