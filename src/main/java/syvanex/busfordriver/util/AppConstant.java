/*
 * Holds the fixed strings the app shares: its package name, the action used to start the
 * position-upload service, the name of the stored login record, and the server addresses. Each
 * request path is relative and is meant to be appended to the base address, while image paths go
 * under a separate base.
 */
package syvanex.busfordriver.util;

public class AppConstant {
    //包名
    public static final String PACKAGE = "syvanex.busfordriver";
    //上传位置服务的action
    public static final String SERVICEACTION = "syvanex.busfordriver.service.uploadPosition";
    /**
     * Ends in a slash and the relative paths carry no leading slash, so plain concatenation gives
     * a valid address; the image base has no trailing slash.
     */
    public static final String SERVICE_IP = "http://bus.example:805/busapp/index.php/";
    //获取短信验证码
    public static final String GETSECURITYCODEURL = "Extra/Driver/regist_sendsms/";
    //注册提交
    public static final String REGISTSUBMIT = "Extra/Driver/regist_submit/";
    //注销
    public static final String LOGOUT = "Extra/Driver/logout/";
    //密码登录
    public static final String PASSWORDSIGNIN = "Extra/Driver/passwordsignin/";
    //自动登录
    public static final String AUTOSIGNIN = "Extra/Driver/autosignin/";
    //更改密码
    public static final String PUTPASSWORD = "Extra/Driver/dochangepsw/";
    //登录信息存储器的名字
    public static final String WIMART_LOGIN_INFO = "BUSForDriver_Users_info";
    //图片基础地址
    public static final String BASEIMAGEURL = "http://bus.example:805/busapp";

    /********************************************************
     * 个人中心
     **********************************************************/
    //获取司机信息功能
    public static final String GETDRIVERINFO = "Personal/Driver/get_driver_info/";
    //司机更改头像功能
    public static final String PUTDRIVERHEAD = "Personal/Driver/put_driver_head/";
    //上传司机的gps位置
    public static final String PUTDRIVERGPS = "Personal/Driver/put_driver_gps/";
    //获取司机历史乘车任务
    public static final String GETDRIVERTASKFINISHED = "Personal/Driver/get_driver_task_finished/";
    //获取司机执行中的乘车任务
    public static final String GETDRIVERTASKHAVING = "Personal/Driver/get_driver_task_having/";
    //司机完成当前任务
    public static final String PUTDRIVERTASKOK = "Personal/Driver/put_driver_task_ok/";
    //获得当天司机任务
    public static final String GETDRIVERTASKTODAY = "Personal/Driver/get_driver_task_today/";
    //司机发车
    public static final String PUTCARSTART = "Personal/Driver/put_car_start/";
    //司机获取投诉记录
    public static final String GETPROPOSE = "Personal/Driver/get_propose/";
    //司机上传投诉记录
    public static final String PUTCOMPLAINTINFO = "Personal/Driver/put_propose/";
    //司机获取车票信息
    public static final String GETTICKET = "Personal/Driver/get_ticket/";
    //司机协议
    public static final String GETPROTOCOL = "Extra/Driver/get_protocol/";

    //获取司机投诉信息
    public static final String GETCOMPLAINTINFO = "Personal/Driver/get_propose/";

}
