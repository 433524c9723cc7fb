package com.yixia.video.model;

import java.io.Serializable;

/**
 * The static members are process-wide switches shared by every instance. Java serialization skips
 * static fields, so only the instance fields below travel with a serialized Version.
 */
public class Version implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 版本（第一期广告：oem=new_yixia）（简体：oem=yixia）
     */
    public static String oem = "yixia";

    /*
     * 第一期广告：oem=new_yixia
     */
    public static final String OEM_NEW_YIXIA = "new_yixia";
    /*
     * 应用内 “首页” 入口是否显示
     */
    public static boolean menuActivityIsHome = false;

    /*
     * 应用内 “微拍（广场）” 入口是否显示
     */
    public static boolean menuActivityIsSquare = false;

    /*
     * 应用内 “订阅话题” 入口是否显示
     */
    public static boolean menuActivityIsFollowTopic = false;

    /*
     * 应用内 “我的微拍” 入口是否显示
     */
    public static boolean menuActivityIsMy = false;

    /*
     * 应用内 “活动” 入口是否显示
     */
    public static boolean menuActivityIsActivity = false;

    /*
     * 应用内 “设置” 入口是否显示
     */
    public static boolean menuActivityIsSettting = false;

    /*
     * 应用内 “退出” 入口是否显示
     */
    public static boolean menuActivityIsLogout = false;

    /*
     * 应用内 “视频发布” 和 “发微 那里，微信朋友圈、 设置 ，现在暂时都是关闭的. 首页：设置>和朋友分享里面的 微信朋友圈” 是否显示
     */
    public static boolean isSupportSNSShare = false;

    /*
     * 腾讯微博分享 是否显示
     */
    public static boolean isSupportSNSTencent = false;

    /*
     * 新浪微博分享 是否显示
     */
    public static boolean isSupportSNSSina = false;

    /*
     * 视频广场页面左侧视频列表 是否显示
     */
    public static boolean isSupportSquareVideo = false;

    /*
     * 视频广场页面左侧推广底纹 是否显示
     */
    public static boolean isSupportSquareRecommend = true;

    /*
     * 右上角的找朋友中加了“发现更多朋友”（推荐） 是否显示
     */
    public static boolean findMoreFriendInFriendTools = false;

    /*
     * 登录页面登录方式只支持新浪微博
     */
    public static boolean signinOnlySupportSina = false;

    /**
     * These are the only per-object state. None has an initializer, so an unfilled Version holds
     * 0, null and false.
     */
    public int status;
    public String text;
    public String msg;
    public String location;
    public boolean debug;
    public boolean force;
    public int ver;


}
