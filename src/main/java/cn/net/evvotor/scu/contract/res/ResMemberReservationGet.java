package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

public class ResMemberReservationGet implements Serializable{
    public String attendanceId;
    public Boolean hasTrainingReport;
    /**
     * The false defaults hold only when a key is missing; an explicit JSON null still overwrites
     * them with null.
     */
    public Boolean isConfirmedByMember = false;
    public Boolean isConfirmedByReception = false;
    public Boolean isConfirmedByPt = false;
    public Boolean isConfirmedBySys =   false;

    public String avatar;
    public String clubId;
    public ResMemberCmtItem comment;
    /**
     * This is a String here, so values like "None" or a number both read in.
     */
    public String confirmedState;
    public String courseBanner;
//    此字段可能为空
    public String courseDuration;
    public String courseId;
    public String courseName;
    /**
     * gender is a String here but an int in most other responses.
     */
    public String gender;
    /**
     * lessonType is an int and defaults to 0 when absent.
     */
    public int lessonType;

    ///"lessonType": 0,//0 私教 1 团课 2 骑马
    public String reservationCount;
    public String requireReservation;
    public String reservationEndTime;
    public int state;

    public String trainer;

    // Optional for horse lesson
    public String trainerId;
    public String trainingArea;
    public String trainingEndTime;
    public String trainingPosition;
    public String trainingTime;




    /**响应示例
     *
     "id": 22595,
     "attendanceId": "AC01-0000000002-AC63FBB7-3AD7-4602-B0AC-ED3A8BEEDCD8",
     "lessonType": 0,//0 私教 1 团课
     "courseId": "CC08B549-48BF-4C80-B442-C1F749C2B480",//私教或者团课id
     "courseName": "维少瑜伽",
     "trainerId": "AC63FBB7-3AD7-4602-B0AC-ED3A8BEEDCD8",//不存在则为空。
     "trainingArea": "1号训练馆",
     "trainingPosition": B01,    //团课独有
     "gender": 1,    //男0， 女1
     "avatar": "http://image.com/123.png",    //PT头像
     "courseBanner" : "http://image.com/gaks.jpg"    //课程wallpaper
     "requireReservation": 1,// 0 不需要预约 1 需要预约
     "reservationCount": 3,//还剩预约次数
     "reservationEndTime":2017-03-23 19:00 ，// 可以预约结束时间
     "trainingTime": "2017-01-01 15:00",    //上课时间
     "state": 1,    //0无UI表现
     "confirmedState": "None",    //0: None, 1: 两个预约（reception and pt ）, 2: 两个确认（system and pt）
     "isConfirmedByMember": false,//会员确认
     "isConfirmedByReception": true,//前台确认
     "isConfirmedByPt": false,//pt确认
     "comment": {
     "starLevel": 4,    //星级评价
     "cmt": "嗯这个教练还不错。。。。。",    //评价文字
     "targets": []
     }
     }

     */



}
