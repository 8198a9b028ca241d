package com.evsavo.project.ui;

import android.support.v4.app.FragmentActivity;

/**
 * 独立界面的基类
 */
public class BaseActivity extends FragmentActivity {
}
