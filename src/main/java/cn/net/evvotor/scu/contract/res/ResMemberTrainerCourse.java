/*
 * Trainer course with an int id and duration; advanceReservationHours defaults to 4 when the key
 * is absent.
 */
package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

public class ResMemberTrainerCourse implements Serializable{
    public String courseName;
    public int courseId;
    public int duration;

    // 预约时间设置
    public int advanceReservationHours = 4;
}
