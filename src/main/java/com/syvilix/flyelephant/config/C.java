/*
 * Holds app-wide constants in an interface, so every field is implicitly public static final:
 * storage and preference keys, server and object-storage endpoints, red-dot keys, colours, and the
 * request codes, intent extras and defaults for preview quality and liveness detection.
 */
package com.syvilix.flyelephant.config;

public interface C {
    String IPURL = "ipUrl";
    String OSS_ENDPOINT = "http://oss-cn-beijing.aliyuncs.com";
    String OSS_BUCKETNAME = "fly-elephant-img";
    String OSS_STSSERVER = "https://203.0.113.10:8080/ms-student/aliyun/oss/getOssSts";
    String FILE_PATH = "/mnt/sdcard/FlyElephant";
    String TEST_BASE_URL = "http://203.0.113.20/ms-student/";
    String PRODUCT_BASE_URL = "https://gateway.example/gateway/ms-student/";

    String PRODUCT_GETIP_URL = "https://api.jisuapi.com";
    String HEADER_KEY_URL = "url_name";

    String USER_TOKEN = "token";
    String USER_ID = "user_id";
    String USER_INFO = "userInfoEntity";
    String USER_PHONE = "phone";
    String GUIDE_KEY = "bfoot";
    String USER_DB = "user";
    String GUIDE_DB = "guide";
    String APP_RED_HOT = "app_red_hot";    //用于判断是否显示是否有新通知等
    String SYS_MESSAGE_RED_HOT = "sys_message_red_hot";    //系统消息红点值
    String SYS_NOTICE_RED_HOT = "sys_notice_red_hot";    //系统通知红点值
    String SYS_NOTICE_LIST_LAST_TIME = "sys_notice_last_time";    //系统通知最后一次请求的时间，用于增量请求
    /**
     * Colours are kept as #RRGGBB strings rather than int colour values.
     */
    String COLOR_PRIMARIY = "#FF576C";
    String COLOR_TRANS = "#FFFFFF";
    int GUIDE_TIME = 1000;

    //预览质量级别控制
    int REQUEST_QUALITY_CONTROL = 100;
    /**
     * The four request and result codes take the distinct values 100 to 103, so a returning result
     * can be matched to exactly one of them.
     */
    int REQUEST_QUALITY_PARAMS = 102;
    int RESULT_QUALITY_CONTROL = 101;
    int RESULT_QUALITY_PARAMS = 103;
    /**
     * Level numbers do not rise with quality: normal is 0, low is 1, high is 2 and custom is 3.
     * Compare levels for equality and never by size.
     */
    int QUALITY_LOW = 1;
    int QUALITY_NORMAL = 0;
    int QUALITY_HIGH = 2;
    int QUALITY_CUSTOM = 3;
    String INTENT_QUALITY_LEVEL = "intent_quality";
    String INTENT_QUALITY_TITLE = "intent_quality_title";
    String INTENT_QUALITY_LEVEL_PARAMS = "intent_quality_params";
    String KEY_QUALITY_LEVEL_SAVE = "quality_save";

    // 网络请求超时时间，单位毫秒
    long httpTimeOut = 5000;
    // 设置网络请求磁盘缓存大小
    int httpCacheSize = 10 * 1024 * 1024;
    // 是否使用动作活体检测
    boolean isActionLive = true;
    // 设置预览质量级别
    int qualityLevel = QUALITY_NORMAL;
    // 设置活体检测顺序，默认为false
    boolean isLivenessRandom = false;

    // 声音播放开关，默认为开启
    boolean isOpenSound = true;
}
