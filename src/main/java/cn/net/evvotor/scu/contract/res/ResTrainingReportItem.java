/*
 * Serializable response model for one exercise item of a training report, with its difficulty, its
 * completion value and its list of ResTrainingReportProperty entries.
 */
package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;
import java.util.ArrayList;

public class ResTrainingReportItem implements Serializable {
    public String id;
    public String banner;
    public String createTime;
    public String description;
    public int hardLevel;
    public String isEnable;
    public String name;
    public String updateTime;
    public String video;
    public String rank;
    public String routineActivity;
    public String routineProject;
    public String routineType;
    public int completion;

    public ArrayList<ResTrainingReportProperty> propertyJSON;
}
