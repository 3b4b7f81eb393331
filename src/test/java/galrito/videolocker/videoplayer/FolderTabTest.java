/*
 * Robolectric tests of the Folder tab and of deleting videos, run on a fresh MainActivity per
 * test. Each starts from the samples AppStart.launch copies in: Camera holds beach.mp4 and
 * city.mp4, and Movies holds trailer.mp4. Helpers walk the window's view tree by id and row text,
 * click or press what they find, then let AppStart.idle drain the main looper and background
 * tasks. Only then do the tests check texts, visibility, the selection in MyApplication and files
 * on external storage.
 */
package galrito.videolocker.videoplayer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static galrito.videolocker.videoplayer.AppStart.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import galrito.videolocker.videoplayer.fragments.FolderFragment;
import java.io.File;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolderTabTest {
  private MainActivity a;

  @Before public void setUp() throws Exception {
    a = AppStart.launch().get();
  }

  /**
   * Index 1 is the Folder tab here; the Video tab is the one shown after launch.
   */
  private void tab(int i) throws Exception { MainActivity.viewPager.setCurrentItem(i); idle(); }

  private List<String> t(int id) {
    List<String> l = AppStart.texts(a.getWindow().getDecorView(), id);
    // Sorted so the expected lists are alphabetical whatever the row order on screen.
    Collections.sort(l);
    return l;
  }

  private View v(int id) { return a.findViewById(id); }

  private String header() { return ((TextView) v(R.id.headerTxt)).getText().toString(); }

  private boolean shown(int id) { return v(id).getVisibility() == View.VISIBLE; }

  // the row view rowId holding a TextView nameId that reads name
  private View row(View r, int rowId, int nameId, String name) {
    // Depth-first, so the first row in view order whose subtree shows the name is returned.
    if (r.getId() == rowId && AppStart.texts(r, nameId).contains(name)) return r;
    if (r instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) r).getChildCount(); i++) {
        View f = row(((ViewGroup) r).getChildAt(i), rowId, nameId, name);
        if (f != null) return f;
      }
    return null;
  }

  private View row(int rowId, int nameId, String name) {
    View r = row(a.getWindow().getDecorView(), rowId, nameId, name);
    // Fails with the name as the message when no row shows it.
    assertNotNull(name, r);
    return r;
  }

  /**
   * performClick returns false when no listener is set, which fails the test.
   */
  private void click(View x) throws Exception { assertTrue(x.performClick()); idle(); }

  private void open(String folder) throws Exception { click(row(R.id.folderLayout, R.id.folderName, folder)); }

  private boolean backKey() throws Exception {
    View root = null;
    // The key goes to the FolderFragment's root view, so the return value tells whether the
    // fragment itself consumed back.
    for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof FolderFragment) root = f.getView();
    boolean r = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();
    return r;
  }

  private void assertFolders() {
    // The folder list shows the app name as header, no back arrow, and isFolderOpen false.
    assertEquals(asList("Camera", "Movies"), t(R.id.folderName));
    assertEquals(a.getString(R.string.app_name), header());
    assertFalse(shown(R.id.backArrow));
    assertFalse(MyApplication.isFolderOpen);
  }

  private void assertCamera(String... names) {
    assertEquals(asList(names), t(R.id.foldervideoName));
    assertEquals("Camera", header());
    assertTrue(shown(R.id.backArrow));
  }

  // visibility of the selection mark of the city and beach rows
  private List<Integer> marks() {
    List<Integer> m = new java.util.ArrayList<>();
    for (String n : asList("city.mp4", "beach.mp4"))
      m.add(row(R.id.foldervideoLayout, R.id.foldervideoName, n).findViewById(R.id.folderselectLayout).getVisibility());
    return m;
  }

  private File file(String path) { return new File(Environment.getExternalStorageDirectory(), path); }

  private void confirm(int button) throws Exception {
    // The latest alert dialog is the delete confirmation just opened.
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    idle();
  }

  // job 6: folder rows, open a folder, back by arrow and by the back key
  @Test public void foldersOpenAndGoBack() throws Exception {
    tab(1);
    assertFolders();
    open("Camera");
    assertCamera("beach.mp4", "city.mp4");
    // The folder rows are gone while a folder is open.
    assertTrue(t(R.id.folderName).isEmpty());
    click(v(R.id.backArrow));
    assertFolders();
    open("Movies");
    assertEquals(asList("trailer.mp4"), t(R.id.foldervideoName));
    assertEquals("Movies", header());
    assertTrue(backKey());
    assertFolders();
    // On the folder list the fragment doesn't consume back, so it returns false.
    assertFalse("back on the folder list is left to the activity", backKey());
  }

  // job 4: search inside an open folder filters that folder only; empty text restores
  @Test public void searchInOpenFolder() throws Exception {
    tab(1);
    open("Camera");
    TextView s = (TextView) v(R.id.searchTxt);
    s.setText("cit");
    idle();
    assertCamera("city.mp4");
    // The search narrows only the open folder; the Video tab's rows, still in the view tree, keep
    // all three names.
    assertEquals(asList("beach.mp4", "city.mp4", "trailer.mp4"), t(R.id.videoName));
    s.setText("");
    idle();
    assertCamera("beach.mp4", "city.mp4");
  }

  // job 7: arrow or back key with a selection clears it and keeps the folder open
  @Test public void backClearsSelectionInFolder() throws Exception {
    tab(1);
    open("Camera");
    // Way 0 leaves by the arrow and way 1 by the back key, each starting from a fresh selection of
    // city.mp4.
    for (int way = 0; way < 2; way++) {
      AppStart.longPress(row(R.id.foldervideoLayout, R.id.foldervideoName, "city.mp4"));
      assertEquals(asList(View.VISIBLE, View.GONE), marks());
      assertEquals(1, MyApplication.selectedVideos.size());
      assertEquals("city.mp4", MyApplication.selectedVideos.get(0).getName());
      assertTrue(shown(R.id.deleteSelectedVideo));
      if (way == 0) click(v(R.id.backArrow)); else assertTrue(backKey());
      assertEquals(asList(View.GONE, View.GONE), marks());
      assertTrue(MyApplication.selectedVideos.isEmpty());
      assertFalse(shown(R.id.deleteSelectedVideo));
      assertCamera("beach.mp4", "city.mp4");
    }
  }

  // job 13 a, c: delete from the toolbar (cancel first; the media-store row goes too) and from a row's menu on the Video tab
  @Test public void deleteOnVideoTab() throws Exception {
    View r = row(R.id.videoLayout, R.id.videoName, "city.mp4");
    r.performLongClick();
    idle();
    click(v(R.id.deleteSelectedVideo));
    // Cancelling keeps both the file and the selection.
    confirm(BUTTON_NEGATIVE);
    assertTrue(file("Camera/city.mp4").exists());
    assertEquals(1, MyApplication.selectedVideos.size());
    click(v(R.id.deleteSelectedVideo));
    confirm(BUTTON_POSITIVE);
    assertFalse(file("Camera/city.mp4").exists());
    // The media store no longer has a row for the deleted path.
    assertEquals(0, AppStart.mediaRows(file("Camera/city.mp4")));
    assertEquals(asList("beach.mp4", "trailer.mp4"), t(R.id.videoName));
    assertTrue(MyApplication.selectedVideos.isEmpty());
    assertFalse(shown(R.id.deleteSelectedVideo));
    // Once the selection is cleared, the search dialog shows again in place of the delete button.
    assertTrue(shown(R.id.searchDialog));
    assertEquals("Delete successfully", ShadowToast.getTextOfLatestToast());
    // The second way to delete: the row's more-options dialog, its delete item, then the
    // confirmation.
    click(row(R.id.videoLayout, R.id.videoName, "trailer.mp4").findViewById(R.id.videolistmoreOption));
    click(ShadowDialog.getLatestDialog().findViewById(R.id.videodeleteLayout));
    confirm(BUTTON_POSITIVE);
    assertFalse(file("Movies/trailer.mp4").exists());
    assertEquals(asList("beach.mp4"), t(R.id.videoName));
  }

  // job 13 b: delete from the toolbar inside an open folder reloads the folder and the Video tab
  @Test public void deleteInOpenFolder() throws Exception {
    tab(1);
    open("Camera");
    row(R.id.foldervideoLayout, R.id.foldervideoName, "city.mp4").performLongClick();
    idle();
    click(v(R.id.deleteSelectedVideo));
    confirm(BUTTON_POSITIVE);
    assertFalse(file("Camera/city.mp4").exists());
    assertTrue(file("Camera/beach.mp4").exists());
    // The open folder reloads, and the Video tab's list below reloads as well.
    assertCamera("beach.mp4");
    assertTrue(MyApplication.selectedVideos.isEmpty());
    assertFalse(shown(R.id.deleteSelectedVideo));
    assertEquals(asList("beach.mp4", "trailer.mp4"), t(R.id.videoName));
  }
}
