package galrito.videolocker.videoplayer;

import android.app.Application;

import com.onesignal.OneSignal;

import galrito.videolocker.videoplayer.Utils.CustomKeyLogger;
import galrito.videolocker.videoplayer.model.VideoItem;

import java.util.ArrayList;

/**
 * State shared across the app's screens, kept in statics for the life of the process.
 */
public class MyApplication extends Application {

    public static boolean isSearching, isFolderOpen, isActionPending, selectionCleared;
    public static ArrayList<VideoItem> selectedVideos = new ArrayList<>();
    public static ArrayList<VideoItem> currentVideos = new ArrayList<>();
    // the list the player indexes with its "position" extra
    public static ArrayList<VideoItem> playlist = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this).setNotificationReceivedHandler(new CustomKeyLogger()).init();
    }
}
