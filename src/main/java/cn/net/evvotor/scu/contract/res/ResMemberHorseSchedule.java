package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

/**
 * [{
 "id": 63985,
 "lessonBeginTime": "2017-05-06 16:25:54",
 "lessonEndTime": "2017-05-06 18:25:54",
 "setHorse": "小强-01",
 "bookCount": 0,
 "isBook": 0,
 "state": 1,
 "deadline": "2017-05-06 16:25:54",
 "voidCount": 0,
 "url": "OpenOrder?lessonId=63985"
 }]
 */


public class ResMemberHorseSchedule implements Serializable{

    /**
     * Only the exact key "Text" fills this field.
     */
    public String Text;
    public Integer bookCount;
    public String deadline;
    public Integer id;
    public String lessonBeginTime;
    public String lessonEndTime;
    public String orderId;
    public String setHorse;

    ///"url": "OpenOrder?id=4108"
    public String url;
    /**
     * isBook is an Integer, so it can be null, while state is an int and defaults to 0.
     */
    public Integer isBook;

    ///预约次数
    public Integer voidCount;

    ///0 默认status
    public int state;

    /**
     * This is a boolean here but a String in ResMemberReservationGet.
     */
    public boolean requireReservation;
}
