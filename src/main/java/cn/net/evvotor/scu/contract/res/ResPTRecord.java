package cn.net.evvotor.scu.contract.res;

/**
 * {
     "id": 1203,
     "lessonType": 0,    //0 私教 1 团课
     "courseId": 109,    //私教或者团课id
     "courseBanner": "http://image.com/aaaa.jpg",    //课程wallpaper
     "courseName": "运动康复",
     "trainerId": "AC63FBB7-3AD7-4602-B0AC-ED3A8BEEDCD8",    //不存在则为空。
     "trainingTime": "2017-03-21 18:00",    //上课时间
     "state": 1,
     "confirmedState": 1,    //0无UI表现
     "isConfirmedByMember": true,    //会员确认
     "isConfirmedByReception": true,    //前台确认
     "isConfirmedByPt":，true,    //pt确认
   }
 */



public class ResPTRecord {
    /**
     * attendanceId is not in the sample above and stays null when absent.
     */
    public String attendanceId;
    public int confirmedState;
    public String courseBanner;
    /**
     * courseId is an int, so a non-numeric value fails parsing.
     */
    public int courseId;
    public String courseName;
    public int id;

    /**
     * These Boolean fields stay null when absent.
     */
    public Boolean isConfirmedByMember;
    public Boolean isConfirmedByPt;
    public Boolean isConfirmedByReception;

    public int lessonType;
    public int state;
    public String trainer;
    public String trainerId;
    public String trainingTime;
}
