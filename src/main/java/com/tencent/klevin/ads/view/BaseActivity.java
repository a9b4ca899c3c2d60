package com.tencent.klevin.ads.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.klevin.ads.bean.AdBean;
import com.tencent.klevin.core.ad.AdCacheManager;
import com.tencent.klevin.monitor.ScreenStateManager;

/**
 * The base of an ad's screen: the ad being shown comes from AdCacheManager, its position id, ad
 * count and local video file from the intent's extras posId, adCount and videoPath.
 */
public class BaseActivity extends Activity {
    AdBean adBean;
    long posId;
    int adCount;
    // 广告视频本地文件
    String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenStateManager.getInstance().init(this);
        refreshAdState();
    }

    protected void refreshAdState() {
        adBean = AdCacheManager.getAdBean();
        posId = getIntent().getLongExtra("posId", 0L);
        adCount = getIntent().getIntExtra("adCount", 1);
        videoPath = getIntent().getStringExtra("videoPath");
    }
}
