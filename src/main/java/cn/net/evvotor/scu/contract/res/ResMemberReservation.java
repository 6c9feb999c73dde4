package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

/**
 * [
 *       {
 *           "id":21382，//预约id
 *           "attendanceId":"",//考勤id
 *           "lessonType": 0,//0 私教 1 团课 2 骑马
 *           "courseId": "CC08B549-48BF-4C80-B442-C1F749C2B480",//私教或者团课id
 *           "courseBanner" : "http://image.com/gaks.jpg"//课程wallpaper
 *           "courseName": "维少瑜伽",
 *           "trainerId" : "AC63FBB7-3AD7-4602-B0AC-ED3A8BEEDCD8",//不存在则为空。
 *           -   (discard)  "duration":"1"  //不能超过3小时
 *           "trainingTime": "2017-01-01 15:00"
 *           "state": 1,// 状态
 *           "confirmedState": 1,//确认状态 0 None 1 两个预约（reception and pt ） 2 两个确认（system and pt）
 *           "isConfirmedByMember": true,//会员确认
 *           "isConfirmedByReception": true,//前台确认
 *           "isConfirmedByPt": true,//pt确认
 *       }
 *   ]
 */

public class ResMemberReservation  implements Serializable {

    public String attendanceId;
    public int confirmedState;
    public String courseBanner;
    /**
     * courseId is an int, so Gson rejects a non-numeric value for it.
     */
    public int courseId;
    public String courseName;
    public int id;
    public String horseLessonId;

    /**
     * These Boolean fields stay null when absent, unlike the int fields, which default to 0.
     */
    public Boolean isConfirmedByMember;
    public Boolean isConfirmedByPt;
    public Boolean isConfirmedByReception;

    /**
     * isHorse is an int flag, separate from lessonType.
     */
    public int isHorse;
    //  0,//私教 1,//团课 2，骑马
    public int lessonType;
    public int state;
    public String trainer;
    public String trainerId;
    public String trainingTime;
}
