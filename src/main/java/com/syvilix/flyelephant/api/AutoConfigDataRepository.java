/*
 * Implements AutoConfigDataSource by turning plain arguments into ApiService requests. Each
 * authenticated method reads the current token and token type from UserUtils at call time. Where
 * an endpoint needs a body, the method builds either a HashMap or a Gson-serialised entity wrapped
 * as a JSON RequestBody. It then returns the ApiService Observable after composing it with
 * RxSchedulers.io_main(). Nothing is sent until that Observable is subscribed. The hashMap field
 * is shared across calls, but each map-building method replaces it with a fresh map before filling
 * it.
 */
package com.syvilix.flyelephant.api;

import com.google.gson.Gson;
import com.syvilix.flyelephant.moment.Entity.PublishMomentEntity;
import com.syvilix.flyelephant.scholl.entity.PublishNoticeEntity;
import com.syvilix.flyelephant.scholl.entity.SubmitHomeWorkEntity;
import com.syvilix.flyelephant.usercenter.entity.FeedBackEntity;
import com.syvilix.flyelephant.utils.UserUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AutoConfigDataRepository implements AutoConfigDataSource {

    /**
     * Retrofit-generated service supplied once through the constructor. Every request in this
     * class goes through it.
     */
    private ApiService mAapiService;

    public AutoConfigDataRepository(ApiService apiService) {
        this.mAapiService = apiService;
    }

    /**
     * Creates a new repository on every call rather than caching one.
     */
    public static AutoConfigDataSource getInstance(ApiService apiService) {
        return new AutoConfigDataRepository(apiService);
    }
    private HashMap<String, String> hashMap = new HashMap<>();

    @Override
    public Observable login(String account, String code, String passWord,String registrationId) {
        hashMap = new HashMap<>();
        hashMap.put("account",account);
        // A null code or password becomes an empty string, so both keys always hold a string.
        // account and registrationId are put in unchanged.
        code = code == null ? "" : code;
        passWord = passWord == null ? "" : passWord;
        hashMap.put("passWord",passWord);
        hashMap.put("code",code);
        hashMap.put("registrationId",registrationId);
        return mAapiService.login(hashMap).compose(RxSchedulers.io_main());
    }
    @Override
    public Observable getUserInfo() {
        return mAapiService.getUserInfo(getToken(),getTokenType()).compose(RxSchedulers.io_main());
    }
    @Override
    public Observable sendVerfyCode(String account) {
        return mAapiService.sendVerfyCode(account).compose(RxSchedulers.io_main());
    }
    @Override
    public Observable sendVerfyCodePwd(String account) {
        return mAapiService.sendVerfyCodePwd(account).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable changePwd(String account, String code, String pwd) {
        hashMap = new HashMap<>();
        hashMap.put("account",account);
        hashMap.put("code",code);
        // The key here is lowercase password, unlike the passWord key that login sends.
        hashMap.put("password",pwd);
        return mAapiService.changePwd(hashMap).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable getBanner() {
        return mAapiService.getBanner(getToken(),getTokenType()).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable getPhotos(int pageNumber, int pageSize) {
        return mAapiService.getPhotos(getToken(),getTokenType(),pageNumber,pageSize).compose(RxSchedulers.io_main());
    }
    @Override
    public Observable publishMoment(int type,int auditId,String thumbnail,String videoUrl,String content,ArrayList<String> pictures) {
        PublishMomentEntity publishMomentEntity =new PublishMomentEntity();
        // Thumbnail and video URL are copied only for type 1. For any other type those arguments
        // are ignored and the entity keeps its defaults, while type, auditId, content and pictures
        // are set for every type.
        if(type==1){
            publishMomentEntity.setThumbnail(thumbnail);
            publishMomentEntity.setVideoUrl(videoUrl);
        }
        publishMomentEntity.setType(type);
        publishMomentEntity.setAuditId(auditId);
        publishMomentEntity.setContent(content);
        publishMomentEntity.setPictures(pictures);
        // A new Gson per call serialises the entity, and by Gson's default settings fields left
        // null are dropped from the JSON. getRequestBodyJson then wraps the text so Retrofit sends
        // it unconverted.
        String json = new Gson().toJson(publishMomentEntity);
        return mAapiService.publishMoment(getToken(),getTokenType(),getRequestBodyJson(json)).compose(RxSchedulers.io_main());
    }
    @Override
    public Observable getMoments(int sendType, int pageNumber, int pageSize) {
        return mAapiService.getMoments(getToken(),getTokenType(),sendType,pageNumber,pageSize).compose(RxSchedulers.io_main());
    }
    @Override
    public Observable publishMomentComment(int dynamicId,String content) {
        hashMap = new HashMap<>();
        // dynamicId is turned into text because the body map holds only strings, so 42 becomes
        // "42".
        hashMap.put("dynamicId",""+dynamicId);
        hashMap.put("content",content);
        return mAapiService.publishMomentComment(getToken(),getTokenType(),hashMap).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable getMomentDetail(int id) {
        return mAapiService.getMomentDetail(getToken(),getTokenType(),id).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable getNotice(int pageNumber, int pageSize) {
        return mAapiService.getNotice(getToken(),getTokenType(),pageNumber,pageSize).compose(RxSchedulers.io_main());
    }
    @Override
    public Observable publishNotice( int type,int sendId,int askOffType,String note,String askOffStartTime,String askOffEndTime) {
        PublishNoticeEntity publishNoticeEntity =new PublishNoticeEntity();
        publishNoticeEntity.setType(type);
        publishNoticeEntity.setNote(note);
        publishNoticeEntity.setSendId(sendId);
        publishNoticeEntity.setAskOffType(askOffType);
        publishNoticeEntity.setAskOffStartTime(askOffStartTime);
        publishNoticeEntity.setAskOffEndTime(askOffEndTime);
        String json = new Gson().toJson(publishNoticeEntity);
        return mAapiService.publishNotice(getToken(),getTokenType(),getRequestBodyJson(json)).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable getHomeWorks(int pageNumber, int pageSize) {
        return mAapiService.getHomeWorks(getToken(),getTokenType(),pageNumber,pageSize).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable getHomeWorkDetail(int id) {
        return mAapiService.getHomeWorkDetail(getToken(),getTokenType(),id).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable submitHomeWork(int homeWorkId, String note,  ArrayList<String> pictures) {
        SubmitHomeWorkEntity submitHomeWorkEntity =new SubmitHomeWorkEntity();
        submitHomeWorkEntity.setHomeWorkId(homeWorkId);
        submitHomeWorkEntity.setNote(note);
        submitHomeWorkEntity.setPictures(pictures);
        String json = new Gson().toJson(submitHomeWorkEntity);
        return mAapiService.submitHomeWork(getToken(),getTokenType(),getRequestBodyJson(json)).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable submitFeedBack(String concant) {
        FeedBackEntity feedBackEntity =new FeedBackEntity();
        feedBackEntity.setConcant(concant);
        // The feedback type is fixed at 1, and callers supply only the text.
        feedBackEntity.setType(1);
        String json = new Gson().toJson(feedBackEntity);
        return mAapiService.submitFeedBack(getToken(),getTokenType(),getRequestBodyJson(json)).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable checkUpdate() {
        // deviceSide and type are both hard-wired to 1.
        return mAapiService.checkUpdate(getToken(),getTokenType(),1,1).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable updateAva(String portrait, int type) {
        return mAapiService.updateAva(getToken(),getTokenType(),portrait,type).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable updatePhoto(String portrait, int type) {
        return mAapiService.updatePhoto(getToken(),getTokenType(),portrait,type).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable getLiveList(int pageNumber, int pageSize) {
        return mAapiService.getLiveList(getToken(),getTokenType(),pageNumber,pageSize).compose(RxSchedulers.io_main());
    }
    @Override
    public Observable getLiveToken() {
        return mAapiService.getLiveToken(getToken(),getTokenType()).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable getContacts() {
        return mAapiService.getContacts(getToken(),getTokenType()).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable getNews(int num, int start) {
        // No token is read here, matching ApiService.getNews, which takes only num and start.
        return mAapiService.getNews(num, start).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable addToGrowth(String imgUrl) {
        hashMap = new HashMap<>();
        hashMap.put("imgUrl",imgUrl);
        return mAapiService.addToGrowth(getToken(),getTokenType(),hashMap).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable getGrowth() {
        return mAapiService.getGrowth(getToken(),getTokenType()).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable getAttendanceData(String date) {
        return mAapiService.getAttendanceData(getToken(),getTokenType(),date).compose(RxSchedulers.io_main());
    }

    //把map转成可用的Body<>k=v&k=v&k=v
    public RequestBody getRequestBody(HashMap<String, String> params) {
        // Builds a form-urlencoded body by joining entries as key=value and dropping the final
        // "&". A map of a to 1 and b to 2 gives a=1&b=2, in HashMap iteration order, which is
        // unspecified. Null or empty input gives an empty body.
        StringBuffer temp = new StringBuffer();
        //遍历集合
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                temp.append(key).append("=").append(value).append("&");
            }
        }
        //去掉多余的"&"
        String result = temp.length() > 0 ? temp.substring(0, temp.length() - 1) : "";
        // OkHttp encodes the string with the charset named in the media type, here UTF-8.
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), result);
    }
    //把json字符串转成Body
    public RequestBody getRequestBodyJson(String json) {
        // Used by every entity-based POST in this class. The string is sent as given, encoded as
        // UTF-8 JSON.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }


    /**
     * Both helpers are read at each request, so a token change in UserUtils applies to the next
     * call without rebuilding the repository.
     */
    private String getTokenType( ) {
        return UserUtils.getTokenType();
    }
    private String getToken( ) {
        return UserUtils.getUserToken();
    }
}
