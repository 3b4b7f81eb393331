/*
 * Video tab fragment listing what FolderFragment.queryVideos finds, with three static Handlers
 * through which other code asks it to filter, reload or finish a delete. loadVideos queries
 * afresh, publishes a copy in MyApplication.currentVideos, and shows either a new
 * VideoListAdapter2 or the no-video layout. Each onCreateView recreates the handlers bound to this
 * instance, so they always reach the latest view.
 */
package galrito.videolocker.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import galrito.videolocker.videoplayer.MainActivity;
import galrito.videolocker.videoplayer.MyApplication;
import galrito.videolocker.videoplayer.R;
import galrito.videolocker.videoplayer.adapter.VideoListAdapter2;
import galrito.videolocker.videoplayer.model.VideoItem;

import java.util.ArrayList;

/**
 * The Video tab: every video of the media store in one list.
 */
@SuppressLint("ValidFragment")
public class VideoListHandlers extends Fragment {

    // what == 1000 filters by msg.obj, any other message reloads
    public static Handler filterHandler;
    /**
     * Any message reloads the list.
     */
    public static Handler refreshHandler;
    /**
     * Given to the adapter; any message clears the selection, tells MainActivity.selectionHandler,
     * shows a toast and reloads.
     */
    public static Handler deleteHandler;
    View rootView;
    RecyclerView recyclerView;
    LinearLayout noVideoLayout;
    VideoListAdapter2 videoAdapter;
    Activity activity;

    public VideoListHandlers() {
    }

    /**
     * The no-argument constructor serves when the system recreates the fragment; activity is then
     * filled in by onAttach.
     */
    public VideoListHandlers(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_videolist, container, false);
        recyclerView = rootView.findViewById(R.id.videorecyclerView);
        noVideoLayout = rootView.findViewById(R.id.novideolayout);
        // Needs activity set, which onAttach ensures before onCreateView runs.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        filterHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // msg.obj's text is the search string; with no adapter, when no videos are shown,
                // the filter is skipped.
                if (message.what == 1000) {
                    if (videoAdapter != null)
                        videoAdapter.filterVideos(message.obj.toString());
                } else {
                    loadVideos();
                }
                // Returning false lets Handler.handleMessage run too, which a plain Handler leaves
                // empty.
                return false;
            }
        });

        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                loadVideos();
                return false;
            }
        });

        deleteHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The selection is emptied before MainActivity is notified, so the state it is
                // told about is already cleared.
                MyApplication.selectedVideos.clear();
                MainActivity.selectionHandler.sendMessage(new Message());
                Toast.makeText(activity, "Delete successfully", Toast.LENGTH_SHORT).show();
                loadVideos();
                return false;
            }
        });

        loadVideos();
        return rootView;
    }

    private void loadVideos() {
        ArrayList<VideoItem> videos = new ArrayList<>();
        FolderFragment.queryVideos(activity, videos);
        // A separate copy, so changes to the adapter's list and to currentVideos don't reach each
        // other.
        MyApplication.currentVideos = new ArrayList<>(videos);

        if (videos.size() > 0) {
            noVideoLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A fresh adapter each load, given deleteHandler so its deletions come back here.
            videoAdapter = new VideoListAdapter2(activity, videos, deleteHandler);
            recyclerView.setAdapter(videoAdapter);
        } else {
            // Null so filter messages are ignored while nothing is listed.
            videoAdapter = null;
            noVideoLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity given to the constructor is kept; otherwise the context is used and must be
        // an Activity.
        if (activity == null) {
            activity = (Activity) context;
        }
    }
}
