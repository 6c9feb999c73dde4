package cn.net.evvotor.scu.contract.res;

/**
 * "id": "50BE89C0-96D3-4791-B4B8-1CBA5947C73A",
 "name": "关于暂停室内冰雪乐园经营的公告",
 "articleType":1,
 "content":"htmlTest",
 "createTime": "2017-08-08 00:32:00"
 */

public class ResArticleDetail {
    public String id;
    public String name;

    public String content;
    /**
     * This is a String, unlike the int in ResArticle. Gson still accepts a JSON number for it.
     */
    public String articleType;

    public String createTime;
}
