/*
 * Serializable descriptor of one property of a training report item, with every field kept as a
 * string.
 */
package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

public class ResTrainingReportProperty implements Serializable {
    public String Name;
    public String Number;
    public String Range;
    public String Required;
    public String Type;
    public String Unit;
}
