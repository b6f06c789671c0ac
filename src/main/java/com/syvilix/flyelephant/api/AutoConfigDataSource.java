/*
 * Contract for every backend request the app makes with plain arguments, keeping header and body
 * formats away from callers. Each method returns a raw Observable whose item type is the one
 * declared on the matching ApiService method, so subscribers must know that type.
 * AutoConfigDataRepository implements it, and MyApplication exposes that instance.
 */
package com.syvilix.flyelephant.api;

import io.reactivex.Observable;

import java.util.ArrayList;

public interface AutoConfigDataSource {
    //登录
    Observable login(String account, String code, String passWord,String registrationId);

    //获取用户信息
    Observable getUserInfo();

    //发送验证码
    Observable sendVerfyCode(String account);

    //发送验证码-修改密码
    Observable sendVerfyCodePwd(String account);

    //修改密码
    Observable changePwd(String account, String code, String pwd);

    //获取轮播图
    Observable getBanner();

    //查询相册
    Observable getPhotos(int pageNumber, int pageSize);

    //发布动态
    Observable publishMoment(int type,int auditId,String thumbnail,String videoUrl,String content,ArrayList<String> pictures);

    //获取动态
    Observable getMoments( int sendType, int pageNumber, int pageSize);
    //发布动态评论
    Observable publishMomentComment(int dynamicId,String content);
    //动态详情
    Observable getMomentDetail(int id);

    //获取通知提醒
    Observable getNotice(int pageNumber, int pageSize);
    //发布通知提醒
    Observable publishNotice(int type,int sendId,int askOffType,String note,String askOffStartTime,String askOffEndTime);

    //作业
    Observable getHomeWorks(int pageNumber, int pageSize);
    //作业详情
    Observable getHomeWorkDetail(int id);
    //作业提交
    Observable submitHomeWork(int homeWorkId, String notel,  ArrayList<String> pictures);

    //版本更新
    Observable checkUpdate();

    //反馈
    Observable submitFeedBack(String concant);

    //上传头像

    Observable updateAva(String portrait, int type);
    //上传照片

    Observable updatePhoto(String portrait, int type);

    /**
     * Paging follows the same pageNumber and pageSize pair as the other list queries.
     */
    Observable getLiveList( int pageNumber, int pageSize);

    Observable getLiveToken();

    Observable getContacts();

    /**
     * num and start are forwarded unchanged to the news endpoint.
     */
    Observable getNews(int num, int start);

    Observable addToGrowth(String imgUrl);

    Observable getGrowth();

    Observable getAttendanceData(String date);
}
