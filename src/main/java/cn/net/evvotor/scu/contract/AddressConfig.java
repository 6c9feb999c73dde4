/*
 * Builds each server endpoint URL as base + "/api/" + version + path. The base comes from the
 * scu.api.base system property, with a built-in default, and the version is fixed at 1.0.0. Every
 * getter calls getBase again, so a property changed at runtime affects URLs built later. Path
 * parameters are joined as given, without URL encoding, so callers must pass IDs that are already
 * valid in a path; for example, getLoginUrl returns the base followed by /api/1.0.0/login.
 */
package cn.net.evvotor.scu.contract;

/**
 * 接口地址配置
 */
public class AddressConfig {

    /**
     * 获取服务器基础地址
     */
    public static String getBase() {
        // The property is read on every call, not cached, so a value set after startup takes
        // effect on the next URL.
        String url = System.getProperty("scu.api.base", "https://api.club-service.example");
        return url;
    }

    /**
     * 接口版本号
     */
    public static String getVersion() {
        // Becomes the path segment right after /api/ in every URL.
        return "1.0.0";
    }

    /**
     * 获取短信验证码
     */
    public static String getSmsCodeUrl() {
        return getBase() + "/api/" + getVersion() + "/sms/code";
    }

    /**
     * 校验短信验证码
     */
    public static String getSmsValidationUrl() {
        return getBase() + "/api/" + getVersion() + "/sms/validation";
    }

    /**
     * 注册接口
     */
    public static String getRegistrationUrl() {
        return getBase() + "/api/" + getVersion() + "/registration";
    }

    /**
     * 登录验证
     */
    public static String getLoginUrl() {
        return getBase() + "/api/" + getVersion() + "/login";
    }

    /**
     * 获取用户角色和状态
     */
    public static String getMemberProfileUrl() {
        return getBase() + "/api/" + getVersion() + "/member/profile";
    }


    /**
     * 密码安全向手机发短信
     */
    public static String getPwSmsSendUrl() {
        return getBase() + "/api/" + getVersion() + "/pw/sms/send";
    }

    /**
     * 重置密码接口
     */
    public static String getResetAccountPasswordUrl() {
        return getBase() + "/api/" + getVersion() + "/resetAccountPassword";
    }

    /**
     * 修改密码
     */
    public static String getMemberPasswordUrl() {
        return getBase() + "/api/" + getVersion() + "/member/password";
    }

    /**
     * 获取教练基本信息
     */
    public static String getUserPtUrl() {
        return getBase() + "/api/" + getVersion() + "/user/pt";
    }


    /**
     * 获取可预约团课
     */
    public static String getLessonGroupUrl() {
        return getBase() + "/api/" + getVersion() + "/lesson/group";
    }

    /**
     * 获取会员卡
     */
    public static String getMemberCardUrl() {
        return getBase() + "/api/" + getVersion() + "/member/card";
    }

    /**
     * 获取总部和俱乐部列表
     */
    public static String getMemberClubUrl() {
        return getBase() + "/api/" + getVersion() + "/member/club";
    }

    /**
     * 课程预约
     */
    public static String getLessonReservationUrl() {
        return getBase() + "/api/" + getVersion() + "/lesson/reservation";
    }

    /**
     * 取消课程预约
     */
    public static String getCourseCancelUrl() {
        // Builds the same URL as getLessonReservationUrl: the base plus
        // /api/1.0.0/lesson/reservation.
        return getBase() + "/api/" + getVersion() + "/lesson/reservation";
    }

    /**
     * 私教排班信息
     */
    public static String getPTTrainerScheduleUrl(String ptId){
        // ptId "7" gives .../api/1.0.0/pt/trainer/7/schedule; a null ptId is appended as the text
        // "null" by string concatenation.
        return getBase() + "/api/" + getVersion() + "/pt/trainer/"+ptId +"/schedule";
    }

    /**
     * 获取会员卡对应的私教老师
     */
    public static String getPTTrainerUrl(String cardId){
        // cardId sits between /pt/ and /trainer, so "c1" gives .../pt/c1/trainer.
        return getBase() + "/api/" + getVersion() + "/pt/"+cardId+"/trainer";
    }

    /**
     * 获取私教老师信息
     */
    public static String getPTTrainerProfileUrl(String ptId){
        // ptId "7" gives .../pt/trainer/7/profile, the same prefix as the schedule URL.
        return getBase() + "/api/" + getVersion() + "/pt/trainer/"+ptId+"/profile";
    }

    /**
     * 私教预约
     */
    public static String getPTReservation(String courseId,String ptId){
        // Argument order matters: courseId goes before /reservation/ and ptId after it, so ("10",
        // "3") gives .../pt/10/reservation/3.
        return getBase() + "/api/" + getVersion() + "/pt/"+courseId+"/reservation/"+ptId;
    }

