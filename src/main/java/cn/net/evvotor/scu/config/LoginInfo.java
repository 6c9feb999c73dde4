/*
 * Holds the session fields and formats the token as an Authorization header value.
 */
package cn.net.evvotor.scu.config;

public class LoginInfo {
    public String token;
    public String userId;//会员userid
    public long loginTime;//登录时间，毫秒数
    public int firstVersionCode;//首次登录时的版本号

    /**
     * A null or empty token gives ""; the token "abc" gives "Bearer abc".
     */
    public String getTokenStr(){
        if(this.token!=null&&!this.token.equals("")){
            return "Bearer " + this.token;
        }
        else{
            return "";
        }
    }
}
