/*
 * Boots the app the way a device launcher would and prints what each screen shows; it looks at the
 * app and asserts almost nothing. launch starts the backend and points the app's configuration at
 * it through a system property, then resolves and builds the launcher activity. After that it
 * repeats three steps: settle drains the main looper and runs any started services, follow moves
 * on to whatever activity the current one started, and print dumps the visible view tree. Each
 * text in -Dapp.click repeats that cycle once, and -Dapp.screenshot draws the final screen to a
 * PNG.
 */
package com.zenmebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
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
import com.zenmebex.android.services.GatheringSyncService;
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
    // The server picks its own port, so the URL must be read back from the server rather than
    // built here.
    server.start(0);
    // This is set before the activity is built, so the app's first configuration load already
    // reaches this server.
    System.setProperty(AppConfiguration.URL_PROPERTY, server.getAppConfigurationUrl());
    android.content.Context ctx = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
    // Limiting the intent to the app's own package keeps other packages' activities out of the
    // result; when the manifest declares several launchers, the first one is launched.
    List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
    if (found.isEmpty()) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
    String name = found.get(0).activityInfo.name;
    // With the explicit class set, the launch intent carries both the action and the component, as
    // a launcher's does.
    main.setClassName(ctx, name);
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
    // setup() runs create, start, postCreate, resume and visible, so the first layout pass is done
    // before settle.
    Activity a = Robolectric.buildActivity(cls, main).setup().get();
    settle();
    // The launcher activity may only redirect, for example to a terms screen, and finish; follow
    // replaces it with the screen that is actually shown.
    a = follow(a);
    print(a);
    // -Dapp.click=Accept,Maps taps the views showing these texts in turn, as a person would
    for (String text : System.getProperty("app.click", "").split(",")) {
      // Splitting an empty property gives one empty string, which this skips, so without
      // -Dapp.click no tap happens.
      if (text.isEmpty()) continue;
      View target = find(a.getWindow().getDecorView(), text);
      if (target == null) throw new AssertionError("nothing on the screen shows \"" + text + "\"");
      // the tap lands on the text's nearest clickable container, e.g. a tab
      while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) target = (View) target.getParent();
      // The climb above stops below an AdapterView because list rows are usually not clickable
      // themselves; a row's tap must go through performItemClick with its position, or the list's
      // item listener never fires.
      if (target.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) target.getParent();
        // getPositionForView maps the row view back to its adapter position.
        list.performItemClick(target, list.getPositionForView(target), 0);
      } else {
        target.performClick();
      }
      settle();
      a = follow(a);
      print(a);
    }
    String shot = System.getProperty("app.screenshot");
    if (shot != null && !shot.isEmpty()) {
      View root = a.getWindow().getDecorView();
      // createBitmap rejects a zero width or height, so a root that was never laid out still gives
      // a 1x1 image instead of an exception.
      Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(b));
      // The stream is closed by try-with-resources even if compress throws.
      try (FileOutputStream f = new FileOutputStream(shot)) { b.compress(Bitmap.CompressFormat.PNG, 100, f); }
      System.out.println("screenshot: " + shot + " (" + b.getWidth() + "x" + b.getHeight() + ")");
    }
    server.stop();
  }

  /** Lets background work and loaders deliver: drains the main looper for up to 3 s. */
  private static void settle() throws Exception {
    // Sixty rounds of idle, each followed by a 50 ms sleep, give background threads about 3 s to
    // post their results, and each idle runs what they posted.
    for (int i = 0; i < 60; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
    // Robolectric runs no started service: start them as Android would, and wait out a sync
    Intent started;
    while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      // An intent to the sync service without gathering_id records a bindService call, not a
      // start, so it is skipped; binds are served by the binder the test application registers.
      if (!started.hasExtra("gathering_id") && started.getComponent().getClassName().equals(GatheringSyncService.class.getName())) continue; // a bind
      @SuppressWarnings("unchecked")
      Class<? extends Service> cls = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
      // startCommand(0, 1) passes no flags and start id 1, as a first start would.
      Service service = Robolectric.buildService(cls, started).create().startCommand(0, 1).get();
      // Only a sync service is waited on, for at most 600 rounds of 50 ms (about 30 s) while
      // isSyncing stays true; other services skip this loop.
      for (int i = 0; i < 600 && service instanceof GatheringSyncService && ((GatheringSyncService) service).isSyncing(); i++) {
        shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50);
      }
      // One more second of draining lets work posted at the end of the service's run reach the UI
      // before the next started service is taken.
      for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
    }
  }

  /** The screen the activity opened, started as the host would; else the activity itself. */
  private static Activity follow(Activity a) throws Exception {
    // getNextStartedActivity removes the oldest recorded intent, so each one is followed only
    // once.
    Intent next = shadowOf(a).getNextStartedActivity();
    // An intent without a component, such as an implicit view intent, names no class to build, so
    // the current activity stays the one printed.
    if (next == null || next.getComponent() == null) return a;
    @SuppressWarnings("unchecked")
    Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
    Activity opened = Robolectric.buildActivity(nextClass, next).setup().get();
    settle();
    // The recursion goes on until a screen starts nothing more; each step settles first so that
    // screen's own redirects have already been issued.
    return follow(opened);
  }

  private static void print(Activity a) {
    // The header line names the activity class and its title above the indented tree.
    StringBuilder out = new StringBuilder("=== " + a.getClass().getName() + " — title: " + a.getTitle() + "\n");
    dump(a.getWindow().getDecorView(), 0, out);
    System.out.println(out);
  }

  private static View find(View v, String text) {
    // INVISIBLE and GONE views are skipped together with their whole subtree, so only text a
    // person could see is matched.
    if (v.getVisibility() != View.VISIBLE) return null;
    // contentEquals compares the whole text exactly, so a partial label or a change of case does
    // not match; the first match in depth-first order wins.
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        View found = find(g.getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static void dump(View v, int depth, StringBuilder out) {
    // Hidden subtrees are left out, as in find, so the dump lists only what is on screen.
    if (v.getVisibility() != View.VISIBLE) return;
    String pad = "  ".repeat(depth);
    out.append(pad).append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID) {
      // Ids made at run time have no resource entry; the lookup then throws, and the name is left
      // out of the line.
      try { out.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Resources.NotFoundException ignored) { }
    }
    out.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" \"").append(((TextView) v).getText()).append('"');
    if (v instanceof AdapterView) {
      Adapter ad = ((AdapterView<?>) v).getAdapter();
      // A list without an adapter is shown as rows=0.
      out.append(" rows=").append(ad == null ? 0 : ad.getCount());
    }
    out.append('\n');
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      // Each level deeper indents two more spaces.
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
    }
  }
}
