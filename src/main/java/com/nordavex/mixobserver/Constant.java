/*
 * Application-wide constants and shared mutable settings: server query strings, storage paths,
 * Intent extra keys, download states, page geometry, flip directions and statistics action codes.
 * The non-final statics act as global state; for example, WelcomeScreenActivity writes ROOT_PATH
 * before opening a book. Several values are computed once at class initialization from Util and
 * MixPlayerApplication, so they reflect the storage path and screen size at the moment Constant is
 * first loaded and do not follow later changes to their inputs.
 */
package com.nordavex.mixobserver;

import com.nordavex.mixobserver.util.Util;

/**
 * Static fields initialize in declaration order, so a derived value such as BASE_PATH reads
 * UNZIP_MIX_FOLDER correctly only because that field is declared above it. A non-final field moved
 * below its user would still be null when the user is computed.
 */
public final class Constant {

    /** 服务器地址 */
    public static final String SERVER_PATH = "http://server1.example/";

    /** 服务器地址2 */
    public static final String SERVER_PATH_2 = "http://server2.example/";

    /** LBS地址 */
    public static final String LBS_BASE_PATH = SERVER_PATH_2 + "ClientInterface.ashx?action=lbs&categoryid=";

    /** 封面宽度 */
    public static int CONTENT_COVER_W = 140;

    /** 封面高度 */
    public static int CONTENT_COVER_H = 200;

    /** 显示Assets中Zip文件的名字 */
    public static String ZIP_FILE_NAME = "MixReader.zip";
    /** 解压到相应的文件下 */
    public static String ASSETS_ZIP_FOLDER_NAME = "MixReader";
    /**
     * 杂志默认所有路径
     */
    public static String UNZIP_MIX_FOLDER = "MixReader";
    /**
     * 书籍默认所有路径
     */
    public static String BASE_PATH = Util.getSDCardPath() + "/" + UNZIP_MIX_FOLDER + "/";

    /**
     * 当前书籍路径
     */
    public static String ROOT_PATH;

    /**
     * 状态-未下载
     */
    public static final int STATE_NOT_DOWNLOAD = -99;
    /**
     * 状态-暂停主动
     */
    public static final int STATE_PAUSE_INITIATIVE = -1;
    /**
     * 状态-暂停被动
     */
    public static final int STATE_PAUSE_PASSIVE = -2;
    /**
     * 状态-下载完成
     */
    public static final int STATE_COMPLETE = 0;
    /**
     * 状态-下载中
     */
    public static final int STATE_DOWNLOADING = 1;

    public static String APK_TYPE = "MIXPLAYER";

    public static String ImageLoaderCache = "ImageCache";

    /** 打包名称 */
    public static String APP_PACKAGE_NAME = "com.nordavex.mixplayer";

    /**
     * The ORIGINAL_ pair stores the screen size as float, read from MixPlayerApplication when the
     * class loads. SCREEN_W and SCREEN_H read the same values as ints, and CONTENT_W and CONTENT_H
     * copy them, so reassigning SCREEN_W later leaves CONTENT_W unchanged.
     */
    public static float ORIGINAL_SCREEN_W = MixPlayerApplication.getInstance().getScreenWidth();

    public static float ORIGINAL_SCREEN_H = MixPlayerApplication.getInstance().getScreenHeight();

    /** 屏幕宽度 */
    public static int SCREEN_W = MixPlayerApplication.getInstance().getScreenWidth();

    /** 屏幕高度 */
    public static int SCREEN_H = MixPlayerApplication.getInstance().getScreenHeight();
    /**
     * 书籍内容宽度
     */
    public static int CONTENT_W = SCREEN_W;
    /**
     * 书籍内容高度
     */
    public static int CONTENT_H = SCREEN_H;

    /**
     * Both rates start at 1.0f, so multiplying a coordinate by them leaves it unchanged until some
     * code assigns a different ratio.
     */
    public static float SCREEN_X_SCALE_RATE = 1.0f;

    public static float SCREEN_Y_SCALE_RATE = 1.0f;

    public static final String APPLICATION_DIR = "iMagReader";

    /**
     * These paths end in a slash so a file name can be appended directly; with an SD card path of
     * /sdcard this is /sdcard/iMagReader/, and the magazine list path built below becomes
     * /sdcard/iMagReader/magazine_list.
     */
    public static final String LOCAL_SDCARD_RESOURCE_ROOT_DIR = Util.getSDCardPath() + "/" + APPLICATION_DIR + "/";

    /**
     * Same layout as the SD card root, but placed under the path returned by
     * Util.getInnerDataPath.
     */
    public static final String LOCAL_INNER_RESOURCE_ROOT_DIR = Util.getInnerDataPath() + "/" + APPLICATION_DIR + "/";

    public static final String LOCAL_RESOURCE_FILE_NAME = "mix.xml";

    public static final String LOCAL_MAGAZINE_LIST_FILE_NAME = "magazine_list";

    public static final String LOCAL_SDCARD_MAGAZINE_LIST_FILE_PATH = LOCAL_SDCARD_RESOURCE_ROOT_DIR + LOCAL_MAGAZINE_LIST_FILE_NAME;

