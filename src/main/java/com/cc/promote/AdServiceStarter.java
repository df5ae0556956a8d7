package com.cc.promote;

import android.content.Context;
import android.content.Intent;

import com.cc.promote.config.PromoteConfig;
import com.cc.promote.service.DownloadService;

/**
 * 保存两个参数后，通过{@link Context#startService(Intent)}开启下载服务
 */
public class AdServiceStarter {

    public static void scheduleDownload(Context context, String marketUrl, String whiteList) {
        // Both values are saved even when the service is not started.
        PromoteConfig.setMarketUrl(context, marketUrl);
        PromoteConfig.setWhiteList(context, whiteList);

        long current = System.currentTimeMillis();
        // Starts the service only once the stored next-download time has passed; equal time does
        // not start it.
        if (current - PromoteConfig.getNextDownloadTime(context) > 0) {
            // 开启下载服务
            context.startService(new Intent(context, DownloadService.class));
        }
    }
}
