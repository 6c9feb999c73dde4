package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

public class ResMemberCard implements Serializable {
    //"cid": "AC63FBB7-3AD7-4602-B0AC-ED3A8BEEDCD8",
    //"cardType": 11,
    //"cardName": "运动：快享年卡（1次/天）",
    //"cardImg": "http://image.com/aaa.png",
    //"count": "234/236【二维码】",
    //"startDate": "2017-03-23",
    //"endDate": "2019-03-23",
    //"clubName": "运动汇：融侨店"

    public String cid;
    /**
     * Keys are case-sensitive, so a "CardType" key in the body does not fill cardType.
     */
    public int cardType;
    public String cardName;
    public String cardImg;
    /**
     * count and remain are free-form strings, not numbers.
     */
    public String count;
    public String startDate;
    public String endDate;
    public String clubName;
    /// PT
    public String courseId;
    public int duration;
    public String remark;
    public String ptId;
    public String ptName;
    public String ptPhone;

    public String remain;
    public int isMaxCount;

    /// Horse card
    /**
     * "arCode":"FC01-HorseLesson-1",
     "cardName":null,
     "horseLessonId":"C093D39A-1524-4C51-A1F5-CA08EA5DEFE4",
     "lessonName":"骑马课4课时",
     */
    public boolean isActivated;
    public String horseLessonId;
    /**
     * period is an int and defaults to 0 when the key is missing.
     */
    public int period;
    public String lessonName;

    /**
     * "arCode": "SGM-1/1-Banker",
     * "clubId": "EC01",
     * "clubName": "运动汇: 演示俱乐部",
     * "clubBanner": "http://image.com/aaaa.jpg",
     * "CardType": "通用截课卡",
     * "CardStartDate": "03-21-2008",
     * "CardEndDate": "03-21-2022",
     * "LessonType": "1;2"
     * <p>
     * "duration": "60",//课程时长，如果课程有时长限制并且需约课时。
     * "advanceReservationHours"：“提前约课时间”，如果需要约课，那么在约课时校验上课时间需要大于此字段，如为空则不用校验
     */

    public String clubId;
    public String clubBanner;
    // 最长的提前约课时间
    public int advanceReservationHours = 0;

    /**
     * Gson keeps these initial values when a key is absent, so both stay 0.
     */
    public int ishorse = 0;
}
