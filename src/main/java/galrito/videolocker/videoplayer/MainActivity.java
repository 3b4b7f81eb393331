/*
 * Runs the main screen of a video app with three tabs (all videos, folders, private videos), and
 * builds its UI only once both storage permissions are granted. Components talk through static
 * Handlers. This activity posts Messages to fragment and adapter handlers for search, sorting,
 * select-all and deletion, and other code posts to titleHandler and selectionHandler to change the
 * header and toolbar. The buttons act on the shared list MyApplication.selectedVideos. Hiding
 * copies each selected file into a dot-named folder and records its former folder in hiddenPaths,
 * saved as JSON through PrefsHelper; unhiding copies it back by that map and updates MediaStore.
 * Ads are initialised in setupUi, then requested, preloaded and checked on timers, and back press
 * goes through an interstitial or exit screen.
 */
package galrito.videolocker.videoplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import galrito.videolocker.videoplayer.Utils.CustomViewPager;
import galrito.videolocker.videoplayer.Utils.Constants;
import galrito.videolocker.videoplayer.Utils.DeleteVideoTask;
import galrito.videolocker.videoplayer.Utils.PrefsHelper;
import galrito.videolocker.videoplayer.adapter.MainPagerAdapter;
import galrito.videolocker.videoplayer.adapter.VideoFolderAdapter;
import galrito.videolocker.videoplayer.adapter.VideoListAdapter;
import galrito.videolocker.videoplayer.adapter.VideoListAdapter2;
import galrito.videolocker.videoplayer.model.VideoItem;
import galrito.videolocker.videoplayer.fragments.FolderFragment;
import galrito.videolocker.videoplayer.fragments.PrivateFragment;
import galrito.videolocker.videoplayer.fragments.VideoListHandlers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

import org.gs.customlist.module.AdManager;
import org.gs.customlist.module.ExitScreen;
import org.gs.customlist.module.FrequencyCap;
import org.gs.customlist.module.apimaster.ModuleApi;
import org.gs.customlist.module.apimaster.PrivacyPolicyFragment;
import org.gs.customlist.module.classess.NetworkChecker;
import org.gs.customlist.module.classess.PrefKeys;
import org.gs.customlist.module.classess.PrefUtils;
import org.gs.customlist.module.listener.InterstitialAdListener;

/**
 * Every view field and both static handlers stay null until setupUi runs, so nothing may post to
 * titleHandler or selectionHandler before storage permission has been granted.
 */
public class MainActivity extends AppCompatActivity  {

