/*
 * Application entry point that builds the app's shared singletons once per process and exposes
 * them through static fields and getters. onCreate first normalises environment and records the
 * instance and application context. It then sets the log and crash-report switches, builds the
 * Retrofit ApiService and the AutoConfigDataRepository that wraps it, creates the OSS client, and
 * finally starts JPush. The static fields stay null until onCreate has run. A flyelephant.server
 * system property, when set, points the API base URL, the ipUrl entry, the OSS endpoint and its
 * credential URL at that one server.
 */
package com.syvilix.flyelephant;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.syvilix.flyelephant.api.ApiService;
import com.syvilix.flyelephant.api.AutoConfigDataRepository;
import com.syvilix.flyelephant.api.AutoConfigDataSource;
import com.syvilix.flyelephant.config.C;
import com.syvilix.flyelephant.config.Environment;
import com.syvilix.flyelephant.main.entity.UserInfoEntity;
import com.syvilix.framework.http.HttpClient;
import com.syvilix.framework.http.config.HttpConfig;
import com.syvilix.framework.util.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.HashMap;

import okhttp3.Cache;

public class MyApplication extends MultiDexApplication {

    /**
     * Assigned in initHttpConfig and handed to AutoConfigDataRepository there, so both use one
     * Retrofit-backed service.
     */
    public static ApiService apiService;
    public static UserInfoEntity userInfoEntity;
    /**
     * 当前环境，2 使用正式接口，其余使用测试接口
     */
    public static int environment = Environment.PRODUCT;

    public static MyApplication instance;
    private static Context context;
    private static AutoConfigDataSource autoConfigDataSource;
    public  static OSS oss;
    private String registId ="";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before initSwitch and initHttpConfig read environment, so a DEBUG value never
        // reaches them. Other non-PRODUCT values pass through unchanged and select the test URL
        // with logging on.
        if(environment==Environment.DEBUG){
            environment =Environment.PRODUCT;
        }
        // Assigned before the init steps, so getInstance and getContext already return values
        // while those steps run.
        instance =this;
        context = getApplicationContext();
        // 初始化1.日志开关 2.自动崩溃上报开关
        initSwitch();
        // 初始化接口服务
        initHttpConfig();
        // 初始化oss文件上传
        initOss();
        // 初始化极光推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can load once initialisation starts.
        MultiDex.install(this);
    }
    public String getRegistId() {
        return registId;
    }

    public void setRegistId(String registId) {
        this.registId = registId;
    }

    public static MyApplication getInstance() {
        return  instance;
    }

    public static UserInfoEntity getUserInfoEntity() {
        return userInfoEntity;
    }

    public static void setUserInfoEntity(UserInfoEntity userInfoEntity) {
        MyApplication.userInfoEntity = userInfoEntity;
    }

    /**
     * 监控开关
     */
    private void initSwitch() {
        // Logging here, and the crash reporter's debug flag on the next line, are both on exactly
        // when environment is not PRODUCT.
        LogUtils.setLogEnable(environment !=Environment.PRODUCT);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",environment !=Environment.PRODUCT );
    }


    public static int getEnvironment() {
        return environment;
    }

    public static void setEnvironment(int environment) {
        MyApplication.environment = environment;
    }

    /**
     * 根据当前状态初始化接口服务
     */
    private void initHttpConfig() {
        String baseUrl;
        if (environment == Environment.PRODUCT) {
            baseUrl = "https://www.app-gateway.example/gateway/ms-student/";
        } else {
            baseUrl = "http://203.0.113.10/ms-student/";
        }
        String server = System.getProperty("flyelephant.server"); // 设置后所有接口指向该服务
        // The property value is joined directly before the gateway path, so it is expected as
        // scheme and host without a trailing slash.
        if (server != null) baseUrl = server + "/gateway/ms-student/";
        HashMap<String, String> otherUrls = new HashMap<>();
        // Without the property, ipUrl falls back to C.PRODUCT_GETIP_URL even in the test
        // environment.
        otherUrls.put(C.IPURL,server != null ? server : C.PRODUCT_GETIP_URL);
        Cache cache = new Cache(new File(getCacheDir(), "httpCache"), C.httpCacheSize);
        apiService = HttpClient.getInstance(new HttpConfig()
                .setContext(this)
                .setHttpCache(cache)
                .setTimeout(C.httpTimeOut)
                .setBaseUrl(baseUrl)
                .setOtherUrls(otherUrls)
                .setUrlHeadreTag(C.HEADER_KEY_URL)
        ).getRetrofit().create(ApiService.class);

        // getInstance builds a new repository on each call, so this is the single instance shared
        // through getAutoConfigDataSource.
        autoConfigDataSource =
                AutoConfigDataRepository.getInstance(apiService);
    }

    private void initOss() {
        String server = System.getProperty("flyelephant.server");
        // OSSAuthCredentialsProvider requests STS credentials from this URL when the client needs
        // them. With the property set, it uses the same server's ms-student path.
        OSSAuthCredentialsProvider credentialProvider = new  OSSAuthCredentialsProvider(server != null ? server + "/ms-student/aliyun/oss/getOssSts" : "https://203.0.113.20:8080/ms-student/aliyun/oss/getOssSts");
        oss = new OSSClient(this, server != null ? server : C.OSS_ENDPOINT, credentialProvider);

        OSSLog.enableLog();//开启OSS SDK日志
    }

    public static OSS getOss() {
        return oss;
    }

    public static AutoConfigDataRepository getAutoConfigDataSource() {
        // The cast holds because initHttpConfig stores the result of
        // AutoConfigDataRepository.getInstance, which always builds that class. Before onCreate
        // this returns null.
        return (AutoConfigDataRepository)autoConfigDataSource;
    }

    public static Context getContext() {
        return context;
    }
}
