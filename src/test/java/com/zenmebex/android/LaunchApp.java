package com.zenmebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.server.BackendServer;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Starts the app" under Robolectric: starts the replacement backend on a free port with
 * stubs/sample-data (or -Dapp.data=<folder>), resolves the manifest's MAIN/LAUNCHER activity, launches it,
 * lets loaders finish, and prints the view tree (what the screen shows).
 * Not a test (name matches no surefire pattern); run with
 *   mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.screenshot=app.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
  @Test public void launch() throws Exception {
    BackendServer server = new BackendServer(new File(System.getProperty("app.data", "stubs/sample-data")));
    server.start(0);
    System.setProperty(AppConfiguration.URL_PROPERTY, server.getAppConfigurationUrl());
    android.content.Context ctx = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
    List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
    if (found.isEmpty()) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
    String name = found.get(0).activityInfo.name;
    main.setClassName(ctx, name);
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
    Activity a = Robolectric.buildActivity(cls, main).setup().get();
    // let background loaders deliver: drain the main looper for up to 3 s
    for (int i = 0; i < 60; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
    // a screen that hands over to another (e.g. to the terms) and closes: show the one it opened
    Intent next = shadowOf(a).getNextStartedActivity();
    if (a.isFinishing() && next != null) {
      name = next.getComponent().getClassName();
      @SuppressWarnings("unchecked")
      Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(name);
      a = Robolectric.buildActivity(nextClass, next).setup().get();
      for (int i = 0; i < 60; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
    }
    View root = a.getWindow().getDecorView();
    StringBuilder out = new StringBuilder("=== " + name + " — title: " + a.getTitle() + "\n");
    dump(root, 0, out);
    System.out.println(out);
    String shot = System.getProperty("app.screenshot");
    if (shot != null && !shot.isEmpty()) {
      Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(b));
      try (FileOutputStream f = new FileOutputStream(shot)) { b.compress(Bitmap.CompressFormat.PNG, 100, f); }
      System.out.println("screenshot: " + shot + " (" + b.getWidth() + "x" + b.getHeight() + ")");
    }
    server.stop();
  }

  private static void dump(View v, int depth, StringBuilder out) {
    if (v.getVisibility() != View.VISIBLE) return;
    String pad = "  ".repeat(depth);
    out.append(pad).append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID) {
      try { out.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Resources.NotFoundException ignored) { }
    }
    out.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" \"").append(((TextView) v).getText()).append('"');
    if (v instanceof AdapterView) {
      Adapter ad = ((AdapterView<?>) v).getAdapter();
      out.append(" rows=").append(ad == null ? 0 : ad.getCount());
    }
    out.append('\n');
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
    }
  }
}
