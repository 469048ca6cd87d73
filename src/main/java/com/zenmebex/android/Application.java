package com.zenmebex.android;

public class Application extends android.app.Application {
}
