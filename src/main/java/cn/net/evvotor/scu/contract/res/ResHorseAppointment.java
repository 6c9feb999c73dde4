/*
 * Horse lesson appointment details with coach and horse lists. Field names must match the JSON
 * keys exactly, including the capitalized Text.
 */
package cn.net.evvotor.scu.contract.res;

import java.util.ArrayList;

public class ResHorseAppointment {
    public String areaName;
    public ArrayList<ResCoach> coachlist;
    public String deadline;
    public  ArrayList<ResHorse> horselist;
    public int id;
    public String lessonBeginTime;
    public String lessonEndTime;
    public String setHorse;
    public String setPt;
    public String url;
    public String Text;
}