    public static final String LOCAL_INNER_MAGAZINE_LIST_FILE_PATH = LOCAL_INNER_RESOURCE_ROOT_DIR + LOCAL_MAGAZINE_LIST_FILE_NAME;

    /**
     * This is a relative query string that MAGAZINE_LIST_URI prefixes with SERVER_PATH. It asks
     * for equipment=iphone, while GlobalSettingParameter.BOOK_LIST asks for equipment=android.
     */
    public static final String MAGAZINE_LIST = "clientinterface.ashx?action=magazinelist&equipment=iphone";

    public static final String MAGAZINE_LIST_URI = SERVER_PATH + MAGAZINE_LIST;

    public static final String ChannelId = "1";

    public static final String ProgramId = "6003";

    public static final String APP_ID = "YOUR_APP_ID";

    /**
     * These three flags are false here, while GlobalSettingParameter declares COLLECT_SPSS and
     * COLLECT_MCISPSS as true, so the class a caller references decides whether collection is on.
     */
    public static final boolean COLLECT_SPSS = false;

    public static final boolean COLLECT_MCISPSS = false;

    public static final boolean COLLECT_NewSPSS = false;

    /**
     * 目录宽度与书籍宽度的相差值
     */
    public static final int MAGAZINE_WIDTH_OFFSET = 34;
    /**
     * 网络状态
     */
    public final static int NETWORK_STATUS_NONE = 0;

    /**
     * The network states are distinct small ints: none is 0, Wi-Fi is 1 and mobile data is 2.
     */
    public final static int NETWORK_STATUS_WIFI = 1;

    public final static int NETWORK_STATUS_GPRS = 2;

    /**
     * Keys for Intent extras; the sender and the receiver must use the same constant, because
     * reading an absent key only yields the default value.
     */
    public static final String KEY_CURRENT_BOOK_NAME = "current_book_name";

    public static final String KEY_CURRENT_BOOK_VERSION = "current_book_version";

    public static final String KEY_CURRENT_BOOK_PATH = "current_book_path";

    public static final String KEY_CURRENT_BOOK_TITLE = "current_book_title";

    public static final String KEY_CURRENT_BOOK_ID = "current_book_id";

    public static final String KEY_CURRENT_BOOK_MAGAZINEID = "current_book_magazineid";

    public static final String KEY_CURRENT_BOOK_ITEMID = "current_book_itemid";

    public static final String KEY_CURRENT_BOOK_STYLE = "current_book_style";

    /**
     * openBook sends 0 under this key and under KEY_CURRENT_DISTANCE, so the reader starts at
     * chapter index 0 with no offset.
     */
    public static final String KEY_CURRENT_CHAPTER = "current_chapter";

    public static final String KEY_CURRENT_BOOK_ORIENTATION = "current_book_orientation";

    public static final String KEY_CURRENT_BOOK_WIDTH = "current_book_width";

    public static final String KEY_CURRENT_BOOK_HEIGHT = "current_book_height";

    public static final String KEY_CURRENT_PAGE = "current_page";

    public static final String KEY_CURRENT_CATEGORY_NAME = "current_category_name";

    public static final String KEY_CURRENT_SHARE_CONTENT = "current_share_content";

    public static final String KEY_CURRENT_DISTANCE = "current_distance";
    /**
     * 服务器域名
     */
    public static final String KEY_URL_ROOT = "url_root";

    public static final String KEY_CURRENT_BOOK_FOLDER = "";

    /**
     * 滑动方式
     */
    public static final String TURNING_FORBIDDEN = "forbidden";

    /**
     * 页面的宽高
     */
    public static final int PAGE_WIDTH = 144;
    public static final int PAGE_HEIGHT = 240;
    public static final int MAGAZINE_WIDTH = 340;
    public static final int MAGAZINE_HEIGHT = 560;
    public static final int PAGE_OFFSET = 5;

    /**
     * 翻页方向，左滑或右滑
     */
    public static final int LEFT_TO_RIGHT = -1;
    /**
     * Opposite directions are negatives of each other: horizontal flips use plus or minus 1 and
     * vertical flips plus or minus 2. Negating a value therefore reverses the direction, and its
     * absolute value names the axis.
     */
    public static final int RIGHT_TO_LEFT = 1;
    public static final int TOP_TO_BOTTOM = 2;
    public static final int BOTTOM_TO_TOP = -2;

    /**
     * 翻页距离
     */
    public static final int FLIPPER_DISTANCE = 100;

    // ----------------------------------------book-------------------------------------------------

    /**
     * 输出toast显示
     */
    public static final int SHOW_TOAST = 999;

    /**
     * 输出toast隐藏
     */
    public static final int HIDE_TOAST = 1000;

    /**
     * 添加hotspot
     */
    public static final int ADD_OBJECTS = 1001;

    /**
     * 目录预览图的宽度
     */
    public static final int DETAILS_PREVIEW_WIDTH = 180;

