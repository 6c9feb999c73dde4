package cn.net.evvotor.scu.ui;

import android.support.v7.app.AppCompatActivity;

import cn.net.evvotor.scu.controller.AccountController;

public class BaseActivity extends AppCompatActivity {
    protected AccountController ctrAccount = AccountController.getInstance();
}
