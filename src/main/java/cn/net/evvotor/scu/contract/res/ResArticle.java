/*
 * Article entry parsed from JSON; it is Serializable, so it can be written with Java object
 * serialization.
 */
package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

public class ResArticle implements Serializable{
    //"id": "50BE89C0-96D3-4791-B4B8-1CBA5947C73A",
    //            "name": "关于暂停室内冰雪乐园经营的公告",
    //            "articleType":1,
    //            "articleTypeName": "公告通知",
    //            "createTime": "2017-08-08 00:32:00"
    public String id;
    public String name;
    /**
     * articleType is an int, so a missing key parses as 0.
     */
    public int articleType;
    public String articleTypeName;

    public String url;
    public String createTime;

    public String htmlUrl;
}