    /**
     * 目录预览图的高度
     */
    public static final int DETAILS_PREVIEW_HEIGHT = 300;

    /**
     * 按章节缩放
     */
    public static final int SCALE_CHAPTER = 0;

    /**
     * 按页面缩放
     */
    public static final int SCALE_PAGE = 1;

    /**
     * 控件样式-文本
     */
    public static final String RESOURCE_TEXT = "text";

    /**
     * 控件样式-图片
     */
    public static final String RESOURCE_IMAGE = "image";

    public static final String APP_REFER = "91";

    public static final String APP_VERSION = "1.0.0";

    /**
     * As string keys these are case-sensitive under equals, so slideShow and imagePan must keep
     * their inner capitals.
     */
    public static final String OBJECT_VIDEO = "video";
    public static final String OBJECT_AUDIO = "audio";
    public static final String OBJECT_BUTTON = "button";
    public static final String OBJECT_MAP = "map";
    public static final String OBJECT_PICTURE = "picture";
    public static final String OBJECT_PANORAMA = "panorama";
    public static final String OBJECT_SLIDESHOW = "slideShow";
    public static final String OBJECT_IMAGEPAN = "imagePan";
    public static final String OBJECT_ANIMATOR = "animator";
    public static final String OBJECT_WEBBROWSER = "webBrowser";

    /**
     * Each value equals the text after the MCI_ACTIONTYPE_ prefix of its own name.
     */
    public static final String MCI_ACTIONTYPE_AllTable = "AllTable";
    public static final String MCI_ACTIONTYPE_ContentDownloadUserTable = "ContentDownloadUserTable";
    public static final String MCI_ACTIONTYPE_ContentPreviewUserTable = "ContentPreviewUserTable";
    public static final String MCI_ACTIONTYPE_ContentReadUserTable = "ContentReadUserTable";
    public static final String MCI_ACTIONTYPE_ElementReadUserTable = "ElementReadUserTable";
    public static final String MCI_ACTIONTYPE_FirstLoginUserTable = "FirstLoginUserTable";
    public static final String MCI_ACTIONTYPE_LoginUserTable = "LoginUserTable";
    public static final String MCI_ACTIONTYPE_PageReadUserTable = "PageReadUserTable";
    public static final String MCI_ACTIONTYPE_SoftwareUpdateUserTable = "SoftwareUpdateUserTable";
    public static final String MCI_ACTIONTYPE_UserDefinedEventUserTable = "UserDefinedEventUserTable";

    /**
     * ACTIONTYPE values overlap: VIEW, OPEN_APP and DOWNLOAD are all 1; CLOSE_APP, BACK and DONE
     * are 3; PAUSE and VIEWAD are 4; DELETE and CLICKAD are 5; LOGIN_OK and FEEDBACK are 6. A
     * number alone therefore does not identify the action, and one switch cannot list two equal
     * constants as separate cases.
     */
    public static final int ACTIONTYPE_NONE = 0;
    // KEY_ACTION_TYPE
    public static final int ACTIONTYPE_VIEW = 1;
    public static final int ACTIONTYPE_PAUSE = 4;
    public static final int ACTIONTYPE_CLOSE_APP = 3;
    public static final int ACTIONTYPE_OPEN_APP = 1;
    public static final int ACTIONTYPE_LOGIN_OK = 6;

    /**
     * The registration codes run 10 for opening, 11 for the register action and 12 for success,
     * right after the codes 7 to 9 declared below.
     */
    public static final int ACTIONTYPE_REGISTER = 11;
    // 打开二级杂志
    public static final int ACTIONTYPE_OPEN_2LEVEL_MAGAZINE = 2;
    // view广告被点击后的view动作的ID
    public static final int ACTIONTYPE_VIEWAD = 4;
    // 打开类别杂志
    public static final int ACTIONTYPE_OPEN_CATEGORY_MAGAZINE = 13;
    // 打开栏目杂志
    public static final int ACTIONTYPE_OPEN_SINGLE_MAGAZINE = 14;

    // 下载
    public static final int ACTIONTYPE_DOWNLOAD = 1;
    // 关闭
    public static final int ACTIONTYPE_BACK = 3;
    // 删除
    public static final int ACTIONTYPE_DELETE = 5;
    // 点击广告
    public static final int ACTIONTYPE_CLICKAD = 5;
    // 反馈
    public static final int ACTIONTYPE_FEEDBACK = 6;
    // 完成
    public static final int ACTIONTYPE_DONE = 3;
    // 注册
    public static final int ACTIONTYPE_REGISTER_OPEN = 10;
    // 注册OK
    public static final int ACTIONTYPE_REGISTER_OK = 12;

    /** 微博授权 */
    public static final int ACTIONTYPE_WEIBO_AUTH = 7;
    /** 取消微博授权 */
    public static final int ACTIONTYPE_WEIBO_DESTROY = 8;
    /** 发送微博 */
    public static final int ACTIONTYPE_WEIBO_SEND = 9;

    /**
     * 统计批次数量
     */
    public static final int STATISTIC_BATCH_COUNT = 2;

}
