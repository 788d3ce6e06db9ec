/*
 * Flags, server endpoints and storage paths for statistics and downloads. The final fields are
 * fixed, while mBaseFilePath, BASE_PATH, APP_DOWNLAOD_PATH and MCI_LOG_DIR can be reassigned;
 * Mci3MLogUtil.configure assigns MCI_LOG_DIR and appends MCI_LOG_NAME to it to form the log file
 * path.
 */
package com.nordavex.mixobserver;

public class GlobalSettingParameter {
    // 判断是否收集PV
    public static final boolean COLLECT_VIEW = true;
    /**
     * These true values differ from the false flags of the same names in Constant.
     */
    public static final boolean COLLECT_SPSS = true;
    public static final boolean COLLECT_MCISPSS = true;

    // 判断是否收集下载量
    public static final boolean COLLECT_DOWNLOAD = true;

    // 服务器地址
    public static final String HOST_NAME = "http://server2.example/";
    public static final String NEW_SERVER = "http://server3.example/app/";

    // 排行榜
    public static final String HOTTEST_LIST = "clientinterface.ashx?action=hot&equipment=android";
    // 杂志列表
    public static final String BOOK_LIST = "clientinterface.ashx?action=magazinelist&equipment=android";
    // 下载地址
    public static final String DOWNLOAD_ADDRESS = "publicationsController.do?cmd=downLoadSave&appDownloadStr=";
    // 浏览地址
    public static final String VEW_ADDRESS = "publicationsController.do?cmd=downViewSave&appViewStr=";

    // 框架更新地址
    public static final String DOWNLOAD_APP_ADDRESS = "";
    // 统计服务器地址
    public static final String STATISTIC_HOME = "http://192.168.11.19:8001/";

    public static final String STATISTIC_ADDRESS = "Web/spss.ashx?action=android";
    /**
     * Both fragments end in data=, so the payload is appended directly after them.
     */
    public static final String SPSS_ONLINE = "clientinterface.ashx?action=spssonline&data=";
    public static final String SPSS_OFFLINE = "clientinterface.ashx?action=spssoffline&data=";
    // 异常日志文件名
    public static final String MCI_LOG_NAME = "crashInfo.txt";
    // 下载目录
    public static String mBaseFilePath = "/MixTest/";
    // 书籍默认所有路径
    public static String BASE_PATH = "";
    // 存放框架文件地址
    public static String APP_DOWNLAOD_PATH = "";
    // 异常日志保存目录
    public static String MCI_LOG_DIR = "";

    /**
     * 统计批次数量
     */
    public static final int STATISTIC_BATCH_COUNT = 2;
}
