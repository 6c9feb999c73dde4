/*
 * Exception that carries an HTTP status code other than 200, with the response body as its
 * message.
 */
package cn.net.evvotor.scu.contract;

/**
 * 接口返回非200时的异常，message为返回内容
 */
public class APIHttpException extends Exception {
    private int code;

    public APIHttpException(int code, String body) {
        super(body);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
