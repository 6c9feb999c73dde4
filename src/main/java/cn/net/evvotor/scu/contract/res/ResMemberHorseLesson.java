package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

/**
 * [
 {
 "id": "C093D39A-1524-4C51-A1F5-CA08EA5DEFE4",
 "count": 7,
 "period": 27,
 "lessonName": "骑马课4课时",
 "accountCardId": 9985
 }
 ]

 */



public class ResMemberHorseLesson  implements Serializable{
    public String id;
    /// 次数
    public Integer count;
    /// 剩余
    public Integer period;
    public String lessonName;
    /**
     * cardImg is not in the sample above and stays null when absent.
     */
    public String cardImg;
    /**
     * Integer fields here stay null when absent, rather than defaulting to 0.
     */
    public Integer  accountCardId;
}
