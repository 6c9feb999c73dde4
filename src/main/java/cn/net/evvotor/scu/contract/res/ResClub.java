/*
 * Club type group: a logo, a type name, a boxed type id and its clubs.
 */
package cn.net.evvotor.scu.contract.res;

import java.util.ArrayList;

public class ResClub {
    public String clubLogo;
    public String clubType;
    public Integer clubTypeId;
    public ArrayList<ResClubItem> clubsInType;
}
