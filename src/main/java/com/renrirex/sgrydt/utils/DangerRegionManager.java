package com.renrirex.sgrydt.utils;

import android.content.Context;
import android.os.Vibrator;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.DangerRangeDevice;
import com.renrirex.sgrydt.service.IBeaconService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 *
 * Description: 危险区域管理类
 */
public class DangerRegionManager {

    private static DangerRegionManager instance;
    private Context context;
    private List<DangerRangeDevice> dangerRangeDeviceList;  //危险区域数据集合
    private HashMap<String, Long> regionEnterTimeMap;       //危险区域进入时间 以pointId为key

    private DangerRegionManager(Context context) {
        init(context);
    }

    public static DangerRegionManager getInstance(Context context){
        if(instance == null){
            synchronized (DangerRegionManager.class){
                if(instance == null){
                    instance = new DangerRegionManager(context);
                }
            }
        }
        return instance;
    }

    private void init(Context context){
        this.context = context;
        dangerRangeDeviceList = new ArrayList<>();
        regionEnterTimeMap = new HashMap<>();
    }

    /**
     * 处理进入危险区域
     * @param dangerRangeDevice 危险区域
     * @return 是否发出提醒
     */
    public synchronized boolean onEnterRegion(DangerRangeDevice dangerRangeDevice) {

        //当前进入时间
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        Long lastTimeMillis = regionEnterTimeMap.get(dangerRangeDevice.getPointId());
        String name = "" + dangerRangeDevice.getPointName();
        String info = dangerRangeDevice.getDrangerWarnInfo();

        boolean isNotify = false;

        if(lastTimeMillis == null){
            //没有进入过，发出提醒
            IBeaconService.showDangerNotification(context, (int) currentTimeMillis, name, info);
            alarm();
            isNotify = true;
        }else{
            //已经进入过，判断上次进入的时间：若间隔大于30分钟，再次发出提醒。
            if(currentTimeMillis - lastTimeMillis > 30 * 60 * 1000){
                IBeaconService.showDangerNotification(context, (int) currentTimeMillis, name, info);
                alarm();
                isNotify = true;
            }
        }

        //更新最后一次进入时间
        regionEnterTimeMap.put(dangerRangeDevice.getPointId(), currentTimeMillis);

        return isNotify;
    }

    private void alarm(){
        SoundUtils.playSound(context, R.raw.danger_alarm);  //播放警报声音
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[]{0, 1000, 500, 1000}, -1); //震动，-1不重复，非-1为从pattern的指定下标开始重复
    }

    public List<DangerRangeDevice> getDangerRangeDeviceList() {
        return dangerRangeDeviceList;
    }

    public void setDangerRangeDeviceList( List<DangerRangeDevice> dangerRangeDeviceList) {
        if(dangerRangeDeviceList == null) return;
        this.dangerRangeDeviceList = dangerRangeDeviceList;
    }
}
