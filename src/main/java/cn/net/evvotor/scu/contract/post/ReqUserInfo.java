/*
 * Request body with one ids string field, serialized to JSON.
 */
package cn.net.evvotor.scu.contract.post;

public class ReqUserInfo {
    /// 用户Id
    public String ids;
}
