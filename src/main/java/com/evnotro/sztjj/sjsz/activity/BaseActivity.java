/*
 * Keeps app-wide state in static fields, so every instance shares the same activity list and exit
 * flag. exitBy2Click is the entry point. A first call sets the flag, shows a toast and schedules a
 * timer to clear it. A call while the flag is still set goes to exit, which finishes each listed
 * activity and then ends the process.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.util.ToastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A holder for the app-wide activity list and the two-press exit state. getInstance() builds it
 * with new; subclasses such as DownloadActivity are started as screens.
 */
public class BaseActivity extends Activity {

    /**
     * This class only adds entries, so a finished activity stays listed until exit runs.
     */
    private static List<Activity> activityList = new ArrayList<Activity>();
    private static boolean isExit = false;
    private final int EXIT_DISPLAY_LENGHT = 3000;
    private static BaseActivity baseActivity = null;

    public static synchronized BaseActivity getInstance() {
        if (null == baseActivity) {
            baseActivity = new BaseActivity();
        }

        return baseActivity;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void exitBy2Click(Context context) {
        if (!isExit) {
            isExit = true;
            ToastManager.getInstance().showToast(context, "再按一次 退出程序", Toast.LENGTH_SHORT);
            // 利用Timer延迟重置退出状态
            TimerTask task = null;
            Timer timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            };
            // With the 3000 ms delay, a press at 0 ms followed by one at 2500 ms exits. A second
            // press at 3100 ms finds the flag already cleared and shows the toast again.
            timer.schedule(task, EXIT_DISPLAY_LENGHT);
        } else {
            exit();
        }
    }
}
