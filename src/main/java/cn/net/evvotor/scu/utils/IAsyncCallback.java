/*
 * Single-method callback that hands a typed result back when work completes.
 */
package cn.net.evvotor.scu.utils;

public interface IAsyncCallback<T> {
    void onCompleted(T Result);
}
