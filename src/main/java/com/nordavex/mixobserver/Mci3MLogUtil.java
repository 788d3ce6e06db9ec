package com.nordavex.mixobserver;

import android.os.Environment;

import cn.mcitech.log4j.MciLogLevel;
import cn.mcitech.log4j.MciLogger;

import java.io.File;

/**
 * A thin wrapper over MciLogger. Every getLogger call creates a new instance.
 */
public class Mci3MLogUtil {

    private MciLogger mciLog = null;

    private static MciLogConfigurator logConfigurator = null;

    private boolean isPrintLog = true;

    public Mci3MLogUtil(Class<?> claz) {
        mciLog = MciLogger.getLogger(claz);
    }

    public static Mci3MLogUtil getLogger(Class<?> claz) {
        return new Mci3MLogUtil(claz);
    }

    /**
     * isPrintLog is never changed in this class, so every call is logged at info level.
     */
    public void print(Object mess, Throwable e) {
        if (isPrintLog) {
            mciLog.info(mess, e);
        }
    }

    /***
     * 配置日志输出
     * 
     * @return 配置完成时返回true
     */
    public static boolean configure() {
        // Each call replaces the shared configurator. When external storage is not mounted it
        // falls back to the app's files directory. As a side effect it sets
        // GlobalSettingParameter.MCI_LOG_DIR, giving "<root>/IPSViewer/crashInfo.txt". It always
        // returns true.
        logConfigurator = new MciLogConfigurator();

        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
        }
        else {
            sdDir = MixPlayerApplication.getInstance().getFilesDir();
        }
        GlobalSettingParameter.MCI_LOG_DIR = sdDir + "/IPSViewer/";
        String logFileName = GlobalSettingParameter.MCI_LOG_DIR + GlobalSettingParameter.MCI_LOG_NAME;
        logConfigurator.setFileName(logFileName);

        logConfigurator.setRootLevel(MciLogLevel.DEBUG);
        logConfigurator.setLevel("org.apache", MciLogLevel.ERROR);
        logConfigurator.setFilePattern("%d{yyyy-MM-dd HH:mm:ss} %m%n");
        logConfigurator.setImmediateFlush(true);
        logConfigurator.configure();
        return true;
    }

}
