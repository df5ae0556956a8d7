package com.obsadex.receiver;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obsadex.stats.report.ReportClient;
import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.b.c;
import com.mobvista.msdk.base.b.i;
import com.mobvista.msdk.base.b.p;
import com.mobvista.msdk.base.entity.k;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理应用安装事件
 */

public final class PackageInstallHandler {
    private final int MSG_REFRESH = 1;
    private final int MSG_REPORT = 2;

    private Handler handler;
    private Intent intent;
    private com.mobvista.msdk.base.common.e.b adLoader;
    private com.mobvista.msdk.base.common.e.a_2 installListener;

    public PackageInstallHandler(Intent intent) {
        // Bound to the main looper so the refresh and report work runs on the UI thread whatever
        // thread calls the listener.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(android.os.Message msg) {
                try {
                    switch (msg.what) {
                        case MSG_REFRESH:
                            final c settingLoader = new c();
                            settingLoader.a(com.mobvista.msdk.base.controller.a_2.d().i(),
                                    com.mobvista.msdk.base.controller.a_2.d().k(),
                                    com.mobvista.msdk.base.controller.a_2.d().l());
                            break;
                        case MSG_REPORT:
                            // The instanceof test already rejects null; non-string payloads are
                            // ignored.
                            if (msg.obj != null && msg.obj instanceof String) {
                                String packageName = msg.obj.toString();
                                if (!TextUtils.isEmpty(packageName)) {
                                    ReportClient reportClient = new ReportClient(com.mobvista.msdk.base.controller.a_2.d().i());
                                    reportClient.setReportType("2");
                                    // arg1 carries 1 or 0 as set when the message is built in the
                                    // listener below.
                                    reportClient.setInstallState(msg.arg1);
                                    List<String> packages = new ArrayList<>();
                                    packages.add(packageName);
                                    reportClient.report(packages, "");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    if (MobVistaConstans.DEBUG)
                        e.printStackTrace();
                }
            }
        };
        adLoader = new com.mobvista.msdk.base.common.e.b(com.mobvista.msdk.base.controller.a_2.d().i());
        installListener = new com.mobvista.msdk.base.common.e.a_2() {
            @Override
            public final void a() {
                try {
                    String packageName = null;
                    Intent received = PackageInstallHandler.this.intent;
                    // For other actions packageName stays null and nothing is recorded.
                    if (received != null && Intent.ACTION_PACKAGE_ADDED.equals(received.getAction())) {
                        Uri uri = received.getData();
                        packageName = uri != null ? uri.getSchemeSpecificPart() : null;
                    }
                    if (TextUtils.isEmpty(packageName)) {
                        return;
                    }
                    com.mobvista.msdk.b.a_2 setting = com.mobvista.msdk.b.b.a().b(com.mobvista.msdk.base.controller.a_2.d().k());
                    // With no stored setting a fallback is used for this event and a refresh is
                    // queued for later ones.
                    if (setting == null) {
                        setting = com.mobvista.msdk.b.b.a().b();
                        handler.sendEmptyMessage(MSG_REFRESH);
                    }
                    // Nothing is recorded or reported unless the setting's flag equals 1.
                    if (1 != setting.o()) {
                        return;
                    }

                    try {
                        k cd = p.a(i.a(com.mobvista.msdk.base.controller.a_2.d().i())).a(packageName);
                        boolean isInstalled = false;
                        long now = System.currentTimeMillis();
                        if (cd != null) {
                            // Elapsed milliseconds since the stored record; 120000 is 2 minutes
                            // and 604800000 is 7 days.
                            long btwTime = now - cd.c();
                            // 超过 2 分钟（或类型为 2）且不超过 7 天
                            if ((btwTime > 120000L || cd.b() == 2) && btwTime <= 604800000L)
                                isInstalled = true;
                        } else {
                            // First sighting of this package: a record is stored with the current
                            // time, and the report goes out with state 0.
                            k n = new k();
                            n.a(3);
                            n.a(now);
                            n.a(packageName);
                            p.a(i.a(com.mobvista.msdk.base.controller.a_2.d().i())).a(n);
                        }
                        Message msg = new Message();
                        msg.what = MSG_REPORT;
                        msg.obj = packageName;
                        msg.arg1 = isInstalled ? 1 : 0;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        if (MobVistaConstans.DEBUG)
                            e.printStackTrace();
                    }
                } catch (Throwable e) {
                    if (MobVistaConstans.DEBUG)
                        e.printStackTrace();
                }
            }

            @Override
            public final void b() {
            }
        };

        // The intent is assigned before the listener is registered, since the listener reads it.
        this.intent = intent;
        if (adLoader != null)
            adLoader.b(installListener);
    }

}
