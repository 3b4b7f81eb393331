/*
 * Robolectric tests of the Video tab list: listing, playing, searching, sorting, selecting,
 * sharing and the details dialog. Each test fills the shared field a with launch(), and the
 * helpers then read rows out of the RecyclerView by their videoName text. names() covers only rows
 * currently attached to the list. row() fails with the visible names so that a missing row is easy
 * to diagnose. menu() taps a row's more-options button and returns the dialog it opens, which
 * later clicks act on.
 */
package galrito.videolocker.videoplayer;

import static galrito.videolocker.videoplayer.AppStart.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import galrito.videolocker.videoplayer.Utils.Constants;
import galrito.videolocker.videoplayer.Utils.PrefsHelper;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
  MainActivity a;

  private View list() { return a.findViewById(R.id.videorecyclerView); }
  private List<String> names() { return texts(list(), R.id.videoName); }
  private View row(String name) {
    android.view.ViewGroup l = (android.view.ViewGroup) list();
    for (int i = 0; i < l.getChildCount(); i++)
      if (texts(l.getChildAt(i), R.id.videoName).contains(name)) return l.getChildAt(i);
    throw new AssertionError("no row " + name + " in " + names());
  }
  private View rowPart(String name, int id) { return row(name).findViewById(id); }
  private void click(int id) throws Exception { a.findViewById(id).performClick(); idle(); }
  private int vis(int id) { return a.findViewById(id).getVisibility(); }
  private Dialog menu(String name) throws Exception {
    rowPart(name, R.id.videolistmoreOption).performClick(); idle();
    return ShadowDialog.getLatestDialog();
  }
  private String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

  @Test public void listsVideosOrNoVideo() throws Exception {
    // An empty temp directory as the media source brings up the no-video layout. The default
    // samples hide it and list three files.
    a = launch(Files.createTempDirectory("none").toFile()).get();
    assertEquals(View.VISIBLE, vis(R.id.novideolayout));
    a = launch().get();
    assertEquals(View.GONE, vis(R.id.novideolayout));
    assertEquals(new HashSet<>(asList("beach.mp4", "city.mp4", "trailer.mp4")), new HashSet<>(names()));
    // Each row shows its name, its size in kb with two decimals, and its duration as hh:mm:ss.
    assertEquals(asList("beach.mp4", "3.62 kb", "00:00:01"), asList(texts(row("beach.mp4"), R.id.videoName).get(0),
        texts(row("beach.mp4"), R.id.videoSize).get(0), texts(row("beach.mp4"), R.id.videoDuration).get(0)));
    assertEquals(asList("9.26 kb", "00:00:02"), asList(texts(row("city.mp4"), R.id.videoSize).get(0),
        texts(row("city.mp4"), R.id.videoDuration).get(0)));
  }

  // tapping a row plays that row's file
  @Test public void tapPlaysRow() throws Exception {
    a = launch().get();
    // The second listed row must start PlayerActivity with action video_list and position 1.
    // PlayerActivity, built from that intent, starts playing the same file.
    String second = names().get(1);
    row(second).performClick(); idle();
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
    assertEquals("video_list", i.getAction());
    assertEquals(1, i.getIntExtra("position", -1));
    PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, i).setup().get();
    ShadowVideoView v = shadowOf((VideoView) p.findViewById(R.id.videoView));
    assertTrue(v.getVideoPath().endsWith("/" + second));
    assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
  }

  @Test public void searchFilters() throws Exception {
    a = launch().get();
    click(R.id.searchDialog);
    assertEquals(View.VISIBLE, vis(R.id.searchToolbar));
    TextView s = a.findViewById(R.id.searchTxt);
    // The filter is a substring match that ignores case. "i" keeps city.mp4 and trailer.mp4 but
    // not beach.mp4, and an empty query restores all three.
    s.setText("BEA"); idle();
    assertEquals(asList("beach.mp4"), names());
    s.setText(""); idle();
    assertEquals(3, names().size());
    s.setText("i"); idle();
    assertEquals(new HashSet<>(asList("city.mp4", "trailer.mp4")), new HashSet<>(names()));
    click(R.id.mainback);
    assertEquals(View.GONE, vis(R.id.searchToolbar));
    assertEquals(3, names().size());
  }

  // each choice is stored, orders the list and is marked when the dialog reopens; cancel stores nothing
  @Test public void sorts() throws Exception {
    a = launch().get();
    File ext = Environment.getExternalStorageDirectory();
    // Staggers modification times 10,000,000 ms apart: beach oldest, then trailer, then city
    // newest. registerMediaStore then runs again after the changes.
    long t = System.currentTimeMillis() - 100000000;
    new File(ext, "Camera/beach.mp4").setLastModified(t);
    new File(ext, "Movies/trailer.mp4").setLastModified(t + 10000000);
    new File(ext, "Camera/city.mp4").setLastModified(t + 20000000);
    registerMediaStore();
    // Each row holds the option's layout id, its icon id, the stored sort key and the expected
    // order. lastDate puts the newest first, so city comes before trailer and beach.
    Object[][] choices = {
        {R.id.atozSortLayout, R.id.atozSort, "asc", asList("beach.mp4", "city.mp4", "trailer.mp4")},
        {R.id.ztoaSortLayout, R.id.ztoaSort, "desc", asList("trailer.mp4", "city.mp4", "beach.mp4")},
        {R.id.sizeSortLayout, R.id.sizeSort, "size", asList("trailer.mp4", "beach.mp4", "city.mp4")},
        {R.id.dateModifyLayout, R.id.dateModify, "lastDate", asList("city.mp4", "trailer.mp4", "beach.mp4")}};
    for (Object[] c : choices) {
      click(R.id.sortDialog);
      Dialog d = ShadowDialog.getLatestDialog();
      d.findViewById((int) c[0]).performClick();
      // OK stores the choice and reorders the list. Reopening the dialog must show only that
      // option's icon as selected.
      d.findViewById(R.id.ok).performClick(); idle();
      assertEquals(c[2], PrefsHelper.getSortOrder(a, Constants.sortingKey));
      assertEquals(c[3], names());
      click(R.id.sortDialog);
      d = ShadowDialog.getLatestDialog();
      for (int icon : new int[] {R.id.atozSort, R.id.ztoaSort, R.id.sizeSort, R.id.dateModify})
        assertEquals(icon == (int) c[1] ? R.drawable.ic_select_sort : R.drawable.ic_unselect_sort,
            shadowOf(((ImageView) d.findViewById(icon)).getDrawable()).getCreatedFromResId());
      // Picking A-Z and then cancelling must leave both the stored key and the order unchanged.
      d.findViewById(R.id.atozSortLayout).performClick();
      d.findViewById(R.id.cancel).performClick(); idle();
      assertEquals(c[2], PrefsHelper.getSortOrder(a, Constants.sortingKey));
      assertEquals(c[3], names());
    }
  }

  // a long press selects (again: no change) and switches the toolbar; a tap deselects; select-all toggles all rows
  @Test public void selects() throws Exception {
    a = launch().get();
    // The normal toolbar buttons and the selection actions are never visible at the same time.
    int[] normal = {R.id.sortDialog, R.id.searchDialog, R.id.moreOption}, action = {R.id.hideSelectedVideo,
        R.id.deleteSelectedVideo, R.id.selectall};
    longPress(rowPart("city.mp4", R.id.videoLayout));
    assertEquals(View.VISIBLE, rowPart("city.mp4", R.id.selectLayout).getVisibility());
    assertEquals(View.GONE, rowPart("beach.mp4", R.id.selectLayout).getVisibility());
    assertEquals("city.mp4", MyApplication.selectedVideos.get(0).getName());
    for (int id : action) assertEquals(View.VISIBLE, vis(id));
    for (int id : normal) assertEquals(View.GONE, vis(id));
    rowPart("beach.mp4", R.id.videoLayout).performClick(); idle();
    assertEquals(2, MyApplication.selectedVideos.size());
    longPress(rowPart("city.mp4", R.id.videoLayout)); // already selected: held once
    assertEquals(2, MyApplication.selectedVideos.size());
    assertNull(shadowOf(a).getNextStartedActivity());
    // Tapping while selecting toggles a row off. Once the last row is cleared, the normal toolbar
    // returns.
    rowPart("city.mp4", R.id.videoLayout).performClick(); idle();
    assertEquals(View.GONE, rowPart("city.mp4", R.id.selectLayout).getVisibility());
    rowPart("beach.mp4", R.id.videoLayout).performClick(); idle();
    assertTrue(MyApplication.selectedVideos.isEmpty());
    for (int id : action) assertEquals(View.GONE, vis(id));
    for (int id : normal) assertEquals(View.VISIBLE, vis(id));
    rowPart("city.mp4", R.id.videoLayout).performLongClick(); idle();
    // Select-all marks every row, and a second press unmarks them all and restores the normal
    // toolbar.
    click(R.id.selectall);
    assertEquals(3, MyApplication.selectedVideos.size());
    for (String n : names()) assertEquals(View.VISIBLE, rowPart(n, R.id.selectLayout).getVisibility());
    click(R.id.selectall);
    assertTrue(MyApplication.selectedVideos.isEmpty());
    for (String n : names()) assertEquals(View.GONE, rowPart(n, R.id.selectLayout).getVisibility());
    for (int id : normal) assertEquals(View.VISIBLE, vis(id));
  }

  @Test public void sharesVideo() throws Exception {
    a = launch().get();
    menu("beach.mp4").findViewById(R.id.videolistshareLayout).performClick(); idle();
    Intent c = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, c.getAction());
    Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, s.getAction());
    assertEquals("video/*", s.getType());
    // The video goes out as a content URI from the app's provider authority, and its path ends
    // with the file's storage path.
    Uri u = s.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", u.getScheme());
    assertEquals("galrito.videolocker.videoplayer.provider", u.getAuthority());
    assertTrue(u.getPath().endsWith("/Camera/beach.mp4"));
  }

  @Test public void showsDetails() throws Exception {
    a = launch().get();
    Dialog m = menu("beach.mp4");
    // In a video row's menu, this row opens a separate details dialog.
    m.findViewById(R.id.folderrenameLayout).performClick(); idle();
    Dialog d = ShadowDialog.getLatestDialog();
    assertNotSame(m, d);
    assertTrue(d.isShowing());
    File f = new File(Environment.getExternalStorageDirectory(), "Camera/beach.mp4");
    assertEquals("Name : beach.mp4", text(d, R.id.nameDetail));
    assertEquals("Path : " + f.getAbsolutePath(), text(d, R.id.pathDetail));
    assertEquals("Size : 3.62 kb", text(d, R.id.sizeDetail));
    assertEquals("Duration : 00:00:01", text(d, R.id.durationDetail));
    // The date uses the pattern "MMM dd,yyyy" on the file's last-modified time. Resolution is
    // shown as width*height with no space after the colon.
    assertEquals("Date : " + new SimpleDateFormat("MMM dd,yyyy").format(new Date(f.lastModified())), text(d, R.id.dateDetail));
    assertEquals("Resolution :160*120", text(d, R.id.resolutionDetail));
  }
}
