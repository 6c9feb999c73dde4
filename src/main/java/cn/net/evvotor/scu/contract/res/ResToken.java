package cn.net.evvotor.scu.contract.res;

/**
  "access_token": "string",
 "token_type": "Bearer",
 "expires_in": 0,
 "refresh_token": "string",
 "userName": "string",
 "id": "string",
 "bcId": "string",
 "roleId": "string",
 "role": "string",
 ".issued": "2017-04-12T03:24:18.559Z",
 ".expires": "2017-04-12T03:24:18.559Z"
 */
public class ResToken {
    /**
     * Only this field is mapped; Gson ignores all other keys in the token response.
     */
    public String accessToken;
}
