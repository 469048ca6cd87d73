package com.zenmebex.android;

import androidx.appcompat.app.AppCompatActivity;

public class Activity extends AppCompatActivity {
}
