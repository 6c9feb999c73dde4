/*
 * Base fragment that gives subclasses the shared account controller as a field.
 */
package cn.net.evvotor.scu.ui;

import android.support.v4.app.Fragment;

import cn.net.evvotor.scu.controller.AccountController;

public class BaseFragment extends Fragment {
    protected AccountController ctrAccount = AccountController.getInstance();
}
