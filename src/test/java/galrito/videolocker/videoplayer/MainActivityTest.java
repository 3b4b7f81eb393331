/*
 * Robolectric tests that drive MainActivity through its views and then check the intents it
 * starts, the toasts and dialogs it shows and the state of its tabs. Most tests call start(),
 * which fills the shared field a, and every other helper reads that field, so start() has to come
 * first. menu() opens the more-options dialog, taps one row and returns the next started activity
 * intent. That intent is null when the row launches nothing. offline() clears the active network
 * so the no-network branches can be reached, and it must run after start() because it reads the
 * activity's connectivity service.
 */
package galrito.videolocker.videoplayer;

import static galrito.videolocker.videoplayer.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.util.Arrays;
import org.gs.customlist.module.apimaster.PrivacyPolicyFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Activity under test, shared by all helpers; null until start() or a test assigns it.
   */
  MainActivity a;

  private void start() throws Exception { a = launch().get(); }

  private View v(int id) { return a.findViewById(id); }

  /**
   * idle() after each click lets posted work run before the next lookup. The dialog must be closed
   * once a row is tapped. A null result means the row started no activity, as with the more-apps
   * row or feedback without a mail app.
   */
  private Intent menu(int row) throws Exception {
    v(R.id.moreOption).performClick(); idle();
    ShadowDialog.getLatestDialog().findViewById(row).performClick(); idle();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    return shadowOf(a).getNextStartedActivity();
  }

  /**
   * A null active network is how the shadow connectivity manager reports no connection, which
   * steers the policy and back-press code down their offline paths.
   */
  private void offline() {
    shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
  }

  @Test public void allowedSetsUpTabs() throws Exception {
    start();
    assertEquals(3, ((TabLayout) v(R.id.tabLayout)).getTabCount());
    assertEquals(Arrays.asList("Video", "Folder", "Private"), texts(a, "tabTxt"));
    assertNotNull(v(R.id.setpassword)); // no pattern stored: Private is the set-password screen
  }

  /**
   * Builds the activity directly instead of through launch(), then reports both permissions as -1,
   * the platform's PERMISSION_DENIED. The snackbar must appear and the ViewPager must be left
   * without an adapter, so no tabs are created.
   */
  @Test public void deniedShowsSnackbarAndNoTabs() throws Exception {
    copyVideos(samples()); registerMediaStore();
    a = Robolectric.buildActivity(MainActivity.class).setup().get();
    a.onRequestPermissionsResult(1, new String[] {"r", "w"}, new int[] {-1, -1}); idle();
    TextView s = a.findViewById(android.support.design.R.id.snackbar_text);
    assertTrue(s.getText().toString().startsWith("Permission Denied"));
    assertNull(((ViewPager) v(R.id.viewPager)).getAdapter());
  }

  @Test public void shareApp() throws Exception {
    start();
    Intent c = menu(R.id.shareLayout), s = c.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_CHOOSER, c.getAction());
    assertEquals(Intent.ACTION_SEND, s.getAction());
    assertEquals("image/png", s.getType());
    Uri u = s.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", u.getScheme());
    assertEquals("galrito.videolocker.videoplayer.provider", u.getAuthority());
    // The shared image must be a non-empty PNG written under external storage in .temp, named
    // after the package.
    File png = new File(Environment.getExternalStorageDirectory(), ".temp/" + a.getPackageName() + "Share.png");
    assertTrue(png.length() > 0);
  }

  @Test public void rateAndMoreApps() throws Exception {
    start();
    Intent r = menu(R.id.rateLayout);
    assertEquals(Intent.ACTION_VIEW, r.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=" + a.getPackageName(), r.getDataString());
    // The more-apps row is expected to start no activity in this environment.
    assertNull(menu(R.id.moreLayout));
  }

  @Test public void feedback() throws Exception {
    start();
    // With no mail app installed, the first tap only toasts.
    assertNull(menu(R.id.feedbackLayout));
    assertEquals("mail app not installed", ShadowToast.getTextOfLatestToast());
    // Installs a package with one activity whose filter accepts SENDTO mailto in the default
    // category, so the second tap resolves to a mail composer.
    PackageInfo p = new PackageInfo(); p.packageName = "com.google.android.gm";
    shadowOf(a.getPackageManager()).installPackage(p);
    ComponentName m = new ComponentName(p.packageName, "Compose");
    shadowOf(a.getPackageManager()).addActivityIfNotPresent(m);
    IntentFilter f = new IntentFilter(Intent.ACTION_SENDTO); f.addDataScheme("mailto");
    f.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(a.getPackageManager()).addIntentFilterForActivity(m, f);
    Intent i = menu(R.id.feedbackLayout);
    assertEquals(Intent.ACTION_SENDTO, i.getAction());
    assertEquals("mailto:", i.getDataString());
  }

  @Test public void privacyPolicy() throws Exception {
    start();
    assertEquals(PrivacyPolicyFragment.class.getName(), menu(R.id.policyLayout).getComponent().getClassName());
    // The same row is tried online, where it opens the policy screen, and then offline, where it
    // starts nothing and toasts.
    offline();
    assertNull(menu(R.id.policyLayout));
    assertEquals("No network available", ShadowToast.getTextOfLatestToast());
  }

  /**
   * Back finishes the activity both offline and online.
   */
  @Test public void backOfflineFinishes() throws Exception {
    start(); offline();
    a.onBackPressed();
    assertTrue(a.isFinishing());
  }

  @Test public void backOnlineFinishesThroughExit() throws Exception {
    start();
    a.onBackPressed();
    assertTrue(a.isFinishing());
  }

  /**
   * Reads the text colour of the tabTxt view inside the tab's custom view, the colour that marks
   * the selected tab.
   */
  private int color(int tab) {
    return ((TextView) ((TabLayout) v(R.id.tabLayout)).getTabAt(tab).getCustomView().findViewById(R.id.tabTxt)).getCurrentTextColor();
  }

  /**
   * The selected tab is black and the others are gray. The Folder tab shows sort and hides search,
   * and the Private tab does the reverse. Leaving the Video tab ends a search and clears any
   * selection.
   */
  @Test public void tabs() throws Exception {
    start();
    int black = a.getResources().getColor(R.color.colorBlack), gray = a.getResources().getColor(R.color.colorGray);
    MainActivity.viewPager.setCurrentItem(1); idle();
    assertEquals(black, color(1)); assertEquals(gray, color(0)); assertEquals(gray, color(2));
    assertEquals(View.GONE, v(R.id.searchDialog).getVisibility());
    assertEquals(View.VISIBLE, v(R.id.sortDialog).getVisibility());
    MainActivity.viewPager.setCurrentItem(2); idle();
    assertEquals(View.GONE, v(R.id.sortDialog).getVisibility());
    assertEquals(View.VISIBLE, v(R.id.searchDialog).getVisibility());
    MainActivity.viewPager.setCurrentItem(0); idle();
    assertEquals(black, color(0)); assertEquals(gray, color(2));
    // Opening search and typing "c" sets the shared searching flag, and a long press on a row
    // leaves exactly one video selected.
    v(R.id.searchDialog).performClick();
    ((TextView) v(R.id.searchTxt)).setText("c"); idle();
    assertTrue(MyApplication.isSearching);
    v(R.id.searchDialog).performClick();
    a.findViewById(R.id.videoLayout).performLongClick(); idle();
    assertEquals(1, MyApplication.selectedVideos.size());
    assertEquals(View.VISIBLE, v(R.id.hideSelectedVideo).getVisibility());
    // Switching to Folder must reset both shared states and hide the search toolbar and the hide
    // and delete actions.
    MainActivity.viewPager.setCurrentItem(1); idle();
    assertFalse(MyApplication.isSearching);
    assertEquals(View.GONE, v(R.id.searchToolbar).getVisibility());
    assertTrue(MyApplication.selectedVideos.isEmpty());
    assertEquals(View.GONE, v(R.id.hideSelectedVideo).getVisibility());
    assertEquals(View.GONE, v(R.id.deleteSelectedVideo).getVisibility());
  }
}
