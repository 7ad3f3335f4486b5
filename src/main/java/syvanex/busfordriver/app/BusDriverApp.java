/*
 * Application subclass that, on startup, stores the application context and initializes Bugly
 * crash reporting, the material ThemeManager and LeakCanary. It then hands out a lazily created
 * Volley request queue and the LeakCanary RefWatcher to the rest of the app.
 */
package syvanex.busfordriver.app;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.rey.material.app.ThemeManager;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;

public class BusDriverApp extends Application {
    private static RequestQueue sRequestQueue;
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        setStrictMode();
        sContext = getApplicationContext();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        ThemeManager.init(this, 2, 0, null);
        refWatcher = LeakCanary.install(this);
    }

    private void setStrictMode() {
    }

    /**
     * Built on the first call from the context stored in onCreate, then reused by every later
     * caller.
     */
    public static RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(sContext);
        }
        return sRequestQueue;
    }

    private RefWatcher refWatcher;

    public static RefWatcher getRefWatcher(Context context) {
        // The cast succeeds only when the app's Application class is BusDriverApp.
        BusDriverApp application = (BusDriverApp) context.getApplicationContext();
        return application.refWatcher;
    }
}
