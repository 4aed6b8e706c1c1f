/*
 * Turns on vector drawables from resources for compat widgets once per process, and initializes
 * the ads SDK when the application starts.
 */
package video.player.media;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.huawei.hms.ads.HwAds;

public class MainApplication extends MultiDexApplication {
    // compat library static setup
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HwAds.init(this);
    }

}
