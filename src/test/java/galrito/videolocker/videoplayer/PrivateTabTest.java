/*
 * Robolectric tests of the Private tab: hiding videos into .vidplayer, setting and recovering the
 * unlock pattern, unlocking, unhiding, and searching and selecting in the hidden list. Views are
 * found by resource name through id(), and rows are found by walking the decor view with all().
 * run() settles the UI after every action, ok() and menu() confirm the latest dialog, and draw()
 * feeds a pattern to a lock view as touch events. launchLocked stores the pattern "1235" and opens
 * the Private tab, and launchUnlocked then draws that pattern. Files go to external storage and
 * the pattern to PrefsHelper, so each test sets up its own files before launching.
 */
package galrito.videolocker.videoplayer;

import static galrito.videolocker.videoplayer.AppStart.idle;
import static galrito.videolocker.videoplayer.Utils.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.gson.Gson;
import galrito.videolocker.videoplayer.Security.ForgotPassword;
import galrito.videolocker.videoplayer.Security.SecurityQuestion;
import galrito.videolocker.videoplayer.Utils.MaterialLockView;
import galrito.videolocker.videoplayer.Utils.PrefsHelper;
import galrito.videolocker.videoplayer.fragments.NoSecurityFragment;
import galrito.videolocker.videoplayer.fragments.PrivateFragment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateTabTest {
  static MainActivity start() throws Exception {
    return AppStart.launch().get();
  }

  static Context ctx() { return RuntimeEnvironment.getApplication(); }
  /**
   * Path under the emulated external storage root, where the app keeps its visible and hidden
   * videos.
   */
  static File ext(String p) { return new File(Environment.getExternalStorageDirectory(), p); }
  /**
   * getIdentifier returns 0 for an unknown name, which matches no view, so a misspelt id yields
   * empty results rather than an exception.
   */
  static int id(String n) { return ctx().getResources().getIdentifier(n, "id", ctx().getPackageName()); }

  /**
   * Depth-first collection of every view with this id, including views nested inside RecyclerView
   * rows, appended to out and returned for chaining.
   */
  static List<View> all(View v, int id, List<View> out) {
    if (v.getId() == id) out.add(v);
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, out);
    return out;
  }

  // the row (layout id) whose name view shows name
  static View row(Activity a, String layout, String nameId, String name) {
    for (View v : all(a.getWindow().getDecorView(), id(layout), new ArrayList<>())) if (AppStart.texts(v, id(nameId)).contains(name)) return v;
    throw new AssertionError("no row " + name);
  }

  // texts of the shown TextViews with this id (a list emptied to "no video" is only hidden)
  static List<String> shown(Activity a, String n) {
    List<String> out = new ArrayList<>();
    for (View v : all(a.getWindow().getDecorView(), id(n), new ArrayList<>())) if (v.isShown()) out.add(((TextView) v).getText().toString());
    return out;
  }

  static View view(Activity a, String n) { return a.findViewById(id(n)); }

  /**
   * Three rounds of idling plus an exact measure and layout at screen size, so lists bind and lay
   * out rows created by the previous round. The main looper is then advanced 300 ms so delayed
   * posts run before the final idle.
   */
  static void run(Activity a) throws Exception {
    for (int i = 0; i < 3; i++) {
      idle();
      View d = a.getWindow().getDecorView();
      DisplayMetrics m = a.getResources().getDisplayMetrics();
      d.measure(MeasureSpec.makeMeasureSpec(m.widthPixels, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(m.heightPixels, MeasureSpec.EXACTLY));
      d.layout(0, 0, m.widthPixels, m.heightPixels);
    }
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    idle();
  }

  /**
   * Unmeasured views are laid out at 300x300 first, so grid coordinates are non-zero.
   */
  static void touch(View v, int action, char dot) {
    if (v.getWidth() == 0) { v.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY)); v.layout(0, 0, 300, 300); }
    // Dots '1' to '9' map row-major onto a 3x3 grid, and the touch lands at the cell centre. For
    // '6', i is 5, so the column is 5 % 3 = 2 and the row is 5 / 3 = 1, giving x = 2.5w/3 and y =
    // 1.5h/3.
    int i = dot - '1';
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (i % 3 + .5f) * v.getWidth() / 3, (i / 3 + .5f) * v.getHeight() / 3, 0));
  }

  /**
   * The first dot gets DOWN and each later dot gets MOVE. A final UP at the last dot ends the
   * gesture.
   */
  static void draw(View v, String p) {
    for (int i = 0; i < p.length(); i++) touch(v, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p.charAt(i));
    touch(v, MotionEvent.ACTION_UP, p.charAt(p.length() - 1));
  }

  static void ok(Activity a) throws Exception {
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    run(a);
  }

  /**
   * Taps a row in the latest dialog, lets the UI settle, then confirms the alert dialog that the
   * row opens.
   */
  static void menu(Activity a, String item) throws Exception {
    Dialog d = ShadowDialog.getLatestDialog();
    d.findViewById(id(item)).performClick();
    run(a);
    ok(a);
  }

  /**
   * Reports whether the ViewPager takes a fresh DOWN, which shows whether swiping is enabled. The
   * CANCEL that follows keeps the pager from holding an open drag.
   */
  static boolean paging() {
    boolean r = MainActivity.viewPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    MainActivity.viewPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
    return r;
  }

  static <T> T fragment(MainActivity a, Class<T> c) {
    for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
    return null;
  }

  static void page(MainActivity a, int i) throws Exception { MainActivity.viewPager.setCurrentItem(i); run(a); }

  // pattern "1235" stored and samples/Camera/beach.mp4 put into .vidplayer as extra (hidden), then launched on Private
  static MainActivity launchLocked(String... extra) throws Exception {
    PrefsHelper.saveString(ctx(), patternPasswordKey, "1235");
    ext(".vidplayer").mkdirs();
    for (String e : extra) Files.copy(new File(AppStart.samples(), "Camera/beach.mp4").toPath(), ext(".vidplayer/" + e).toPath());
    MainActivity a = start();
    page(a, 2);
    return a;
  }

  static MainActivity launchUnlocked(String... extra) throws Exception {
    MainActivity a = launchLocked(extra);
    draw(view(a, "privatepattern_lock"), "1235");
    run(a);
    return a;
  }

  /**
   * Sorts in place in natural order and returns the same list, so fixed-size lists from
   * Arrays.asList work too.
   */
  static List<String> sorted(List<String> l) { l.sort(null); return l; }

  // job 8: hide from the toolbar (two selected) and from a row's menu; shown in unlocked Private after a page change;
  // a second beach.mp4 (from Movies) is hidden beside the first, and the media store drops the hidden files' rows
  @Test public void hide() throws Exception {
    ext("Movies").mkdirs();
    // Puts city.mp4's bytes under the name Movies/beach.mp4, so two hidden files clash on one name
    // but can still be told apart by size.
    Files.copy(new File(AppStart.samples(), "Camera/city.mp4").toPath(), ext("Movies/beach.mp4").toPath());
    MainActivity a = launchUnlocked("old.mp4");
    page(a, 0);
    // The long press selects the first matching beach row and the tap adds city.mp4. Both are then
    // hidden with the toolbar action.
    row(a, "videoLayout", "videoName", "beach.mp4").performLongClick();
    run(a);
    row(a, "videoLayout", "videoName", "city.mp4").performClick();
    run(a);
    view(a, "hideSelectedVideo").performClick();
    ok(a);
    // trailer.mp4 and the remaining beach.mp4 are hidden one at a time through each row's menu.
    row(a, "videoLayout", "videoName", "trailer.mp4").findViewById(id("videolistmoreOption")).performClick();
    run(a);
    menu(a, "hideLayout");
    row(a, "videoLayout", "videoName", "beach.mp4").findViewById(id("videolistmoreOption")).performClick();
    run(a);
    menu(a, "hideLayout");
    // The clash is settled by a 1_ prefix. The sorted sizes prove that both sample contents
    // survived.
    for (String f : new String[] {"beach.mp4", "1_beach.mp4", "city.mp4", "trailer.mp4"}) assertTrue(f, ext(".vidplayer/" + f).isFile());
    assertFalse(ext("Camera/beach.mp4").exists() || ext("Camera/city.mp4").exists() || ext("Movies/trailer.mp4").exists());
    assertFalse(ext("Movies/beach.mp4").exists());
    assertEquals(0, AppStart.mediaRows(ext("Camera/beach.mp4")) + AppStart.mediaRows(ext("Movies/trailer.mp4")));
    long[] sizes = {ext(".vidplayer/beach.mp4").length(), ext(".vidplayer/1_beach.mp4").length()};
    Arrays.sort(sizes);
    assertArrayEquals(new long[] {new File(AppStart.samples(), "Camera/beach.mp4").length(), new File(AppStart.samples(), "Camera/city.mp4").length()}, sizes);
    // The hidden-paths preference is a JSON map from hidden file name to the folder it came from.
    Map<?, ?> m = new Gson().fromJson(PrefsHelper.getHiddenPaths(a), Map.class);
    assertEquals(sorted(Arrays.asList(ext("Camera").getPath(), ext("Movies").getPath())), sorted(Arrays.asList((String) m.get("beach.mp4"), (String) m.get("1_beach.mp4"))));
    assertEquals(ext("Camera").getPath(), m.get("city.mp4"));
    assertEquals(ext("Movies").getPath(), m.get("trailer.mp4"));
    // The Video and Folder lists empty out at once, but Private still shows only old.mp4 until a
    // page change reloads it.
    assertEquals(Arrays.asList(), shown(a, "videoName"));
    assertEquals(Arrays.asList(), shown(a, "folderName"));
    assertEquals(Arrays.asList("old.mp4"), shown(a, "privatevideoName"));
    page(a, 2);
    assertEquals(Arrays.asList("1_beach.mp4", "beach.mp4", "city.mp4", "old.mp4", "trailer.mp4"), sorted(shown(a, "privatevideoName")));
  }

  // job 9: no pattern -> set-password screen; SecurityQuestion refuses no pattern and an empty answer, then stores all three
  @Test public void setPattern() throws Exception {
    MainActivity a = start();
    assertNotNull(fragment(a, NoSecurityFragment.class));
    assertNull(fragment(a, PrivateFragment.class));
    view(a, "setpassword").performClick();
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(SecurityQuestion.class.getName(), i.getComponent().getClassName());
    SecurityQuestion s = Robolectric.buildActivity(SecurityQuestion.class, i).setup().get();
    View save = view(s, "saveBtn");
    ((TextView) view(s, "answerTxt")).setText("Rex");
    // Saving with an answer but no pattern is refused.
    save.performClick();
    assertEquals("Draw a pattern first", ShadowToast.getTextOfLatestToast());
    draw(view(s, "pattern_lock"), "1235");
    ((TextView) view(s, "answerTxt")).setText("  ");
    save.performClick();
    assertEquals("Enter an answer", ShadowToast.getTextOfLatestToast());
    assertNull(PrefsHelper.getString(s, patternPasswordKey));
    assertNull(PrefsHelper.getString(s, securityAnswerKey));
    assertNull(shadowOf(s).getNextStartedActivity());
    Spinner q = (Spinner) view(s, "questionSpinner");
    q.setSelection(1);
    ((TextView) view(s, "answerTxt")).setText(" Rex ");
    save.performClick();
    assertEquals("1235", PrefsHelper.getString(s, patternPasswordKey));
    assertEquals(q.getItemAtPosition(1).toString(), PrefsHelper.getString(s, securityQuestionKey));
    assertEquals("Rex", PrefsHelper.getString(s, securityAnswerKey));
    assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
  }

  // job 10: wrong pattern keeps the lock; right one opens the hidden list; paging off while drawing
  @Test public void unlock() throws Exception {
    MainActivity a = launchLocked("a.mp4", "b.mp4");
    View lock = view(a, "privatepattern_lock");
    // Paging works before the lock is touched, stops while a finger is down on the lock, and
    // resumes once the gesture ends.
    assertTrue(paging());
    touch(lock, MotionEvent.ACTION_DOWN, '1');
    assertFalse(paging());
    // "1236" differs from the stored pattern only in its last dot. The lock stays up, the title
    // changes and no hidden names are shown.
    draw(lock, "1236");
    run(a);
    assertEquals("Enter Correct Pattern", ((TextView) view(a, "privatetxt_title")).getText().toString());
    assertEquals(View.VISIBLE, view(a, "locklayout").getVisibility());
    assertTrue(paging());
    assertEquals(Arrays.asList(), shown(a, "privatevideoName"));
    draw(lock, "1235");
    run(a);
    assertEquals(View.GONE, view(a, "locklayout").getVisibility());
    assertTrue(paging());
    assertEquals(Arrays.asList("a.mp4", "b.mp4"), sorted(shown(a, "privatevideoName")));
  }

  // job 11: forgot pattern; a wrong answer is refused, the right one in any case leads to SecurityQuestion
  @Test public void forgotPattern() throws Exception {
    PrefsHelper.saveString(ctx(), securityQuestionKey, "Pet?");
    PrefsHelper.saveString(ctx(), securityAnswerKey, "Rex");
    MainActivity a = launchLocked();
    view(a, "btn_forgotpassword").performClick();
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(ForgotPassword.class.getName(), i.getComponent().getClassName());
    ForgotPassword f = Robolectric.buildActivity(ForgotPassword.class, i).setup().get();
    assertEquals("Pet?", ((TextView) view(f, "questionTxt")).getText().toString());
    ((TextView) view(f, "answerTxt")).setText("Max");
    view(f, "submitBtn").performClick();
    assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(f).getNextStartedActivity());
    ((TextView) view(f, "answerTxt")).setText(" rEX ");
    view(f, "submitBtn").performClick();
    assertEquals(SecurityQuestion.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
  }

  // job 12: unhide to the stored folder (toolbar) and to DCIM when none is stored (row menu; y.mp4 has no readable
  // duration, and is listed and unhidden all the same); back on the Video tab, a video hidden from it and unhidden once,
  // also in its folder
  @Test public void unhide() throws Exception {
    // x.mp4 has a stored origin folder, Old. y.mp4 is a three-byte file with no stored origin and
    // no readable duration.
    PrefsHelper.saveHiddenPaths(ctx(), new Gson().toJson(java.util.Collections.singletonMap("x.mp4", ext("Old").getPath())));
    ext(".vidplayer").mkdirs();
    Files.write(ext(".vidplayer/y.mp4").toPath(), new byte[] {1, 2, 3});
    MainActivity a = launchUnlocked("x.mp4");
    page(a, 0);
    // beach.mp4 is hidden from the Video tab first, so that unhiding it later proves it goes back
    // to Camera.
    row(a, "videoLayout", "videoName", "beach.mp4").findViewById(id("videolistmoreOption")).performClick();
    run(a);
    menu(a, "hideLayout");
    page(a, 2);
    // x.mp4 and beach.mp4 are selected and unhidden together. Each returns to its stored folder,
    // leaving only y.mp4.
    row(a, "privatevideoLayout", "privatevideoName", "x.mp4").performLongClick();
    run(a);
    row(a, "privatevideoLayout", "privatevideoName", "beach.mp4").performClick();
    run(a);
    view(a, "unhideSelectedVideo").performClick();
    ok(a);
    assertTrue(ext("Old/x.mp4").isFile());
    assertTrue(ext("Camera/beach.mp4").isFile());
    assertFalse(ext(".vidplayer/x.mp4").exists());
    assertEquals(Arrays.asList("y.mp4"), shown(a, "privatevideoName"));
    row(a, "privatevideoLayout", "privatevideoName", "y.mp4").findViewById(id("privatevideolistmoreOption")).performClick();
    run(a);
    // y.mp4 has no stored folder and is unhidden into DCIM.
    menu(a, "privateunhideLayout");
    assertTrue(ext("DCIM/y.mp4").isFile());
    assertFalse(ext(".vidplayer/y.mp4").exists());
    assertEquals(Arrays.asList(), shown(a, "privatevideoName"));
    // All unhidden files reappear on the Video tab, and the Folder tab's Camera entry lists
    // beach.mp4 again.
    assertEquals(Arrays.asList("beach.mp4", "city.mp4", "trailer.mp4", "x.mp4", "y.mp4"), sorted(shown(a, "videoName")));
    page(a, 1);
    row(a, "folderLayout", "folderName", "Camera").performClick();
    run(a);
    assertEquals(Arrays.asList("beach.mp4", "city.mp4"), sorted(shown(a, "foldervideoName")));
  }

  // Search filters the private list; back with a selection clears it and its marks; a tap plays the row;
  // two reloads at once leave no loading dialog up; a long press on a selected row keeps it selected once
  @Test public void privateList() throws Exception {
    MainActivity a = launchUnlocked("apple.mp4", "berry.mp4");
    // Two refreshes are queued before the looper runs. Afterwards no progress dialog may be left
    // showing.
    PrivateFragment.refreshHandler.sendEmptyMessage(0);
    PrivateFragment.refreshHandler.sendEmptyMessage(0);
    run(a);
    for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof android.app.ProgressDialog && d.isShowing());
    view(a, "searchDialog").performClick();
    ((TextView) view(a, "searchTxt")).setText("BER");
    run(a);
    assertEquals(Arrays.asList("berry.mp4"), shown(a, "privatevideoName"));
    view(a, "mainback").performClick();
    run(a);
    assertEquals(2, shown(a, "privatevideoName").size());
    // Long-pressing the same row twice keeps one selection and leaves its mark visible.
    AppStart.longPress(row(a, "privatevideoLayout", "privatevideoName", "apple.mp4"));
    run(a);
    AppStart.longPress(row(a, "privatevideoLayout", "privatevideoName", "apple.mp4"));
    run(a);
    assertEquals(1, MyApplication.selectedVideos.size());
    assertEquals(View.VISIBLE, row(a, "privatevideoLayout", "privatevideoName", "apple.mp4").findViewById(id("privateselectLayout")).getVisibility());
    // A back key sent to the fragment's view clears the selection, every row mark and the unhide
    // action.
    fragment(a, PrivateFragment.class).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    run(a);
    assertEquals(0, MyApplication.selectedVideos.size());
    for (View v : all(a.getWindow().getDecorView(), id("privateselectLayout"), new ArrayList<>())) assertEquals(View.GONE, v.getVisibility());
    assertEquals(View.GONE, view(a, "unhideSelectedVideo").getVisibility());
    row(a, "privatevideoLayout", "privatevideoName", "berry.mp4").performClick();
    run(a);
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
    // The intent's position indexes the shared playlist, which must point at the hidden file in
    // .vidplayer.
    assertEquals(ext(".vidplayer/berry.mp4").getPath(), MyApplication.playlist.get(i.getIntExtra("position", -1)).getPath());
  }
}