    /**
     * Both handlers are created inside setupUi on the main thread, so their callbacks run on the
     * UI thread and may touch views directly. Other classes reach them through these static
     * fields.
     */
    public static Handler titleHandler, selectionHandler;
    /**
     * Static so the nested tasks and other classes can read the current page index; 0 is Video, 1
     * is Folder, 2 is Private, matching tabTitles.
     */
    public static CustomViewPager viewPager;
    TabLayout tabLayout;
    String headerTitle;
    TextView headerText;
    ImageView sortButton, moreOptionButton, searchButton, backArrow, hideButton, unhideButton, deleteButton, selectAllButton;
    RelativeLayout rootView, searchToolbar;
    /**
     * Kept up to date by onTabSelected. TabLayout reports the unselected tab before the selected
     * one, so onTabUnselected still finds the old position here and greys the tab being left.
     */
    int selectedTab = 0;
    /**
     * Indexed by tab position. The loop in setupUi runs up to tabLayout.getTabCount(), so the
     * pager adapter must supply at most three pages or these arrays are overrun.
     */
    int[] tabIcons = {R.drawable.ic_video, R.drawable.ic_folder, R.drawable.ic_lock};
    String[] tabTitles = {"Video", "Folder", "Private"};
    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0] as read access and
     * grantResults[1] as write access.
     */
    String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    EditText searchEditText;
    ImageView backButton;
    /**
     * Static because the static nested tasks serialise hiddenPaths with it in onPostExecute.
     */
    static Gson gson = new Gson();
    // hidden file name -> folder it was hidden from
    static HashMap<String,String> hiddenPaths = new HashMap<>();
    /**
     * The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds a
     * HashMap<String,String> instead of a raw map of unknown value types.
     */
    Type mapType = new TypeToken<HashMap<String,String>>(){}.getType();
    /**
     * True after the select-all button has been used to select everything; it picks whether the
     * next tap selects or clears, and selectionHandler resets it when the selection empties.
     */
    boolean allSelected = false;
    /**
     * Holds the sort key chosen in the open sort dialog: one of "asc", "desc", "size", "date" or
     * "lastDate", or whatever PrefsHelper returned.
     */
    String sortOrder;
    /**
     * Shared by both tasks; holds the destination file of the copy in progress and is overwritten
     * for each video.
     */
    static File currentFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // rootView is looked up before the permission check because the Snackbar in
        // onRequestPermissionsResult needs it even when setupUi has not run yet.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootView = findViewById(R.id.rootView);
        // Without both permissions the layout stays inert until onRequestPermissionsResult calls
        // setupUi; on a denial nothing is built at all.
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
        }  else {
            setupUi();
        }
    }
    /**
     * Must run once, on the main thread, after both storage permissions are granted. It loads
     * hiddenPaths, finds the views, wires the tabs and toolbar buttons, creates the two static
     * handlers and starts the ad timers.
     */
    private void setupUi() {
        AdManager.getInstance().init(MainActivity.this,getString(R.string.google_interstrial),getResources().getString(R.string.facebook_interstrial));
        // Gson returns null for a null input, so hiddenPaths may be null after this; both tasks
        // and onPostExecute check for that before using the map.
        hiddenPaths = gson.fromJson(PrefsHelper.getHiddenPaths(MainActivity.this),mapType);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        headerText = findViewById(R.id.headerTxt);
        sortButton=findViewById(R.id.sortDialog);
        searchButton=findViewById(R.id.searchDialog);
        moreOptionButton=findViewById(R.id.moreOption);
        backArrow = findViewById(R.id.backArrow);
        hideButton = findViewById(R.id.hideSelectedVideo);
        unhideButton = findViewById(R.id.unhideSelectedVideo);
        deleteButton = findViewById(R.id.deleteSelectedVideo);
        selectAllButton = findViewById(R.id.selectall);
        searchToolbar = findViewById(R.id.searchToolbar);
        searchEditText = findViewById(R.id.searchTxt);
        backButton = findViewById(R.id.mainback);

        // Closing search sets the text to null, which TextView stores as empty. Because the text
        // changes, onTextChanged fires and posts an empty query to the current tab, which undoes
        // any filtering.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText(null);
                MyApplication.isSearching = false;
                searchToolbar.setVisibility(View.GONE);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new Message is built on each keystroke because a Message may only be sent
                // once. If the target tab's static handler is still null, the NullPointerException
                // is swallowed and typing simply has no visible effect.
                try {
                    Message message = new Message();
                    // 1000 is the code the receiving tab handlers get for a query, with the text
                    // in obj. For example, typing "cat" on the Folder tab sends what=1000,
                    // obj="cat" to FolderFragment.filterHandler.
                    message.what = 1000;
                    message.obj = s.toString();

                    if (viewPager.getCurrentItem() == 0) {
                        VideoListHandlers.filterHandler.sendMessage(message);
                    } else if (viewPager.getCurrentItem() == 1) {
                        FolderFragment.filterHandler.sendMessage(message);
                    } else if (viewPager.getCurrentItem() == 2) {
                        PrivateFragment.refreshHandler.sendMessage(message);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Fragments post here when a folder opens or closes. While MyApplication.isFolderOpen is
        // true the header shows the folder name from obj and the back arrow appears; otherwise the
        // app name returns.
        titleHandler =new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (MyApplication.isFolderOpen) {
                    try {
                        // If obj is null the exception is ignored and headerTitle keeps the
                        // previous folder name, which onTabSelected also reuses when the Folder
                        // tab comes back.
                        headerTitle = msg.obj.toString();
                    } catch (Exception e) {

                    }
                    backArrow.setVisibility(View.VISIBLE);
                    headerText.setText(headerTitle);
                } else {
                    backArrow.setVisibility(View.GONE);
                    headerText.setText(getResources().getString(R.string.app_name));
                }
                return false;
            }
        });
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), MainActivity.this));
        // With three pages, a limit of 3 keeps every fragment alive while tabs change, so
        // switching pages does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // Replaces each tab's default view with a title and icon layout. Tab 0 starts black
        // because it is the page shown first; the others start grey until selected.
        for (int tab = 0; tab < tabLayout.getTabCount(); tab++) {
            LinearLayout linearLayout =(LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.item_tablayout,null);
            TextView txt_title = linearLayout.findViewById(R.id.tabTxt);
            ImageView img_icon = linearLayout.findViewById(R.id.tabIcon);
            txt_title.setText(tabTitles[tab]);
            img_icon.setImageDrawable(getResources().getDrawable(tabIcons[tab]));
            if (tab == 0) {
                txt_title.setTextColor(getResources().getColor(R.color.colorBlack));
                img_icon.setColorFilter(getResources().getColor(R.color.colorBlack));
            } else {
                txt_title.setTextColor(getResources().getColor(R.color.colorGray));
                img_icon.setColorFilter(getResources().getColor(R.color.colorGray));
            }
            tabLayout.getTabAt(tab).setCustomView(linearLayout);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            public void onPageScrollStateChanged(int state) {

            }
            // Changing page ends any search and drops the selection. When something was selected,
            // selectionHandler is told so the toolbar returns from its selection buttons to the
            // normal ones.
            public void onPageSelected(int position) {
                searchEditText.setText("");
                MyApplication.isSearching = false;
                searchToolbar.setVisibility(View.GONE);
                if (MyApplication.selectedVideos.size() != 0) {
                    MyApplication.selectedVideos.clear();
                    MyApplication.selectionCleared = true;
                    selectionHandler.sendMessage(new Message());
                }

                // Sorting is not offered on the Private tab, and search is not offered on the
                // Folder tab.
                if (position == 2){
                    sortButton.setVisibility(View.GONE);
                } else {
                    sortButton.setVisibility(View.VISIBLE);
                }

                if(position == 1){
                    searchButton.setVisibility(View.GONE);
                } else {
                    searchButton.setVisibility(View.VISIBLE);
                }

            }
        });

        // The custom tab views are recoloured by hand, because TabLayout does not recolour views
        // set with setCustomView.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
               try {
                   selectedTab =  tabLayout.getSelectedTabPosition();

                       try {
                           View tabView = tabLayout.getTabAt(selectedTab).getCustomView();
                           TextView txt_title = tabView.findViewById(R.id.tabTxt);
                           ImageView img_icon = tabView.findViewById(R.id.tabIcon);
                           txt_title.setTextColor(getResources().getColor(R.color.colorBlack));
                           img_icon.setColorFilter(getResources().getColor(R.color.colorBlack));
                       } catch (Exception e) {

                       }

                   // Tabs 0 and 2 always show the app name. Tab 1 restores the folder header only
                   // when a folder is open; otherwise the header is left as it was.
                   if (selectedTab == 0 || selectedTab == 2) {
                       backArrow.setVisibility(View.GONE);
                       headerText.setText(getResources().getString(R.string.app_name));
                   } else {
                       if (MyApplication.isFolderOpen) {
                           backArrow.setVisibility(View.VISIBLE);
                           headerText.setText(headerTitle);
                       }
                   }
               }catch (Exception e){

               }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Uses selectedTab rather than the tab argument; both name the same tab because
                // this runs before onTabSelected changes selectedTab.
                try {
                    View tabView = tabLayout.getTabAt(selectedTab).getCustomView();
                    TextView txt_title = tabView.findViewById(R.id.tabTxt);
                    ImageView img_icon = tabView.findViewById(R.id.tabIcon);
                    txt_title.setTextColor(getResources().getColor(R.color.colorGray));
                    img_icon.setColorFilter(getResources().getColor(R.color.colorGray));
                }catch (Exception e){

                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty Message carries no data; how the folder view leaves the open folder is
                // decided by FolderFragment's handler.
                FolderFragment.selectionHandler.sendMessage(new Message());
            }
        });

        // Posted to after MyApplication.selectedVideos changes. A non-empty selection swaps sort,
        // search and more-options for delete, select-all and either unhide (Private tab) or hide
        // (other tabs). An empty one restores the normal buttons and resets select-all.
        selectionHandler =new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(MyApplication.selectedVideos.size() != 0){
                    sortButton.setVisibility(View.GONE);
                    moreOptionButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    selectAllButton.setVisibility(View.VISIBLE);
                    if(viewPager.getCurrentItem() == 2){
                        unhideButton.setVisibility(View.VISIBLE);
                    } else {
                        hideButton.setVisibility(View.VISIBLE);
                    }
                }else {

                    // Sort stays hidden on the Private tab, matching onPageSelected.
                    if(viewPager.getCurrentItem() == 2){
                        sortButton.setVisibility(View.GONE);
                    } else {
                        sortButton.setVisibility(View.VISIBLE);
                    }
                    hideButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    selectAllButton.setVisibility(View.GONE);
                    unhideButton.setVisibility(View.GONE);
                    moreOptionButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    allSelected = false;
                    selectAllButton.setImageResource(R.drawable.ic_unselectall);
                }                return false;
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        moreOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOptionsDialog();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the search bar and sets the flag; filtering begins when the text
                // changes.
                MyApplication.isSearching = true;
                searchToolbar.setVisibility(View.VISIBLE);
                searchEditText.setFocusable(true);
            }
        });

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MainActivity.this).setTitle("Confirmation").setMessage("Do you want to Hide the video?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // The task gets the shared selection list itself, not a copy. The list
                            // must not change until the task finishes, and its onPostExecute
                            // clears it.
                            HideVideosTask mTask = new HideVideosTask(MyApplication.selectedVideos,MainActivity.this);
                            mTask.execute();
                    }
                }).setNegativeButton("Cancel", null).create().show();
                }
        });

        unhideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MainActivity.this).setTitle("Confirmation").setMessage("Do you want to Unhide the video?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unhide is shown only on the Private tab, so these are videos from the
                        // hidden folder.
                        UnhideVideosTask mTask = new UnhideVideosTask(MyApplication.selectedVideos,MainActivity.this);
                        mTask.execute();
                    }
                }).setNegativeButton("Cancel", null).create().show();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the button does nothing and no dialog opens.
                if (MyApplication.selectedVideos.size() != 0) {
                    new AlertDialog.Builder(MainActivity.this).setTitle("Confirmation").setMessage("Do you want to Delete the video?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // DeleteVideoTask takes plain File objects, so each selected item's
                            // path is turned into one.
                            ArrayList<File> fileList = new ArrayList<>();
                            for (int i = 0; i < MyApplication.selectedVideos.size(); i++) {
                                File file = new File(MyApplication.selectedVideos.get(i).getPath());
                                fileList.add(file);
                            }
                            // The handler that is told afterwards depends on more than the tab.
                            // Tab 2 always reports to PrivateFragment. On the other tabs,
                            // isFolderOpen decides: with a folder open it goes to FolderFragment,
                            // otherwise to VideoListHandlers.
                            if (viewPager.getCurrentItem() == 2) {
                                DeleteVideoTask mTask = new DeleteVideoTask(MainActivity.this, fileList, PrivateFragment.deleteHandler);
                                mTask.execute();
                            } else {
                                if (MyApplication.isFolderOpen) {
                                    DeleteVideoTask mTask = new DeleteVideoTask(MainActivity.this, fileList, FolderFragment.deleteHandler);
                                    mTask.execute();
                                } else {
                                    DeleteVideoTask mTask = new DeleteVideoTask(MainActivity.this, fileList, VideoListHandlers.deleteHandler);
                                    mTask.execute();
                                }
                            }
                        }
                    }).setNegativeButton("Cancel", null).create().show();

                }
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // what=100 asks the current tab's adapter to select everything; an empty Message
                // (what 0) asks it to clear. Tab 0 goes to VideoListAdapter2, tab 1 to
                // VideoFolderAdapter, tab 2 to VideoListAdapter.
                if(!allSelected){
                    selectAllButton.setImageResource(R.drawable.ic_selectall);
                    allSelected = true;
                    Message message = new Message();
                    message.what = 100;
                    if(viewPager.getCurrentItem() == 0){
                        VideoListAdapter2.callbackHandler.sendMessage(message);
                    } else if(viewPager.getCurrentItem() == 1){
                        VideoFolderAdapter.callbackHandler.sendMessage(message);
                    } else{
                        VideoListAdapter.selectionHandler.sendMessage(message);
                    }
                }else {
                    selectAllButton.setImageResource(R.drawable.ic_unselectall);
                    allSelected = false;
                    if(viewPager.getCurrentItem() == 0){
                        VideoListAdapter2.callbackHandler.sendMessage(new Message());
                    } else if(viewPager.getCurrentItem() == 1){
                        VideoFolderAdapter.callbackHandler.sendMessage(new Message());
                    } else{
                        VideoListAdapter.selectionHandler.sendMessage(new Message());
                    }
                }
            }
        });
        try {
            // Both timers are started last so a failure in ad setup cannot stop the screen from
            // being built; any exception is ignored.
            scheduleAdLoads();
            scheduleAdRefresh();
        } catch (Exception e) {

        }
    }
    /**
     * Posts two delayed jobs on a main-thread Handler: an ad request after 1.5 s and an ad preload
     * after 2.5 s, each only when the network is connected.
     */
    private void scheduleAdLoads() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                    if (networkChecker.isConnected()) {
                        FrequencyCap frequencyCap = new FrequencyCap(MainActivity.this);
                        // The request is skipped only when the frequency check fails and the
                        // ONLY_API_CALL preference is true. For example, check() false with
                        // ONLY_API_CALL false still sends the request.
                        if(frequencyCap.check()){
                            ModuleApi moduleAPI = new ModuleApi(MainActivity.this);
                            moduleAPI.request();
                        } else{
                            boolean isOnlyApiCall = PrefUtils.getBoolean(MainActivity.this.getApplicationContext(), PrefKeys.ONLY_API_CALL);
                            if (!isOnlyApiCall) {
                                ModuleApi moduleAPI = new ModuleApi(MainActivity.this);
                                moduleAPI.request();
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, 1500);

        Handler preloadHandler = new Handler();
        preloadHandler.postDelayed(new Runnable() {
            public void run() {
                try {
                    NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                    if (networkChecker.isConnected()) {
                        AdManager.getInstance().preloadAds();
                    }
                } catch (Exception e) {

                }
            }
        }, 2500);
    }

    /**
     * After 4 s passes this app's package name to the ad manager. Any exception is ignored, so a
     * failure there never reaches the user.
     */
    public void scheduleAdRefresh() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.getInstance().checkPackage(getPackageName());
                } catch (Exception e) {

                }
            }
        }, 4000);
    }

    private void showSortDialog() {
        final BottomSheetDialog sortDialog=new BottomSheetDialog(this);

        // The title feature must be requested before setContentView, or the window will not accept
        // it.
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sortDialog.setContentView(R.layout.dialog_sortlist);

        TextView ok = sortDialog.findViewById(R.id.ok);
        TextView cancel = sortDialog.findViewById(R.id.cancel);
        LinearLayout atozSort = sortDialog.findViewById(R.id.atozSortLayout);
        LinearLayout ztoaSort = sortDialog.findViewById(R.id.ztoaSortLayout);
        LinearLayout sizeSort = sortDialog.findViewById(R.id.sizeSortLayout);
        LinearLayout dateSort = sortDialog.findViewById(R.id.dateSortLayout);
        LinearLayout dateModify = sortDialog.findViewById(R.id.dateModifyLayout);

        final ImageView atozIcon = sortDialog.findViewById(R.id.atozSort);
        final ImageView ztoaIcon = sortDialog.findViewById(R.id.ztoaSort);
        final ImageView sizeIcon = sortDialog.findViewById(R.id.sizeSort);
        final ImageView dateIcon = sortDialog.findViewById(R.id.dateSort);
        final ImageView dateModifyIcon = sortDialog.findViewById(R.id.dateModify);

        // The stored key marks its row with the selected icon; an unknown or null value leaves
        // every row as the layout draws it.
        String sortBy = PrefsHelper.getSortOrder(MainActivity.this, Constants.sortingKey);
        sortOrder = sortBy;
        if(sortBy != null){
            if(sortBy.equals("asc")){
                atozIcon.setImageResource(R.drawable.ic_select_sort);
            } else if(sortBy.equals("desc")){
                ztoaIcon.setImageResource(R.drawable.ic_select_sort);
            } else if(sortBy.equals("size")){
                sizeIcon.setImageResource(R.drawable.ic_select_sort);
            } else if(sortBy.equals("date")){
                dateIcon.setImageResource(R.drawable.ic_select_sort);
            } else if(sortBy.equals("lastDate")){
                dateModifyIcon.setImageResource(R.drawable.ic_select_sort);
            }
        }


        // Each row marks its own icon, unmarks the other four and sets sortOrder. Nothing is saved
        // until OK, so Cancel leaves the stored order as it was.
        atozSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atozIcon.setImageResource(R.drawable.ic_select_sort);
                ztoaIcon.setImageResource(R.drawable.ic_unselect_sort);
                sizeIcon.setImageResource(R.drawable.ic_unselect_sort);
                dateIcon.setImageResource(R.drawable.ic_unselect_sort);
                dateModifyIcon.setImageResource(R.drawable.ic_unselect_sort);
                sortOrder = "asc";
            }
        });
        ztoaSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atozIcon.setImageResource(R.drawable.ic_unselect_sort);
                ztoaIcon.setImageResource(R.drawable.ic_select_sort);
                sizeIcon.setImageResource(R.drawable.ic_unselect_sort);
                dateIcon.setImageResource(R.drawable.ic_unselect_sort);
                dateModifyIcon.setImageResource(R.drawable.ic_unselect_sort);

                sortOrder = "desc";
            }
        });
        sizeSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atozIcon.setImageResource(R.drawable.ic_unselect_sort);
                ztoaIcon.setImageResource(R.drawable.ic_unselect_sort);
                sizeIcon.setImageResource(R.drawable.ic_select_sort);
                dateIcon.setImageResource(R.drawable.ic_unselect_sort);
                dateModifyIcon.setImageResource(R.drawable.ic_unselect_sort);

                sortOrder = "size";
            }
        });
        dateSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atozIcon.setImageResource(R.drawable.ic_unselect_sort);
                ztoaIcon.setImageResource(R.drawable.ic_unselect_sort);
                sizeIcon.setImageResource(R.drawable.ic_unselect_sort);
                dateIcon.setImageResource(R.drawable.ic_select_sort);
                dateModifyIcon.setImageResource(R.drawable.ic_unselect_sort);
                sortOrder = "date";

            }
        });
        dateModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atozIcon.setImageResource(R.drawable.ic_unselect_sort);
                ztoaIcon.setImageResource(R.drawable.ic_unselect_sort);
                sizeIcon.setImageResource(R.drawable.ic_unselect_sort);
                dateIcon.setImageResource(R.drawable.ic_unselect_sort);
                dateModifyIcon.setImageResource(R.drawable.ic_select_sort);

                sortOrder = "lastDate";

            }
        });
        // sortOrder is a field. It starts as the stored choice each time the dialog opens, takes the
        // choice made in it, and OK stores it as it is.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new order is saved before the refresh Messages are sent, so the list and
                // folder views can read it when they reload. The Private tab gets no refresh
                // because it has no sort button.
                sortDialog.dismiss();
                PrefsHelper.setString(MainActivity.this,Constants.sortingKey,sortOrder);

                VideoListHandlers.filterHandler.sendMessage(new Message());
                FolderFragment.filterHandler.sendMessage(new Message());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortDialog.dismiss();
            }
        });

        sortDialog.show();
    }

    private void showMoreOptionsDialog() {
        final BottomSheetDialog moreDialog=new BottomSheetDialog(this);

        moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        moreDialog.setContentView(R.layout.dialog_main_moreoption);

        LinearLayout shareApp = moreDialog.findViewById(R.id.shareLayout);
        LinearLayout rateApp = moreDialog.findViewById(R.id.rateLayout);
        LinearLayout moreApp = moreDialog.findViewById(R.id.moreLayout);
        LinearLayout feedbackApp = moreDialog.findViewById(R.id.feedbackLayout);
        LinearLayout privacyPolicy = moreDialog.findViewById(R.id.policyLayout);


        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDialog.dismiss();
                Bitmap icon = BitmapFactory.decodeResource(MainActivity.this.getResources(),
                        R.drawable.ic_video);
                // The icon is written only once; later shares reuse the PNG already in the hidden
                // temp folder under external storage.
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/.temp/" + getPackageName() + "Share.png");
                if (!new File(file.getParent()).exists()) {
                    new File(file.getParent()).mkdirs();
                }
                if (!file.exists()) {
                    try {
                        FileOutputStream fileOut = new FileOutputStream(file);
                        icon.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                        fileOut.flush();
                        fileOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Needs a FileProvider declared with authority "<package>.provider" whose paths
                // include this folder; otherwise getUriForFile throws IllegalArgumentException.
                Uri imgUri = FileProvider.getUriForFile(MainActivity.this, MainActivity.this.getPackageName() + ".provider", file);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // NEW_TASK is set on the inner intent, and the chooser built from it is what gets
                // started.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);

                // The text carries a link to this app's store listing, built from its package
                // name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey please check this application \n" + "https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName());
                shareIntent.setType("image/png");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        moreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; no action is attached to this row.
                moreDialog.dismiss();
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    // PrivacyPolicyFragment is started with an explicit Intent, so despite its
                    // name it must be an Activity declared in the manifest.
                    startActivity(new Intent(MainActivity.this, PrivacyPolicyFragment.class));
                } else{
                    Toast.makeText(MainActivity.this, "No network available", Toast.LENGTH_SHORT).show();
                }
                moreDialog.dismiss();
            }
        });

        feedbackApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mail feedback is offered only when that one package is installed. Even then,
                // ACTION_SENDTO with a mailto: URI lets any mail app take the intent.
                boolean isAppInstalled = isPackageInstalled("com.google.android.gm");
                if (isAppInstalled) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    String[] emails = new String[]{"feedback@app.example"};
                    intent.putExtra(Intent.EXTRA_EMAIL, emails);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // The resolveActivity check stops startActivity from throwing
                    // ActivityNotFoundException when no app handles mailto:.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "mail app not installed", Toast.LENGTH_LONG).show();
                }
                moreDialog.dismiss();
            }
        });

        moreDialog.show();
    }

    private boolean isPackageInstalled(String packagename) {
        PackageManager packageManager = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot see, which
            // becomes false.
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean hasStoragePermissions() {
        int perm1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int perm2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions must be granted; either one alone leaves the UI unbuilt.
        return perm1 == PackageManager.PERMISSION_GRANTED && perm2 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermissions() {
        // Request code 1 is the value onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(this, storagePermissions,1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults (request interrupted) is ignored, so the screen stays unbuilt
        // until the activity is created again. For example, [GRANTED, DENIED] makes writeExternal
        // false and takes the denied branch.
        if (requestCode == 1 && grantResults.length > 0) {
            boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writeExternal = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (readAccepted && writeExternal) {
                Snackbar.make(rootView, "Permission Granted, Now you can access data and camera.", Snackbar.LENGTH_SHORT).show();
                //proceed
                setupUi();
            } else {
                Snackbar.make(rootView, "Permission Denied, You cannot access data and camera.", Snackbar.LENGTH_SHORT).show();
                //not proceed
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The explanation dialog appears only when the system says a rationale is due
                    // for both permissions. After a denial with "don't ask again",
                    // shouldShowRequestPermissionRationale is false, so nothing more happens.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showMessageDialog("You need to allow access to all the permissions", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // A new request made here returns to this same method with
                                    // code 1, so granting then still reaches setupUi.
                                    requestPermissions(storagePermissions, 1);
                                }
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * super.onBackPressed is never called. Offline the activity finishes at once; online the exit
     * flow in showExitAd decides when finish happens.
     */
    @Override
    public void onBackPressed() {
        NetworkChecker networkChecker = new NetworkChecker(MainActivity.this);
        if (networkChecker.isConnected()) {
            showExitAd();
        } else {
            finish();
        }
    }

    public void showExitAd() {
        try {
            // AD_LOADED decides between the interstitial and the exit screen. The flag is cleared
            // once an ad is shown, so the next back press takes the exit-screen path unless
            // something sets it again.
            boolean isLoad = PrefUtils.getBoolean(this, PrefKeys.AD_LOADED);
            if (isLoad) {
                InterstitialAdListener interstitialAdlistener = new InterstitialAdListener() {
                    @Override
                    public void onAdShown() {
                        PrefUtils.putBoolean(MainActivity.this, PrefKeys.AD_LOADED, false);
                    }

                    @Override
                    public void onAdClosed() {
                        // The activity closes only after the user dismisses the ad, not when it
                        // appears.
                        finish();
                    }

                    @Override
                    public void onAdFailed() {
                       ExitScreen.show(MainActivity.this,1);
                    }
                };
                AdManager.getInstance().setListener(interstitialAdlistener);
                AdManager.getInstance().showInterstitial();
            } else {
                // With no loaded ad, the exit screen is shown instead of finishing here.
                ExitScreen.show(this,1);
            }
        } catch (Exception e){

        }
    }

    /**
     * Moves the selected private videos back to the folders recorded in the static hiddenPaths,
     * one by one on a background thread. It also updates MediaStore and, when done, saves the map
     * and refreshes every tab.
     */
    public static class UnhideVideosTask extends AsyncTask<Void, Integer, Void> {
        ProgressDialog progressDialog;
        ArrayList<VideoItem> videos = new ArrayList<>();
        Activity activity;

        public UnhideVideosTask(ArrayList<VideoItem> videos, Activity activity) {
            // The caller's list replaces the empty list from the field initializer, so this task
            // and MyApplication share one list object.
            this.videos = videos;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, which is why the dialog is created and shown
            // here. It cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Unhidding...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
                // values[0] is the zero-based index of the video just finished; after the first
                // video the message reads "Unhiding Videos 0".
                progressDialog.setMessage("Unhiding Videos " + values[0]);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FileChannel source = null;
            FileChannel destination = null;

            for (int i = 0; i < videos.size(); i++) {
                File file;
                // The original folder is looked up by bare file name. A video with no entry goes
                // to the DCIM folder under the external storage root.
                if (hiddenPaths != null && hiddenPaths.containsKey(videos.get(i).getName())) {
                    // For example, an entry "clip.mp4" -> "/sdcard/Movies" sends the file to
                    // /sdcard/Movies/clip.mp4. A copy hidden as "1_clip.mp4" comes back under that
                    // numbered name, since the name is used unchanged.
                    file = new File(hiddenPaths.get(videos.get(i).getName()));
                } else {
                    File sdCard = Environment.getExternalStorageDirectory();
                    file = new File(sdCard + "/" + "DCIM" + "/");
                }

                if (!file.exists()) {
                    // Recreates the original folder if it was removed while the video was hidden.
                    file.mkdirs();
                }

                // FileOutputStream truncates any file of this name already in the target folder,
                // so an existing file there is replaced by the video.
                currentFile = new File(file, videos.get(i).getName());
                Log.e("", "doInBackground: " + videos.get(i).getName());
                try {
                    source = new FileInputStream(videos.get(i).getPath()).getChannel();
                    destination = new FileOutputStream(currentFile).getChannel();
                    // Copies into the destination channel from position 0 for the full size of the
                    // source.
                    destination.transferFrom(source, 0, source.size());

                    File videoFile = new File(videos.get(i).getPath());

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    String time = null;
                    try {
                        //use one of overloaded setDataSource() functions to set your data source
                        retriever.setDataSource(activity, Uri.fromFile(videoFile));
                        time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } catch (RuntimeException e) {
                        // an unreadable video is unhidden without a duration
                    } finally {
                        retriever.release();
                    }

                    // METADATA_KEY_DURATION is a decimal string of milliseconds; when no duration
                    // was read, null is stored in the DURATION column.
                    Long timeInMillisec = time == null ? null : Long.valueOf(time);
                    videoFile.delete();

                    // The row of the private copy is found by its absolute path in the DATA column
                    // and removed, so MediaStore does not keep an entry for a deleted file.
                    activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{videoFile.getAbsolutePath()});
                    ContentValues values = new ContentValues();

                    values.put(MediaStore.Video.Media.DATA, currentFile.getPath());
                    // lastModified of the fresh copy is the time the copy was written, so
                    // DATE_TAKEN becomes the unhide time, in milliseconds.
                    values.put(MediaStore.Video.Media.DATE_TAKEN, currentFile.lastModified());
                    values.put(MediaStore.Video.Media.DURATION, timeInMillisec);


                    activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From Android N a content URI from the app's FileProvider is used, which
                        // needs a provider with exactly this authority in the manifest.
                        uri = FileProvider.getUriForFile(activity, "galrito.videolocker.videoplayer.provider", currentFile);
                    } else {
                        uri = Uri.fromFile(currentFile);
                    }
                    activity.getContentResolver().notifyChange(uri, null);
                    if (hiddenPaths != null) {
                        // The entry is removed only after the copy succeeded. The map is written to
                        // prefs in onPostExecute.
                        hiddenPaths.remove(videos.get(i).getName());
                    }

                    // Published only after a video went through without an IOException, so a
                    // failed video sends no progress.
                    publishProgress(i);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (source != null) {
                        try {
                            source.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (destination != null) {
                        try {
                            destination.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Written even when the map is now empty, so unhiding the last hidden video stores an
            // empty JSON object. HideVideosTask, by contrast, saves only a non-empty map.
            PrefsHelper.saveHiddenPaths(activity, gson.toJson(hiddenPaths));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // Asks the media scanner to scan the storage root so galleries pick up the
                // restored files.
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            Toast.makeText(activity, "UnHide videos successfully.", Toast.LENGTH_SHORT).show();


            MyApplication.selectedVideos.clear();
            MyApplication.selectionCleared = true;
            // All three tabs are refreshed because restored videos leave the Private tab and
            // reappear in the video and folder views.
            PrivateFragment.refreshHandler.sendMessage(new Message());
            VideoListHandlers.filterHandler.sendMessage(new Message());
            FolderFragment.filterHandler.sendMessage(new Message());

            MyApplication.selectedVideos.clear();
            // Tells the toolbar that the selection is now empty, so the hide, unhide, delete and
            // select-all buttons give way to the normal ones.
            MainActivity.selectionHandler.sendMessage(new Message());

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Copies each selected video into a dot-named folder, deletes the original and its MediaStore
     * row, and records the original folder in hiddenPaths under the hidden copy's name.
     */
    @SuppressLint("StaticFieldLeak")
    public static class HideVideosTask extends AsyncTask<Void, Integer, Void> {

        ArrayList<VideoItem> videos = new ArrayList<>();
        Activity activity;
        ProgressDialog progressDialog;
        /**
         * The progress dialog is created and shown in the constructor, so the task must be
         * constructed on the UI thread; execute() follows right away in the hide button's handler.
         */
        public HideVideosTask(ArrayList<VideoItem> videos, Activity activity) {
            this.videos = videos;
            this.activity = activity;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Hidding...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FileChannel source = null;
            FileChannel destination = null;

            // The hidden folder sits at the root of external storage; its name begins with a dot,
            // which marks it hidden on Unix-like file systems.
            File sdCard = new File(Environment.getExternalStorageDirectory() + "/.vidplayer");
            if (!sdCard.exists()) {
                sdCard.mkdirs();
            }

            for (int i = 0; i < videos.size(); i++) {
                // A name already taken in the hidden folder gets a number in front, so no hidden
                // video is overwritten.
                currentFile = new File(sdCard, videos.get(i).getName());
                // For example, with clip.mp4 and 1_clip.mp4 already present, n=1 is taken, so the
                // loop ends at n=2 and the copy becomes 2_clip.mp4.
                for (int n = 1; currentFile.exists(); n++) {
                    currentFile = new File(sdCard, n + "_" + videos.get(i).getName());
                }
                try {
                    // Published before the copy with i+1, so the count is 1-based: the first video
                    // shows "Hiding Videos.. 1".
                    publishProgress(i + 1);

                    source = new FileInputStream(videos.get(i).getPath()).getChannel();
                    destination = new FileOutputStream(currentFile).getChannel();
                    destination.transferFrom(source, 0, source.size());
                    File videoFile = new File(videos.get(i).getPath());
                    // The original is deleted only after transferFrom has returned; if opening or
                    // copying throws, the original stays and no map entry is made.
                    videoFile.delete();

                    Uri videoUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The URI is built for the original path, which no longer exists, so
                        // observers of that path are told about the change.
                        videoUri = FileProvider.getUriForFile(activity,
                                "galrito.videolocker.videoplayer.provider", videoFile);
                    } else {
                        videoUri = Uri.fromFile(videoFile);
                    }

                    activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{videoFile.getAbsolutePath()});

                    activity.getContentResolver().notifyChange(videoUri, null);

                    // prevPath is the folder the video came from; UnhideVideosTask sends the file
                    // back there.
                    String prevPath = new File(videos.get(i).getPath()).getParent();
                    Log.e("TAG", "doInBackground: " + prevPath);


                    // Keys are the hidden copies' file names. hiddenPaths is null when nothing was
                    // loaded, so a fresh map is made.
                    if(hiddenPaths != null){
                        hiddenPaths.put(currentFile.getName(),prevPath);
                    } else {
                           hiddenPaths = new HashMap<>();
                           hiddenPaths.put(currentFile.getName(),prevPath);
                    }


                } catch (IOException e) {
                    Log.e("TAG", "IOException: "+e.getMessage() );
                    e.printStackTrace();
                } finally {
                    if (source != null) {
                        try {
                            source.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (destination != null) {
                        try {
                            destination.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
                progressDialog.setMessage("Hiding Videos.. " + values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The map is saved only when it holds entries; a failed run with no entries leaves the
            // stored JSON untouched.
            if(hiddenPaths != null && hiddenPaths.size() > 0){
                PrefsHelper.saveHiddenPaths(activity,gson.toJson(hiddenPaths));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            Toast.makeText(activity, "Hide videos successfully.", Toast.LENGTH_SHORT).show();

            // The selection is the same list this task copied from, so it is normally non-empty
            // here. Only the video and folder tabs are refreshed; the Private tab is not messaged
            // here.
            if(MyApplication.selectedVideos.size() != 0){
                VideoListHandlers.filterHandler.sendMessage(new Message());
                FolderFragment.filterHandler.sendMessage(new Message());

                MyApplication.selectedVideos.clear();
                MyApplication.selectionCleared = true;
                MainActivity.selectionHandler.sendMessage(new Message());
            }
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
            }
        }
    }
}
