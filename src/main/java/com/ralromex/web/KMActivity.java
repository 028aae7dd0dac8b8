package com.ralromex.web;

import android.app.Activity;

/**
 * 应用各界面的基类
 */
public class KMActivity extends Activity {
}
