/*
 * User holds one account's profile, counters, third-party login state and credentials as public
 * mutable fields, with no validation or synchronisation. init() resets most fields to fixed
 * defaults. The copy constructor runs init() and then copies a subset of fields from another user.
 * getRegTimeNice() turns the registration time into a yyyy-MM-dd string. The TOKEN enum and the
 * int constants are plain values with no behaviour of their own here.
 */
package com.yixia.video.model;

import com.yixia.video.utils.DateUtil;

import java.util.Date;

public class User extends BaseObject {

    private static final long serialVersionUID = 1L;

    public static final int RELATION_NONE = 0;// 无关系

    /**
     * RELATION_FRIEND equals RELATION_FOLLOW | RELATION_FANS in value (1 | 2 = 3), matching its
     * comment that a friend is both.
     */
    public static final int RELATION_FOLLOW = 1;// 关注
    public static final int RELATION_FANS = 2;// 听众
    public static final int RELATION_FRIEND = 3;// 关注+听众
    public static final int RELATION_MYSELF = 4;// 自己

    public static final String FROM_WHERE = "fromwhere";
    /**
     * init() sets goWhereForNewRegister to -1, which matches none of these constants.
     */
    public static final int GO_WHERE_FOR_NEW_REGISTER_YIXIA = 0; // 应用内注册

    public static final int GO_WHERE_FOR_NEW_REGISTER_TENCENT = 1; // 腾讯微博注册
    public static final int GO_WHERE_FOR_NEW_REGISTER_SINA = 2; // 新浪微博注册

    public static final int GO_WHERE_FOR_NEW_REGISTER_RENREN = 3; // 人人网注册

    /**
     * These codes do not line up with the GO_WHERE values: renren is 4 here but 3 there, so the
     * two sets must not be used interchangeably.
     */
    public static final int OTHERTYPE_YIXIA = 0;
    public static final int OTHERTYPE_SINA = 1;
    public static final int OTHERTYPE_QQ = 2;
    public static final int OTHERTYPE_SINA_PAIKE = 3;
    public static final int OTHERTYPE_RENREN = 4;

    public boolean canlive;

    /**
     * init() resets only the fields listed here; others such as regTime, expiredTime, cover,
     * relation and the third-party tokens keep their current values. message is inherited and is
     * not declared in this class.
     */
    public void init() {

        icon = "";// 用户头像地址
        nick = "";// 昵称
        suid = "";// 用户自身的id
        token = "";// 来自一下的用户密钥
        url = "";// 用户自定义的地址
        desc = "";
        status = 0;
        message = "";
        type = 0;
        // gender is reset to -1 rather than 0.
        gender = -1;
        fansCount = 0;
        followCount = 0;
        mediaCount = 0;
        messageCount = 0;
        otherLoginMode = 0;

        username = "";
        password = "";
        email = "";
        mobliePhone = "";

        isSina = false;
        isQq = false;
        isRenRen = false;
        // Unlike the other flags, both unbind flags default to true.
        unbindQWeibo = true;
        unbindSinaWeibo = true;

        isNewRegister = false;
        goWhereForNewRegister = -1;
        canlive = false;
        isChecked = true;
        region = "";
    }

    public enum TOKEN {
        TOKEN_YIXIA, // 用户的token值
        SUID_YIXIA, // 每个用户的独有id编号
        USERINFO, // 用户信息
        USERNAME, // 用户名
        NICK_YIXIA, // 昵称
        MOBILE_PHONE_YIXIA, // 手机号
        ICON_YIXIA, // 头像
        USER_COVER,// 背景

        AREA, // 城市
        RELATION, // 关系
        USER_DESC,// 简介
        USER_MAIL,// 邮箱
        TENCETN_AUTH_RESULT, // 腾讯授权结果
        URL, // 用户自定义域名>
        // 消息屏敝设置
        FEED_MASK, // 屏敝讯息->用户的讯息部份的存在于屏敝列表中>
        COMPOSER, // 屏敝发布->发视频时屏敝的内容>
        MENU_MASK, // 屏敝设置->设置屏敝的来源>
        FIND_FRIENDS_MASK, // 找朋友设置->忽略找朋友的来源>
        USERINFO_MASK,
        // 授权结果
        RENREN_AUTH_RESULT, // 人人网授权结果>
        SINA_TOKEN, // 新浪微博 token
        SINA_TOKEN_SECRET, // 新浪微博 secret值
        SINA_USERNAME, // 新浪微博的用户名
        SINA_WEIBOID, // 新浪微博的uid

        ISNEWVIDEO, // 是否有新视频
        DOWNLOADCOUNT, // 今天已下载视频数量

        RENREN_USERNAME, // 人人网的用户名
        RENREN_TOKEN, // 人人网的本地保存的token
        RENREN_TOKEN_SECRE, // 人人网的本地保存的secret

        OTHERLOGINMODE, // 其他登录方式

        REGISTER_TIME,// 注册时间

        ATME, // 用户关于我的提示信息总条数
        CMT, // 用户评论的提示总条数
        EVT, // 用户关于我关注的事件的信息总条数
        FANS, // 用户的粉丝的新增数
        MSG, // 用户的私信的新增数
        SYS, // 用户的系统消息的提示条数

        ISNEWMESSAGE, // 是否有新消息
        ISNOTSHOWLOCATION, // 是否不需要提示

