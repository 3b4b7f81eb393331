package galrito.videolocker.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import device.MediaStoreProvider;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric with the device stand-ins from stubs/: the videos of -Dvideos=DIR (default: the
 * samples, test resource folder "videos", one subfolder per album) copied to external storage, device.MediaStoreProvider
 * as the media store, storage permission allowed. Prints the Video and Folder tab rows, writes target/appstart.png.
 * Run: mvn test -Dtest=AppStart [-Dvideos=DIR]. The static helpers are for tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
  private static final AtomicInteger pending = new AtomicInteger();
  private static final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "AsyncTask");
    t.setDaemon(true); // doesn't keep the JVM alive
    return t;
  });

  @Test public void start() throws Exception {
    String dir = System.getProperty("videos");
    MainActivity a = launch(dir == null || dir.isEmpty() ? samples() : new File(dir)).get();
    System.out.println("Video tab: " + texts(a, "videoName"));
    System.out.println("Folder tab: " + texts(a, "folderName"));
    System.out.println("Screen: " + screenshot(a, new File("target", "appstart.png")).getAbsolutePath());
  }

  /** The sample videos: test resource folder "videos" (stubs/test/resources/videos). */
  public static File samples() {
    URL u = AppStart.class.getResource("/videos");
    try { if (u != null && "file".equals(u.getProtocol())) return new File(u.toURI()); } catch (Exception ignored) { }
    return new File("stubs/test/resources/videos");
  }

  /** Copies what is in from (its subfolders become albums) into external storage; returns external storage. */
  public static File copyVideos(File from) throws IOException {
    if (!from.isDirectory()) throw new FileNotFoundException("no videos folder: " + from.getAbsolutePath());
    File to = Environment.getExternalStorageDirectory();
    copy(from, to);
    return to;
  }

  private static void copy(File from, File to) throws IOException {
    if (from.isDirectory()) {
      to.mkdirs();
      for (File f : from.listFiles()) copy(f, new File(to, f.getName()));
    } else {
      Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }
  }

  /** Registers the media store stand-in; its onCreate indexes what is on external storage now. */
  public static MediaStoreProvider registerMediaStore() {
    return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
  }

  /** Samples copied, media store registered, MainActivity started with storage allowed, all idle. */
  public static ActivityController<MainActivity> launch() throws Exception { return launch(samples()); }

  public static ActivityController<MainActivity> launch(File videos) throws Exception {
    // the app's statics live as long as the process; each launch starts as a fresh process would
    MyApplication.isSearching = MyApplication.isFolderOpen = MyApplication.isActionPending = MyApplication.selectionCleared = false;
    MyApplication.selectedVideos = new ArrayList<>();
    MyApplication.playlist.clear();
    // FileProvider keeps its roots for the JVM; this run has its own external storage
    ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    copyVideos(videos);
    registerMediaStore();
    trackAsyncTasks();
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    idle();
    allowPermissions(c.get());
    idle();
    shadowOf(c.get()).clearNextStartedActivities(); // the permission request
    return c;
  }

  /** Answers the activity's last permission request with allow, as the user would. */
  public static void allowPermissions(Activity a) {
    ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
    if (r == null) return;
    shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
    int[] results = new int[r.requestedPermissions.length];
    Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
    a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
  }

  /** AsyncTasks then run one at a time on a background thread (as AsyncTask.execute does) that idle() waits for. */
  public static void trackAsyncTasks() {
    ShadowPausedAsyncTask.overrideExecutor(r -> {
      pending.incrementAndGet();
      background.execute(() -> { try { r.run(); } finally { pending.decrementAndGet(); } });
    });
  }

  /** Runs the main looper until it and the AsyncTasks are idle (at most 10 s). */
  public static void idle() throws InterruptedException {
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
      main.idle();
      if (pending.get() == 0 && main.isIdle()) return;
    }
  }

  /**
   * A finger held on the row v just past the long-press timeout, then lifted while that row is still shown, as a user's
   * long press (not performLongClick). Its list's item animator, whose change animation ends at once here, is turned off
   * so that the row isn't swapped for a new one before the lift.
   */
  public static void longPress(View v) throws InterruptedException {
    for (android.view.ViewParent p = v.getParent(); p != null; p = p.getParent())
      if (p instanceof android.support.v7.widget.RecyclerView) ((android.support.v7.widget.RecyclerView) p).setItemAnimator(null);
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    idle();
  }

  /** Rows of the media store whose path is f's. */
  public static int mediaRows(File f) {
    try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        null, MediaStore.Video.Media.DATA + "=?", new String[] {f.getAbsolutePath()}, null)) {
      return c.getCount();
    }
  }

  /** Texts of the TextViews with this id name (e.g. "videoName", "folderName") in the window, in view order. */
  public static List<String> texts(Activity a, String idName) {
    return texts(a.getWindow().getDecorView(), a.getResources().getIdentifier(idName, "id", a.getPackageName()));
  }

  public static List<String> texts(View root, int id) {
    List<String> out = new ArrayList<>();
    if (root.getId() == id && root instanceof TextView) out.add(((TextView) root).getText().toString());
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
    }
    return out;
  }

  /** Draws the activity's window (laid out to the display size if it isn't yet) into a PNG file. */
  public static File screenshot(Activity a, File png) throws IOException {
    View v = a.getWindow().getDecorView();
    if (v.getWidth() == 0 || v.getHeight() == 0) {
      DisplayMetrics dm = a.getResources().getDisplayMetrics();
      v.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.EXACTLY));
      v.layout(0, 0, dm.widthPixels, dm.heightPixels);
    }
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    png.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream o = new FileOutputStream(png)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    return png;
  }
}
