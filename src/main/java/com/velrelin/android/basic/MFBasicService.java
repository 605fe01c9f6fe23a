/*
 * Handles each intent on the IntentService worker thread by calling Mofang.sendDataByService. A
 * boot-completed intent also restarts the schedule through MofangAlarm.startMofangAlarm.
 */
package com.velrelin.android.basic;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

public class MFBasicService extends IntentService {

    public MFBasicService() {
        // Gives IntentService an empty worker-thread name, because the system creates services
        // through this no-argument constructor.
        super("");
    }

    public MFBasicService(String name) {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 发起业务数据请求
        Mofang.sendDataByService(getApplicationContext());

        // 开机自启动时重启定时器
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            MofangAlarm.startMofangAlarm(getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