        TENCENT_TOKEN, // 腾讯的token
        TENCENT_TOKEN_SECRET, // 腾讯的token secret
        TENCENT_USERNAME, // 腾讯的用户名

        WELCOME,// 欢迎视频的id

        DOWNLOAD_TYPE,

        FANS_CNT, // 粉丝数量
        FOLLOW_CNT, // 关注数量
        MEDIA_CNT, // 视频数量

        GENDER, // 性别
        SHORTCUT, // 快捷方式

        SINAWEIBO_NICK,
        SINAWEIBO_ICON,

        ISBUILD_SINA,
        ISBUILD_QQ,
        ISBUILD_RENREN,
        UNBINDQWEIBO,
        UNBINDSINAWEIBO,
        UNBINDRENWEIBO,
        GPSSETTING, // 是否开启了gps
        WELCOME_GUID,

        TOPICID, // 上一次选择的话题ID
        CATEGORYID, // 上一次选择的频道ID

        CAN_LIVE, // 是否可以使用直播

        REGION, // 地区

        SEARCH_YIXIA_FRIENDS, // 在搜索好友中，搜索了一影friends
        SEARCH_SINA_FRIENDS, // 在搜索好友中，搜索了sina friends
        SEARCH_TENCENT_FRIENDS, // 在搜索好友中，搜索了tencent friends
        HOME_CACHE, // 首页缓存
        RECOMMEND_CACHE, // 发现页缓存

        ACCOUNT, // 账户
        ACCOUNT_INFO,// 账户信息
    };

    public String username; // 用户名
    public String password; // 登陆密码
    public String email; // 电子邮件
    public String mobliePhone; // 手机号码

    public String token; // 服务器返回用户的唯一token值
    public long expiredTime; // 服务器返回用户的唯一token值过期时间

    public String icon; // 头像地址
    public String nick; // 昵称
    public String cover; // 封面
    public String suid; // 服务器返回用户的每个用户的唯一id编号
    public String url; // 用户自定义的url
    /**
     * This is the only String field with an initializer, so after the no-arg constructor desc is
     * "" while the other Strings stay null.
     */
    public String desc = ""; // 个人简介
    public int status; // 服务器返回用户认证账号
    public int type;
    public int gender; // 性别
    public long regTime; // 注册时间

    public int relation; // 关系
    public boolean isFollow;

    // 关注我的用户
    public long fansCount = 0;

    // 我关注的用户
    public long followCount = 0;// 我关注的用户数量

    // 我的短视频数量
    public long mediaCount = 0;
    /**
     * mediaTotal is not reset by init() or copied by the copy constructor, unlike mediaCount.
     */
    public long mediaTotal = 0;

    public long messageCount = 0;
    public long eventCount = 0;
    public long sinaWeiboFansCount = 0;

    public int signVideoCount;
    public int visitorCnt;

    public String weiboNick;// 微博昵称

    public int otherLoginMode;// 其他登录方式
    public int otherType;
    public boolean isSina;
    public boolean isQq;
    public boolean isRenRen;
    public boolean unbindQWeibo;
    public boolean unbindSinaWeibo;
    public boolean unbindRenRen;
    public String sinaToken;
    public String sinaTokenSecret;
    public String sinaUsername;
    public String sinaWeiboId;

    public boolean isNewRegister; // 是否新注册
    public int goWhereForNewRegister;// 去哪里

    public boolean sinaV;// 新浪微博认证
    public String sinaVReason;// 新浪微博认证原因
    public String sinaWeiboFansNice;
    public String tencentToken;
    public String tencentTokenSecret;
    public String tencentUsername;
    public String renrenToken;
    public String renrenTokenSecret;
    public String renrenUsername;

    public String iconUploadUri;

    public boolean isFirstLogin; // 是否是第一次登录

    /**
     * The no-arg constructor does not call init(), so fields keep Java defaults plus their
     * initializers, for example gender 0 instead of -1.
     */
    public User() {

    }

    /**
     * Field initializers run before either constructor body, so isChecked is true whether or not
     * init() is called.
     */
    public boolean isChecked = true;

    public String region;

    /**
     * init() runs first, so every field that is not copied gets its reset value. A null argument
     * yields a freshly reset user.
     */
    public User(User user) {
        this.init();
        if (user != null) {
            // Only the profile, counters and account credentials are copied. region, canlive, the
            // login flags and the sina, tencent and renren tokens keep their init() values.
            this.icon = user.icon;
            this.nick = user.nick;
            this.suid = user.suid;
            this.token = user.token;
            this.url = user.url;
            this.desc = user.desc;
            this.status = user.status;
            this.message = user.message;
            this.type = user.type;
            this.gender = user.gender;
            this.fansCount = user.fansCount;
            this.followCount = user.followCount;
            this.mediaCount = user.mediaCount;
            this.messageCount = user.messageCount;
            this.username = user.username;
            this.password = user.password;
            this.email = user.email;
            this.mobliePhone = user.mobliePhone;
        }
    }

    // 获取注册时间
    public String getRegTimeNice() {
        // A positive regTime is multiplied by 1000 before formatting, so regTime 1500000000 is
        // passed as 1500000000000. A regTime of zero or below falls through to the current date.
        if (regTime > 0) {
            return DateUtil.format(regTime * 1000, "yyyy-MM-dd");
        }
        // With no registration time, today's date is returned instead of an empty string, so
        // callers always get a date-formatted value.
        return DateUtil.format(new Date(), "yyyy-MM-dd");
    }

}