    /**
     * 更新活动的客户token
     */
    public static String getTokenUrl(){
        return getBase() + "/api/" + getVersion() + "/token";
    }
    /**
     * 马场和私教预约
     */
    public static String getMemberReservationsUrl(){
        return getBase() + "/api/" + getVersion() + "/member/reservations";
    }

    /**
     * 会员预约信息
     */
    public static String getMemberAppointmentUrl(){
        return getBase() + "/api/" + getVersion() + "/member/appointment";
    }

    /**
     * 获取会员骑乘课程信息
     */
    public static String getMemberHorseLessonUrl(){
        return getBase() + "/api/" + getVersion() + "/member/horse/lesson";
    }

    /**
     * 预约骑乘
     */
    public static String getHorseAppointmentUrl(){
        return getBase() + "/api/" + getVersion() + "/horse/appointment";
    }

    /**
     * 骑乘订单
     */
    public static String getHorseOrderUrl(){
        return getBase() + "/api/" + getVersion() + "/horse/order";
    }

    /**
     * 获取会员骑乘课程排期
     */
    public static String getMemberHorseScheduleUrl(){
        return getBase() + "/api/" + getVersion() + "/member/horse/schedule";
    }
    /**
     * 私教预约二维码
     */
    public static String getPTQRCodeUrl(String appointId){
        // appointId "5" gives .../pt/5/qrCode.
        return getBase() + "/api/" + getVersion() + "/pt/"+appointId +"/qrCode";
    }

    /**
     * 预约接口
     */
    public static String getMemberReservationUrl(){
        return getBase() + "/api/" + getVersion() + "/member/reservation";
    }

    /**
     * 获取俱乐部列表
     */
    public static String getClubUrl(){
        return getBase() + "/api/" + getVersion() + "/club";
    }

    /**
     * 获门禁二维码
     */
    public static String getQRCodeUrl(){
        return getBase() + "/api/" + getVersion() + "/member/access/qrcode";
    }

    /**
     * 验证二维码 接口
     */
    public static String getCheckInUrl(){
        return getBase() + "/api/" + getVersion() + "/qrcode";
    }

    /**
     *获取会员有效会籍和办卡教练
     */
    public static String getMemberTrainerUrl(){
        return getBase() + "/api/" + getVersion() + "/member/trainer";
    }

    /**
     * 课程售前教练和 权证信息
     */
    public static String getMemberSaleUrl(){
        return getBase() + "/api/" + getVersion() + "/member/sale";
    }

    /**
     * 所有未确认的私教
     */
    public static String gettoBeConfirmedUrl(){
        return getBase() + "/api/" + getVersion() + "/pt/toBeConfirmed";
    }


    /**
     * 录入训练信息
     */
    public static String getPTRecordUrl(String ptId){
        // ptId "5" gives .../pt/5/record.
        return getBase() + "/api/" + getVersion() + "/pt/"+ptId+"/record";
    }

    /**
     * 会员接待
     */
    public static String getMemberReceptionUrl(String cardId){
        // cardId "c1" gives .../member/c1/reception.
        return getBase() + "/api/" + getVersion() + "/member/"+cardId+"/reception";
    }

    /**
     * 暂停会籍
     */
    public static String getMemberVacationUrl(String cardId){
        // cardId "c1" gives .../member/c1/vacation, the same member prefix as the reception URL.
        return getBase() + "/api/" + getVersion() + "/member/"+cardId+"/vacation";
    }

    /**
     * 约人接口
     */
    public static String getMemberCmtUrl(){
        return getBase() + "/api/" + getVersion() + "/member/cmt";
    }
    /**
     * 根据openId 查询员工信息
     */
    public static String getUserInfoUrl(String openId){
        // The openId sits between /staff/ and /avatar, so "o1" gives .../staff/o1/avatar.
        return getBase() + "/api/" + getVersion() + "/staff/"+openId+"/avatar";
    }

    /**
     * 文章列表
     */
    public  static String getArticleListUrl(){
        return getBase() + "/api/" + getVersion() + "/article/list";
    }

    /**
     * 文章
     */
    public  static String getArticleUrl(){
        return getBase() + "/api/" + getVersion() + "/article";
    }

    /**
     * 获取系统消息列表
     */
    public static String sysMsgList(int offset, int limit){
        // The query string is built by hand with typeid fixed at 1, so offset 20 and limit 10 give
        // .../push/list?typeid=1&offset=20&limit=10.
        return getBase() + "/api/" + getVersion() + "/push/list?typeid=1&offset="+offset+"&limit="+limit;
    }
    /**
     * 训练报告
     */
    public static String getTrainingReportUrl(String id){
        // id "9" gives .../pt/9/trainingReport.
        return  getBase() + "/api/" + getVersion() + "/pt/"+id+"/trainingReport";
    }
}
