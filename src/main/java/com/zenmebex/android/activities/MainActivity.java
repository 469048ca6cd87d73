package com.zenmebex.android.activities;

import com.zenmebex.android.Activity;

public class MainActivity extends Activity {
}
