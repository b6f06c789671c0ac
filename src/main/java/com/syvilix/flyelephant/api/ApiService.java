/*
 * Retrofit interface describing the student-side HTTP API. MyApplication turns it into a live
 * implementation with Retrofit's create, and each relative path is resolved against the configured
 * base URL. Most calls take the Authorization and TokenType values as two separate headers, which
 * AutoConfigDataRepository supplies on every request. Responses are wrapped in BaseRes: it is
 * typed with the payload where one is parsed and left raw where only the status is used. Each
 * method returns an RxJava Observable that performs the request when subscribed.
 */
package com.syvilix.flyelephant.api;

import com.syvilix.flyelephant.main.entity.BannerEntity;
import com.syvilix.flyelephant.main.entity.BaseRes;
import com.syvilix.flyelephant.main.entity.LoginResEntity;
import com.syvilix.flyelephant.main.entity.UserInfoEntity;
import com.syvilix.flyelephant.moment.Entity.MomentDetailEntity;
import com.syvilix.flyelephant.moment.Entity.MomentListEntity;
import com.syvilix.flyelephant.moment.GrowthAlbumEntity;
import com.syvilix.flyelephant.news.entity.NewsEntity;
import com.syvilix.flyelephant.scholl.adapter.HomeWorkEntity;
import com.syvilix.flyelephant.scholl.entity.AttendanceDataEntity;
import com.syvilix.flyelephant.scholl.entity.LiveToeknEntity;
import com.syvilix.flyelephant.scholl.entity.LiveVideoEntity;
import com.syvilix.flyelephant.scholl.entity.NoticeEntity;
import com.syvilix.flyelephant.scholl.entity.PhtotEntity;
import com.syvilix.flyelephant.scholl.entity.WorkDetailEntity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Login and the three verification-code and password calls below carry no Authorization or
     * TokenType headers. The map is sent as the request body.
     */
    @POST("student/login")
    Observable<BaseRes<LoginResEntity>> login(@Body HashMap<String, String> params);

    /**
     * Authorization and TokenType go out as two separate headers. Retrofit omits a header whose
     * argument is null.
     */
    @GET("student/info")
    Observable<BaseRes<UserInfoEntity>> getUserInfo(@Header("Authorization") String AuthoToken,
                                               @Header("TokenType") String TokenType);

    /**
     * Returns a raw BaseRes, so the caller gets only the status wrapper with no typed payload.
     */
    @GET("student/login/code")
    Observable<BaseRes> sendVerfyCode(@Query("account") String account);

    @GET("student/update/code")
    Observable<BaseRes> sendVerfyCodePwd(@Query("account") String account);

    @POST("student/update/password")
    Observable<BaseRes> changePwd(@Body HashMap<String, String> params);

    @GET("student/banner/list")
    Observable<BaseRes<ArrayList<BannerEntity>>> getBanner(@Header("Authorization") String AuthoToken,
                                           @Header("TokenType") String TokenType);

    /**
     * Paging is passed as pageNumber and pageSize query parameters. The same pair is used by the
     * notice, homework and live lists.
     */
    @GET("images/list")
    Observable<BaseRes<PhtotEntity>> getPhotos(@Header("Authorization") String AuthoToken,
                                              @Header("TokenType") String TokenType,
                                                    @Query("pageNumber") int pageNumber,
                                                    @Query("pageSize") int pageSize);

    /**
     * A RequestBody parameter is sent exactly as the caller built it, with no converter applied.
     * AutoConfigDataRepository passes a JSON body here.
     */
    @POST("dynamic/submit")
    Observable<BaseRes> publishMoment(@Header("Authorization") String AuthoToken,
                             @Header("TokenType") String TokenType,
                             @Body RequestBody params);

    /**
     * sendType is forwarded untouched as a query parameter next to the paging pair.
     */
    @GET("dynamic/list")
    Observable<BaseRes<MomentListEntity>> getMoments(@Header("Authorization") String AuthoToken,
                                          @Header("TokenType") String TokenType,
                                          @Query("sendType") int sendType,
                                          @Query("pageNumber") int pageNumber,
                                          @Query("pageSize") int pageSize);
    @POST("dynamic/submit/comments")
    Observable<BaseRes> publishMomentComment(@Header("Authorization") String AuthoToken,
                                      @Header("TokenType") String TokenType,
                                      @Body HashMap<String, String> params);
    @POST("dynamic/detail")
    Observable<BaseRes<MomentDetailEntity>> getMomentDetail(@Header("Authorization") String AuthoToken,
                                             @Header("TokenType") String TokenType,
                                                   @Query("id") int id);

    @GET("apply/list")
    Observable<BaseRes<NoticeEntity>> getNotice(@Header("Authorization") String AuthoToken,
                                              @Header("TokenType") String TokenType,
                                              @Query("pageNumber") int pageNumber,
                                              @Query("pageSize") int pageSize);


    @POST("apply/submit/apply")
    Observable<BaseRes> publishNotice(@Header("Authorization") String AuthoToken,
                              @Header("TokenType") String TokenType,
                              @Body RequestBody params);
    @GET("home/work/list")
    Observable<BaseRes<HomeWorkEntity>> getHomeWorks(@Header("Authorization") String AuthoToken,
                                               @Header("TokenType") String TokenType,
                                               @Query("pageNumber") int pageNumber,
                                               @Query("pageSize") int pageSize);
    @GET("home/work/detail")
    Observable<BaseRes<WorkDetailEntity>> getHomeWorkDetail(@Header("Authorization") String AuthoToken,
                                                     @Header("TokenType") String TokenType,
                                                     @Query("id") int id);

    @POST("home/work/submit")
    Observable<BaseRes> submitHomeWork(@Header("Authorization") String AuthoToken,
                               @Header("TokenType") String TokenType,
                               @Body RequestBody params);

    @POST("version/feedBack")
    Observable<BaseRes> submitFeedBack(@Header("Authorization") String AuthoToken,
                               @Header("TokenType") String TokenType,
                               @Body RequestBody params);

    /**
     * deviceSide and type are plain query parameters. The repository always passes 1 for both.
     */
    @GET("version")
    Observable<BaseRes> checkUpdate(@Header("Authorization") String AuthoToken,
                                  @Header("TokenType") String TokenType,
                                  @Query("deviceSide") int deviceSide,
                                  @Query("type") int type);

    /**
     * portrait goes in the query string of a POST rather than in a body. updatePhoto below has the
     * same shape under its own path.
     */
    @POST("student/update/portrait")
    Observable<BaseRes> updateAva(@Header("Authorization") String AuthoToken,
                                  @Header("TokenType") String TokenType,
                                  @Query("portrait") String portrait,
                                  @Query("type") int type);

    @POST("student/update/photo")
    Observable<BaseRes> updatePhoto(@Header("Authorization") String AuthoToken,
                                  @Header("TokenType") String TokenType,
                                  @Query("portrait") String portrait,
                                  @Query("type") int type);

    @GET("live/list")
    Observable<BaseRes<LiveVideoEntity>> getLiveList(@Header("Authorization") String AuthoToken,
                                               @Header("TokenType") String TokenType,
                                               @Query("pageNumber") int pageNumber,
                                               @Query("pageSize") int pageSize
    );

    @GET("live/token")
    Observable<BaseRes<LiveToeknEntity>> getLiveToken(@Header("Authorization") String AuthoToken,
                                                     @Header("TokenType") String TokenType);

    @GET("address/book")
    Observable<BaseRes> getContacts(@Header("Authorization") String AuthoToken,
                                                     @Header("TokenType") String TokenType);

    /**
     * Unlike the rest, this call takes no auth headers, carries a url_name header with value
     * ipUrl, and returns NewsEntity directly instead of a BaseRes wrapper. The leading slash makes
     * Retrofit resolve the path from the host root, dropping any path in the base URL. num and
     * start are appended after the fixed query string.
     */
    @Headers({"url_name:ipUrl"})
    @POST("/news/get?channel=育儿&appkey=YOUR_APP_KEY")
    Observable<NewsEntity> getNews(@Query("num") int num,
                                    @Query("start") int start);

    @POST("student/images/add")
    Observable<BaseRes> addToGrowth(@Header("Authorization") String AuthoToken,
                                  @Header("TokenType") String TokenType,
                                    @Body HashMap<String, String> params);

    /**
     * The payload is a plain List rather than a paged wrapper entity.
     */
    @GET("student/images/u/list")
    Observable<BaseRes<List<GrowthAlbumEntity>>> getGrowth(@Header("Authorization") String AuthoToken,
                                             @Header("TokenType") String TokenType);

    /**
     * date is sent as a query parameter of a POST, in whatever string form the caller provides.
     */
    @POST("student/today/clock")
    Observable<BaseRes<AttendanceDataEntity>> getAttendanceData(@Header("Authorization") String AuthoToken,
                                             @Header("TokenType") String TokenType,
                                             @Query("date") String date);

}
