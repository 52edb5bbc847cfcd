package run.photo.editor.eyes.MitUtils.AdsGridServiceUtils;

import android.app.Application;

/**
 * The app's Application; it keeps the instance that ConnectivityReceiver asks the system with.
 */
public class AppController extends Application {
    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }
}
