/*
 * Process-wide crash handler: once init registers the singleton as the default uncaught-exception
 * handler, an uncaught throwable is turned into a report of app and device details plus the full
 * stack trace and cause chain. The report is posted to the server from a separate thread while the
 * crashing thread waits five seconds; then an alarm relaunches the download screen unless it is
 * already on top, the app's activities are closed and the application is terminated. A null
 * throwable goes to the previously installed handler when one exists.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evnotro.sztjj.sjsz.activity.BaseActivity;
import com.evnotro.sztjj.sjsz.activity.DownloadActivity;
import com.evnotro.sztjj.sjsz.app.AppContext;
import com.evnotro.sztjj.sjsz.util.Resources;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AppException implements Thread.UncaughtExceptionHandler {

    /**
     * Created at class load; getInstance hands out this one object.
     */
    private static AppException INSTANCE = new AppException();
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    // 错误信息
    private String errorMessage;
    // 用来存储设备信息和异常信息
    private Map<String, String> infos = new HashMap<String, String>();

    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private AppContext appContext;
    private Context mContext;

    /**
     * 保证只有一个AppException实例
     */
    private AppException() {
    }


    /**
     * 获取AppException实例 ,单例模式
     */
    public static AppException getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context, AppContext appContext) {
        // Call once at startup: it keeps the handler installed before it so unhandled cases can be
        // passed on, then installs this instance for all threads.
        this.mContext = context;
        this.appContext = appContext;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 取得默认的未捕获异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);// 将当前实例设为系统默认的异常处理器
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    public void uncaughtException(Thread thread, Throwable ex) {

        // handleException is false only for a null throwable, so every real crash takes the else
        // branch.
        if (!handleException(ex) && mDefaultHandler != null) {
            // 如果自定义的没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // The upload runs on its own thread because the crashing thread may be the main
            // thread, where network calls are refused; the restart follows after the sleep whether
            // or not the upload finished.
            new Thread() {

                @Override
                public void run() {
                    uploadLog();
                }

            }.start();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            // The relaunch alarm is set before activities are closed and the application is
            // terminated.
            restartApp();
            BaseActivity.getInstance().exit();
            appContext.onTerminate();
        }
    }

    /**
     * 自定义错误处理,收集设备信息和错误信息.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 收集设备信息
        collectDeviceInfo(mContext);

        // 生成错误报告内容
        errorMessage = getErrorMessage(ex);
        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        // Entries go into the shared infos map under fixed keys, so a second call overwrites them
        // instead of adding more; a missing package leaves the map unchanged.
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("应用版本：", versionName);
                infos.put("应用版本号：", versionCode);
                infos.put("android版本号：", Build.VERSION.RELEASE);
                infos.put("android版本号API：", Build.VERSION.SDK_INT + "");
                infos.put("手机制造商:", Build.MANUFACTURER);
                infos.put("手机型号：", Build.MODEL);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    // 错误报告详细信息
    private String getErrorMessage(Throwable e) {
        // 将各种信息放在缓冲中，发送给服务器
        StringBuffer sb = new StringBuffer();
        // HashMap order is unspecified, so the device lines can appear in any order; each is
        // written as key=value on its own line ahead of the traces.
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        // 把“错误报告”转换为字符流
        StringWriter writer = new StringWriter();
        PrintWriter printerWriter = new PrintWriter(writer);
        // 把“错误报告”写入字符流
        e.printStackTrace(printerWriter);
        // 获取e异常最初的原因
        Throwable cause = e.getCause();
        // 依次写入所有原因
        while (cause != null) {
            cause.printStackTrace(printerWriter);
            cause = cause.getCause();
        }
        printerWriter.close();
        // 输出错误的报告内容
        sb.append(writer.toString());

        return sb.toString();
    }

    // 上传错误日志
    private void uploadLog() {
        HttpClient httpclient = new DefaultHttpClient();

        try {
            // Posts the report as the single form field "message", URL-encoded as UTF-8; failures
            // are only printed and nothing is retried.
            String url = Resources.getServerURL() + "/mb_index.saveMobileUploadLog.action";
            HttpPost httppost = new HttpPost(url);
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("message", errorMessage));

            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            httpclient.execute(httppost);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 时钟启动应用
    private void restartApp() {
        // No alarm is set when the download screen is already the top activity; otherwise an RTC
        // alarm launches it in a new task 2 seconds later, e.g. a crash handled at time T
        // relaunches at T+2000 ms.
        final String className = DownloadActivity.class.getName();
        boolean isDownloadActivityOnTop = isForeground(mContext, className);
        if (!isDownloadActivityOnTop) {
            Intent intent = new Intent(mContext.getApplicationContext(), DownloadActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent restartIntent = PendingIntent.getActivity(mContext.getApplicationContext(),
                    0, intent, 0);
            AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2*1000, restartIntent);

        }
    }

    /**
     * Compares the class name of the top activity in the most recent task with the given name;
     * returns false when no task is returned.
     */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName()))
                return true;
        }

        return false;
    }
}
