/*
 * Lists the device's videos from the media store, grouped by folder, and switches one RecyclerView
 * between a list of folder names and the videos of one folder. MyApplication.isFolderOpen records
 * which of the two views is shown. currentFolder holds the open folder, so later reloads reopen
 * the same one. Other screens post filter, selection and delete events through the static
 * handlers, and FolderAdapter reports the tapped folder through folderSelectHandler. Each view
 * switch runs queryVideos again, so every reload shows the media store's current state and the
 * current sort preference. The back key leaves a selection first, then an open folder.
 */
package galrito.videolocker.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import galrito.videolocker.videoplayer.MainActivity;
import galrito.videolocker.videoplayer.MyApplication;
import galrito.videolocker.videoplayer.R;
import galrito.videolocker.videoplayer.adapter.FolderAdapter;
import galrito.videolocker.videoplayer.adapter.VideoFolderAdapter;
import galrito.videolocker.videoplayer.model.VideoItem;
import galrito.videolocker.videoplayer.Utils.Constants;
import galrito.videolocker.videoplayer.Utils.PrefsHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The lint suppression allows the constructor that takes an Activity; when the no-argument
 * constructor is used instead, onAttach fills activity.
 */
@SuppressLint("ValidFragment")
public class FolderFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    /**
     * Null while the folder list is shown, because loadFolders resets it; deleteHandler and
     * filterHandler use it to reload the same folder.
     */
    String currentFolder;
    VideoFolderAdapter videoAdapter;
    /**
     * These static handlers are replaced on each onCreateView, so a sender reaches the handlers of
     * the most recently created view; they are null before the first one.
     */
    public static Handler filterHandler;
    public static Handler selectionHandler;
    public static Handler deleteHandler;
    /**
     * onCreateView reopens currentFolder only while this list is non-empty; otherwise it starts on
     * the folder list.
     */
    ArrayList<VideoItem> folderVideos;
    Handler folderSelectHandler;
    private LinearLayout noVideoLayout;
    Activity activity;

    public FolderFragment() {
    }

    public FolderFragment(Activity activity) {
       this.activity=activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_folderrecycler, container, false);
        recyclerView = rootView.findViewById(R.id.folderrecyclerView);
        loadBannerAd(rootView);
        noVideoLayout = rootView.findViewById(R.id.folderrnovideolayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // Shared flags are reset as the view is built; loadFolders or loadFolderVideos then sets
        // isFolderOpen for the view actually shown.
        MyApplication.isActionPending = false;
        MyApplication.isFolderOpen = false;

        // Only messages with what 100 are handled, and obj's text is taken as the folder name.
        // Returning false lets the Handler also run its own handleMessage.
        folderSelectHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 100) {
                    currentFolder = message.obj.toString();
                    loadFolderVideos(currentFolder);
                }
                return false;
            }
        });

        // While any video is still selected, the event goes to VideoFolderAdapter's
        // callbackHandler. Once the shared selection is empty, the folder list is rebuilt.
        selectionHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (MyApplication.selectedVideos.size() != 0) {
                    VideoFolderAdapter.callbackHandler.sendMessage(new Message());
                } else {
                    loadFolders();
                }
                return false;
            }
        });

        // After a delete, the shared selection is cleared and MainActivity is told. The open
        // folder is then queried again, and rows whose file no longer exists are skipped by
        // queryVideos.
        deleteHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                MyApplication.selectedVideos.clear();
                MainActivity.selectionHandler.sendMessage(new Message());
                Toast.makeText(activity, "Delete successfully", Toast.LENGTH_SHORT).show();
                loadFolderVideos(currentFolder);
                return false;
            }
        });

        // With what 1000, obj is filter text for the folder's adapter; it is ignored while no
        // folder's videos have been shown, because videoAdapter is then null. Any other what
        // re-runs the query for the view that isFolderOpen says is shown.
        filterHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1000) {
                    if (videoAdapter != null)
                        videoAdapter.filterItems(message.obj.toString());
                } else {
                    if (MyApplication.isFolderOpen)
                        loadFolderVideos(currentFolder);
                    else loadFolders();
                }
                return false;
            }
        });

        setupBackKey();
        // A folder is reopened only when it still had videos in memory.
        if (currentFolder != null && folderVideos != null && folderVideos.size() > 0)
            loadFolderVideos(currentFolder);
        else loadFolders();

        return rootView;
    }

    /**
     * The banner is requested only when InternetConnection reports a connection. Any exception is
     * swallowed, so the view is still built without the ad.
     */
    private void loadBannerAd(View rootView) {
        try {
            org.gs.customlist.module.classess.InternetConnection internetConnection = new org.gs.customlist.module.classess.InternetConnection(getContext());
            if (internetConnection.isAvailable()) {
                RelativeLayout head = rootView.findViewById(R.id.folderadsLayout1);
                org.gs.customlist.module.AdManager.getInstance().loadBanner(getResources().getString(R.string.google_banner),
                        getResources().getString(R.string.facebook_native_banner),
                        head);
            }
        } catch (Exception e) {
        }
    }

    private void setupBackKey() {
        // The root must be focusable and hold focus for setOnKeyListener to receive key events.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of back is handled. The first press clears a selection through
                // the adapter. With no selection, a press inside a folder returns to the folder
                // list. From the folder list, returning false leaves back to the activity.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (MyApplication.selectedVideos.size() != 0) {
                        VideoFolderAdapter.callbackHandler.sendMessage(new Message());
                        return true;
                    } else {
                        if (MyApplication.isFolderOpen) {
                            loadFolders();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private void loadFolders() {
        currentFolder = null;

        MyApplication.isFolderOpen = false;
        // An empty message goes to the title handler here; loadFolderVideos sends the folder name
        // in obj instead.
        MainActivity.titleHandler.sendMessage(new Message());

        ArrayList<VideoItem> list = new ArrayList<>();
        ArrayList<String> folderList = new ArrayList<String>();

        queryVideos(activity, list);

        // collect each folder name once
        for (int i = 0; i < list.size(); i++) {
            int j = 0;
            for (j = 0; j < folderList.size(); j++) {
                if (folderList.get(j).equals(list.get(i).getFolder()))
                    break;
            }
            // j reaches folderList.size() only when the inner loop found no equal name. Videos in
            // folders A, B, A give the list [A, B], in the order the query returned them.
            if (j == folderList.size())
                folderList.add(list.get(i).getFolder());
        }
        String[] folders = new String[folderList.size()];
        folderList.toArray(folders);
        // With no folders, the no-video layout replaces the list.
        if (folderList.size() > 0) {
            noVideoLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new FolderAdapter(activity, folders, folderSelectHandler));
        } else {
            noVideoLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Each matching video is copied into a new item of type 1 that carries only the id, title,
     * path, duration and size. A null folder matches nothing.
     */
    private void loadFolderVideos(String folder) {
        MyApplication.isFolderOpen = true;
        Message m = new Message();
        m.obj = folder;
        MainActivity.titleHandler.sendMessage(m);

        folderVideos = new ArrayList<>();
        ArrayList<VideoItem> list = new ArrayList<>();

        queryVideos(activity, list);

        for (int i = 0; i < list.size(); i++) {
            if (folder != null && folder.equals(list.get(i).getFolder())) {
                VideoItem item = new VideoItem();
                item.setType(1);
                item.setId(list.get(i).getId());
                item.setTitle(list.get(i).getTitle());
                item.setPath(list.get(i).getPath());
                item.setDuration(list.get(i).getDuration());
                item.setSize(list.get(i).getSize());
                folderVideos.add(item);
            }
        }
        // MyApplication.currentVideos is replaced by a fresh list holding the open folder's
        // videos.
        MyApplication.currentVideos = new ArrayList<>();
        MyApplication.currentVideos.addAll(folderVideos);

        if (folderVideos.size() > 0) {
            noVideoLayout.setVisibility(View.GONE);
            // The adapter gets deleteHandler so it can report a finished delete back here.
            videoAdapter = new VideoFolderAdapter(activity, folderVideos, deleteHandler);
            recyclerView.setAdapter(videoAdapter);
        } else {
            noVideoLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Rows are appended to results, which is not cleared first. The sort preference becomes the
     * ORDER BY text. A null or unrecognised value leaves it empty, and the provider then uses its
     * default order. For example, "desc" gives DISPLAY_NAME DESC.
     */
    public static void queryVideos(Context context, ArrayList<VideoItem> results) {
        String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.SIZE};
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor;

        String sortBy = "";
        String sort = PrefsHelper.getSortOrder(context, Constants.sortingKey);
        if (sort != null) {
            if (sort.equals("asc"))
                sortBy = MediaStore.MediaColumns.DISPLAY_NAME + " ASC";
            else if (sort.equals("desc"))
                sortBy = MediaStore.MediaColumns.DISPLAY_NAME + " DESC";
            else if (sort.equals("size"))
                sortBy = MediaStore.MediaColumns.SIZE + " ASC";
            else if (sort.equals("date"))
                sortBy = MediaStore.Video.Media.DATE_TAKEN + " ASC";
            else if (sort.equals("lastDate"))
                sortBy = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
        }

        // There is no selection, so every row under the external video URI is returned.
        cursor = context.getContentResolver().query(
                videoUri,
                proj,
                null,
                null,
                sortBy);
        // moveToFirst is false on an empty cursor, so no row is read; a non-null cursor is closed
        // either way.
        if (cursor != null && cursor.moveToFirst()) {
            // Column indexes are looked up once, before the loop.
            int idCol = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int titleCol = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int pathCol = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int folderCol = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int dateCol = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            int durationCol = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int resolutionCol = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            int sizeCol = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);

            do {
                String id = cursor.getString(idCol);
                String title = cursor.getString(titleCol);
                String path = cursor.getString(pathCol);
                String folder = cursor.getString(folderCol);
                String date = cursor.getString(dateCol);
                String duration = cursor.getString(durationCol);
                String resolution = cursor.getString(resolutionCol);
                String size = cursor.getString(sizeCol);

                File file = new File(path);
                // Rows whose path no longer exists on disk are left out of results.
                if (file.exists()) {
                    // read the duration from the file when the media store has none
                    if (duration == null) {
                        // A missing duration is read from the file through the FileProvider URI. A
                        // null or unparseable value throws, and the duration becomes "000". The
                        // retriever is released in finally, even when setDataSource fails.
                        try {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                retriever.setDataSource(context, FileProvider.getUriForFile(context, "galrito.videolocker.videoplayer.provider", file));
                                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                duration = String.valueOf(Long.parseLong(time));
                            } finally {
                                retriever.release();
                            }
                        }catch (Exception err){
                            duration = "000";
                        }
                    }
                    VideoItem item = new VideoItem(id, title, path, folder, date, duration, resolution, size);
                    results.add(item);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment takes part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used when the no-argument constructor created the fragment. The cast requires the host
        // context to be an Activity.
        if(activity==null){
            activity=(Activity)context;
        }
    }
}
