/*
 * Group lesson entry parsed by Gson and Serializable. The boxed Integer fields currentState,
 * remain, state and appointId stay null when their key is absent, while the int fields default to
 * 0.
 */
package cn.net.evvotor.scu.contract.res;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResLessonGroup implements Serializable{
    //"id": "0C962657-34D3-48F9-98FF-C9C98033A23A",
    //            "startTime": "2017-04-13T18:00:00",
    //            "endTime": "2017-04-13T19:00:00",
    //            "name": "HIIT",
    //            "area": "Open Area 4",
    //            "min": 4,
    //            "max": 6,
    //            "appointId": 34286,
    //            "currentState": 40,
    //            "remain": 2

    public String area;
    public String club;
    public String clubName;

    public Integer currentState;
    public String endTime;

    public int id;

    public String img;
    /**
     * Maps the JSON key "type" onto lessonType; the field can be renamed freely, but changing the
     * annotation breaks the mapping.
     */
    @SerializedName("type")
    public int lessonType;

    public int max;
    public int min;
    public String name;
    public Integer remain;
    public String startTime;
    public Integer state;
    public String trainer;
    public Integer appointId;
}
