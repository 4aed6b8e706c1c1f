package video.player.media;

import c.b.c.i;
import c.b.h.j0;
import c.e.b_2;
import c.p.f_2;

import com.huawei.hms.ads.HwAds;

import java.lang.ref.WeakReference;

public class MainApplication extends f_2 {
    // compat library static setup
    static {
        b_2<WeakReference<i>> delegates = i.a_3;
        j0.b = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The ads SDK is set up once at process start, before MainActivity loads its banner.
        HwAds.init(this);
    }

}
