/*
 * Request body pairing an id with a cmt text, as JSON.
 */
package cn.net.evvotor.scu.contract.post;

/**
 * {
 "id": "",
 "cmt": "",
 }
 */


public class ReqMemberCmt {

    public String cmt;
    public String id;

}
