package cn.net.evvotor.scu.contract.res;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ResLessonGroupDetail implements Serializable {

    public String area;
    public String club;
    /**
     * This is an int here but an Integer in ResLessonGroup, so an absent key gives 0 instead of
     * null.
     */
    public int currentState;
    public String endTime;

    public int id;
    public String img;
    public String backgroundImg;

    /**
     * Mapped from the JSON key "type", as in ResLessonGroup.
     */
    @SerializedName("type")
    public int lessonType;

    public int max;
    public int min;

    public int limit;
    public String name;
    public Integer remain;
    public String startTime;

    public String trainer;

    public String reservationEndTime;
    /**
     * Each entry is a tag and an int state, as in the positions array of the sample below.
     */
    public ArrayList<ResSeat> positions;
    public Integer appointId;
    /**
     * "id": "0C962657-34D3-48F9-98FF-C9C98033A23A",
     * "startTime": "2017-04-13T18:00:00",
     * "endTime": "2017-04-13T19:00:00",
     * "duration": 60,
     * "limit": 6,
     * "name": "HIIT",
     * "area": "Open Area 4",
     * "img": "aaaa.jpg",
     * "club": "rq",
     * "min": 4,
     * "max": 6,
     * "type": 2,
     * "remain": 3,
     * "positions": [
     * {
     * "tag": "H1",
     * "state": 25
     * },
     * {
     * "tag": "H2",
     * "state": 25
     * },
     * {
     * "tag": "B1",
     * "state": 25
     * },
     * {
     * "tag": "B2",
     * "state": 1
     * },
     * {
     * "tag": "B3",
     * "state": 1
     * },
     * {
     * "tag": "B4",
     * "state": 25
     * }
     * ]
     */


}
