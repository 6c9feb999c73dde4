package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;
import java.util.ArrayList;

/**
 "trainerId": "AC63FBB7-3AD7-4602-B0AC-ED3A8BEEDCD8",
 "courseName": "cbdXXX"，
 "courseId": "AC63FBB7-3AD7-4602-B0AC-ED3A8BEEDCD8"，
 "gender": 1,    //男0， 女1
 "duration": 60.0 //课程时长，
 */

public class ResMemberTrainer  implements Serializable{
    public int gender;
    public String trainerAvatar;
    public String trainerId;
    public String trainerName;
    /**
     * Courses are read from a nested "course" array; top-level course keys like those in the
     * sample are not mapped.
     */
    public ArrayList<ResMemberTrainerCourse> course;
}
