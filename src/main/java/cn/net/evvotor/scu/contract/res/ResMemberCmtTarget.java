/*
 * One comment target holding only a name; Serializable so it can nest in comments.
 */
package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

public class ResMemberCmtTarget implements Serializable {
    public String name;
}
