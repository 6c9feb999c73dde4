/*
 * SMS validation reply holding fid; APISmsValidation parses into it.
 */
package cn.net.evvotor.scu.contract.res;

public class ResSmsValidation {
    public String  fid;
}
