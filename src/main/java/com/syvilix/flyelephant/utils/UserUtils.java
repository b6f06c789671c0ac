/*
 * Keeps the signed-in user's session in the SP key-value store. Every getter and setter binds SP
 * to the application instance and uses a fixed key: isLogin, token, tokenType, phone, userId or
 * name. OssService reads getPhone to build its generated object keys, so the stored phone becomes
 * part of those image and video names.
 */
package com.syvilix.flyelephant.utils;

import com.syvilix.flyelephant.MyApplication;
import com.syvilix.framework.local_storage.SP;

public class UserUtils {
    public static boolean isLogin(){
        return SP.getInstance(MyApplication.getInstance()).getBoolean("isLogin");
    }
    public static void setIsLogin(boolean value){
        SP.getInstance(MyApplication.getInstance()).put("isLogin",value);
    }
    public static String getUserToken(){
        return SP.getInstance(MyApplication.getInstance()).getString("token");
    }
    public static void setUserToken(String token){
        SP.getInstance(MyApplication.getInstance()).put("token",token);
    }
    public static String getTokenType(){
        return SP.getInstance(MyApplication.getInstance()).getString("tokenType");
    }
    public static void setTokenType(String value){
        SP.getInstance(MyApplication.getInstance()).put("tokenType",value);
    }

    public static String getPhone(){
        return SP.getInstance(MyApplication.getInstance()).getString("phone");
    }
    public static void setPhone(String phone){
        SP.getInstance(MyApplication.getInstance()).put("phone",phone);
    }
    public static String getUserId(){
        return SP.getInstance(MyApplication.getInstance()).getString("userId");
    }
    public static void setName(String name){
        SP.getInstance(MyApplication.getInstance()).put("name",name);
    }
    public static String getName(){
        return SP.getInstance(MyApplication.getInstance()).getString("name");
    }
    /**
     * Logging out resets only the login flag and stores an empty token; phone, name, userId and
     * tokenType stay in storage.
     */
    public static void exit(){
        SP.getInstance(MyApplication.getInstance()).put("isLogin",false);
        SP.getInstance(MyApplication.getInstance()).put("token","");
    }
}
