/*
 * Shows the video files kept in a hidden folder on external storage, behind a pattern lock. The
 * drawn pattern is compared with the one saved through PrefsHelper. On a match, the lock layout is
 * hidden and LoadVideosTask lists the folder's files off the main thread, then shows them through
 * VideoListAdapter. Static deleteHandler and refreshHandler let other screens trigger a reload or
 * a filter. Paging of MainActivity's ViewPager is turned off while a pattern is drawn, and each
 * path of onPatternDetected turns it back on.
 */
package galrito.videolocker.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galrito.videolocker.videoplayer.MainActivity;
import galrito.videolocker.videoplayer.MyApplication;
import galrito.videolocker.videoplayer.R;
import galrito.videolocker.videoplayer.Security.ForgotPassword;
import galrito.videolocker.videoplayer.Utils.MaterialLockView;
import galrito.videolocker.videoplayer.Utils.Constants;
import galrito.videolocker.videoplayer.Utils.PrefsHelper;
import galrito.videolocker.videoplayer.adapter.VideoListAdapter;
import galrito.videolocker.videoplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PrivateFragment extends Fragment {

    View rootView;
    RelativeLayout contentLayout;
    private LinearLayout emptyLayout;
    ImageView appIcon;
    RecyclerView recyclerView;
    VideoListAdapter videoAdapter;
    PercentRelativeLayout lockLayout;
    private MaterialLockView patternLock;
    TextView titleText, appNameText;
    Button forgotPasswordButton;
    public static Handler deleteHandler;
    public static Handler refreshHandler;
    /**
     * Only the direct entries of this folder are listed. The path is built once, when the fragment
     * object is created.
     */
    private String hiddenFolderPath = Environment.getExternalStorageDirectory() + "/.vidplayer/";
    /**
     * Set only after a correct pattern, so setUserVisibleHint never loads videos before the screen
     * is unlocked.
     */
    boolean needsReload;
    Activity activity;


    public PrivateFragment() {
    }

    public PrivateFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_private, container, false);

        // After a delete, the shared selection is cleared, MainActivity is told, and the folder is
        // listed again by a new task.
        deleteHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                MyApplication.selectedVideos.clear();
                MainActivity.selectionHandler.sendMessage(new Message());
                Toast.makeText(activity, "Delete Successfully.", Toast.LENGTH_SHORT).show();
                new LoadVideosTask().execute(new String[0]);
                return false;
            }
        });

        // With what 1000, obj is filter text for the adapter, which is ignored while no list has
        // been loaded. Any other message clears the selection and lists the folder again.
        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1000) {
                    if (videoAdapter != null)
                        videoAdapter.filter(message.obj.toString());
                } else {
                    MyApplication.selectedVideos.clear();
                    MainActivity.selectionHandler.sendMessage(new Message());
                    new LoadVideosTask().execute(new String[0]);
                }
                return false;
            }
        });
        initViews();
        loadBannerAd(rootView);
        setupKeyListener();
        return rootView;
    }

    public void loadBannerAd(View rootView) {
        try {
            org.gs.customlist.module.classess.InternetConnection internetConnection = new org.gs.customlist.module.classess.InternetConnection(getContext());
            if (internetConnection.isAvailable()) {

                // A missing connection or any exception leaves the layout without a banner.
                RelativeLayout head = rootView.findViewById(R.id.privateadsLayout1);
                org.gs.customlist.module.AdManager.getInstance().loadBanner(getResources().getString(R.string.google_banner),
                        getResources().getString(R.string.facebook_native_banner),
                        head);
            }
        } catch (Exception e) {
        }
    }

    private void setupKeyListener() {
        // The root must be focusable and hold focus to receive key events.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // No key code or action is checked. While any video is selected, every key event
                // is consumed, after posting to VideoListAdapter.selectionHandler when it exists.
                // With no selection, events pass on.
                if (MyApplication.selectedVideos.size() != 0) {
                    if (VideoListAdapter.selectionHandler != null)
                        VideoListAdapter.selectionHandler.sendMessage(new Message());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The folder is reloaded when this page becomes visible after a selection was cleared, but
        // only once unlocked. Resetting selectionCleared limits this to one reload per clearance.
        if (isVisibleToUser && MyApplication.selectionCleared) {
            if (needsReload) {
                MyApplication.selectionCleared = false;
                new LoadVideosTask().execute(new String[0]);
            }
        }
    }

    public void initViews() {
        emptyLayout = rootView.findViewById(R.id.privatenovideolayout);
        appIcon = rootView.findViewById(R.id.privateappicon);
        recyclerView = rootView.findViewById(R.id.privaterecyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        lockLayout = rootView.findViewById(R.id.locklayout);
        appIcon.setImageResource(R.drawable.ic_video);
        contentLayout = rootView.findViewById(R.id.rootview1);
        titleText = rootView.findViewById(R.id.privatetxt_title);
        appNameText = rootView.findViewById(R.id.txt_appname);
        patternLock = rootView.findViewById(R.id.privatepattern_lock);
        forgotPasswordButton = rootView.findViewById(R.id.btn_forgotpassword);

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK is set on the ForgotPassword intent.
                Intent i = new Intent(activity, ForgotPassword.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        patternLock.setOnPatternListener(new MaterialLockView.OnPatternListener() {
                                             @Override
                                             public void onPatternStart() {
                                                 super.onPatternStart();
                                                 // Paging stays off while a pattern is drawn, so a
                                                 // drag cannot change the page.
                                                 MainActivity.viewPager.setPagingEnabled(false);
                                                 titleText.setText("Pattern Recognizing..");
                                             }

                                             @Override
                                             public void onPatternDetected(List<MaterialLockView.Cell> pattern, String simplePattern) {
                                                 try {
                                                     // The saved pattern is compared case-insensitively
                                                     // with simplePattern, the text form the lock view
                                                     // reports.
                                                     String savedPatternString = PrefsHelper.getString(activity, Constants.patternPasswordKey);
                                                     Log.e("Constraints", "onPatternDetected");

                                                     if (savedPatternString != null) {
                                                         if (!savedPatternString.equalsIgnoreCase(simplePattern)) {
                                                             titleText.setText("Enter Correct Pattern");
                                                             // A wrong pattern shows the Wrong mode, clears the
                                                             // drawing and restores paging; the lock stays shown.
                                                             patternLock.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                                                             patternLock.clearPattern();
                                                             MainActivity.viewPager.setPagingEnabled(true);
                                                         } else {
                                                             patternLock.setDisplayMode(MaterialLockView.DisplayMode.Correct);

                                                             Handler handler = new Handler();
                                                             // The lock layout is hidden 200 ms after the Correct
                                                             // mode is set, so that mode stays visible meanwhile.
                                                             handler.postDelayed(new Runnable() {
                                                                 @Override
                                                                 public void run() {
                                                                     MainActivity.viewPager.setPagingEnabled(true);
                                                                     lockLayout.setVisibility(View.GONE);
                                                                     recyclerView.setVisibility(View.VISIBLE);
                                                                     needsReload = true;
                                                                     new LoadVideosTask().execute(new String[0]);
                                                                 }
                                                             }, 200);
                                                         }
                                                     } else {
                                                         // With no saved pattern, nothing unlocks; the user
                                                         // is only asked to set one.
                                                         patternLock.clearPattern();
                                                         MainActivity.viewPager.setPagingEnabled(true);
                                                         Toast.makeText(activity, "Please Set Pattern First!", Toast.LENGTH_SHORT).show();
                                                     }
                                                 } catch (Exception e) {
                                                     // On any exception the drawing is cleared and paging
                                                     // restored, and the lock layout stays visible.
                                                     patternLock.clearPattern();
                                                     MainActivity.viewPager.setPagingEnabled(true);
                                                 }
                                                 super.onPatternDetected(pattern, simplePattern);
                                             }

                                         }
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (activity == null) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.isActionPending = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    /**
     * Each load uses a new instance, because an AsyncTask can be executed only once.
     * doInBackground returns null, so showResults works from the videoList field filled on the
     * background thread.
     */
    private class LoadVideosTask extends AsyncTask {
        // each load shows and dismisses its own dialog and fills its own list
        ProgressDialog progressDialog;
        ArrayList<VideoItem> videoList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading...");
            // The dialog cannot be cancelled, and it is shown only while the host activity is not
            // finishing.
            progressDialog.setCancelable(false);

            if (!activity.isFinishing()) {
                if (progressDialog != null)
                    progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The parameter array is cast to String[]; callers pass an empty one, and loadVideos
            // does not use it.
            return loadVideos((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResults((String) o);
        }

        // lists the videos kept in the hidden folder
        protected String loadVideos(String... strings) {
            // Each run starts from a new list. If listFiles returns null, for example when the
            // folder is missing, the exception is caught and the list stays empty.
            videoList = new ArrayList<>();
            try {
                File f = new File(hiddenFolderPath);
                File[] files = f.listFiles();
                if (files.length > 0) {
                    for (File file : files) {
                        if (file.exists()) {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            long timeInmillisec = 0;
                            try {
                                retriever.setDataSource(activity, Uri.fromFile(file));
                                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // The duration is the metadata value in milliseconds. Any failure
                                // leaves 0, and the file is still listed.
                                timeInmillisec = Long.parseLong(time);
                            } catch (Exception e) {
                                // a video whose duration can't be read is listed with 0
                            } finally {
                                retriever.release();
                            }

                            // The item has no id or folder. It is given type 1, like the items of
                            // the media-store folder view.
                            VideoItem videoItem = new VideoItem();
                            videoItem.setTitle(file.getName());
                            videoItem.setPath(file.getAbsolutePath());
                            // The size is the file length in bytes, as text.
                            videoItem.setSize(String.valueOf(file.length()));
                            videoItem.setDuration(String.valueOf(timeInmillisec));
                            videoItem.setType(1);
                            videoList.add(videoItem);
                        }
                    }
                }
            } catch (Exception err) {
            }
            return null;
        }


        /**
         * Runs on the main thread after loadVideos. The dialog is dismissed only while the
         * activity is not finishing and the dialog is showing.
         */
        protected void showResults(String s) {

            if (progressDialog != null && !activity.isFinishing()) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            if (videoList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // A new adapter is built on each load, and it gets deleteHandler so deletes lead
                // back to a reload.
                videoAdapter = new VideoListAdapter(activity, videoList, deleteHandler);
                recyclerView.setAdapter(videoAdapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
}
