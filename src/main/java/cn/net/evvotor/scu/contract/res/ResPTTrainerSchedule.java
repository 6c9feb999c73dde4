/*
 * One trainer schedule slot. appointId is a boxed Integer, so it stays null when missing, while
 * state is an int and defaults to 0.
 */
package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

/*
"appointId": 23671,
"courseId": "363B431A-C74E-467C-B229-78B23CB1DF2D",
"courseName": "PT1对1私教L",
"state": 1,
"startTime": "2017-04-11 16:10",
"endTime": "2017-04-11 19:15"
 */
public class ResPTTrainerSchedule implements   Serializable{
    public Integer appointId;
    public String courseId;
    public String courseName;
    public String endTime;
    public String startTime;
    public int state;
}
