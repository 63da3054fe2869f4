/*
 * Holds process-wide state for the app and, on startup, applies a font override only on devices
 * below SDK 16. Two plain flags are kept: an app-running flag on the instance, and an
 * activity-visible flag shared statically and set by the two activity callbacks.
 */
package com.raltavio.sabarimala.languages;

import android.app.Application;
import android.os.Build;

public class MyApp extends Application {
    private boolean isAppRunning;
    @Override
    public void onCreate() {
        try {
            // The override runs only below SDK 16. Any exception is printed and swallowed so that
            // app startup still continues.
            if (Build.VERSION.SDK_INT < 16)
                TypefaceUtil.overrideFont(getApplicationContext(), "NORMAL", "fonts/Roboto-Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public boolean isAppRunning() {
        return isAppRunning;
    }
    public void setAppRunning(boolean appRunning) {
        isAppRunning = appRunning;
    }

    /**
     * Static, so all callers share one value; it stays false until activityCreated() is called.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityCreated() {
        activityVisible = true;
    }

    public static void activityDestroyed() {
        activityVisible = false;
    }
}
