package cn.net.evvotor.scu.contract;

/**
 * API事件处理
 */
public interface IAPIEventListener {
    /**
     * 返回true时重试请求
     */
    boolean requestRetry(APIHttpException apiEx);
}
