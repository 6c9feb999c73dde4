/*
 * Base activity that gives subclasses the shared account controller and a disposable container
 * that is disposed when the activity is destroyed.
 */
package cn.net.evvotor.scu.ui;

import android.support.v7.app.AppCompatActivity;

import cn.net.evvotor.scu.controller.AccountController;

import io.reactivex.disposables.CompositeDisposable;

public class BaseActivity extends AppCompatActivity {
    protected AccountController ctrAccount = AccountController.getInstance();
    /** 请求在界面销毁时取消，回调不再碰已关闭的界面 */
    protected CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onDestroy() {
        // Disposing here ends every request a subclass added.
        disposables.dispose();
        super.onDestroy();
    }
}
