/*
 * Backs one folder's video list in a RecyclerView: rows of item type 1 get a thumbnail, name, size
 * and duration, while any other type is inflated as an ad row and left unbound. Taps and long
 * presses drive a selection mode whose members live in the shared MyApplication.selectedVideos
 * list. MainActivity.selectionHandler is messaged when a long press starts a selection and when
 * the selection empties or is cleared. The static callbackHandler lets other screens select all
 * rows or clear the selection. A normal tap copies the shown rows into MyApplication.playlist and
 * opens PlayerActivity, sometimes after an interstitial, and the per-row menu offers share, hide
 * or unhide, delete and a details sheet.
 */
package galrito.videolocker.videoplayer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import galrito.videolocker.videoplayer.MainActivity;
import galrito.videolocker.videoplayer.MyApplication;
import galrito.videolocker.videoplayer.PlayerActivity;
import galrito.videolocker.videoplayer.R;
import galrito.videolocker.videoplayer.model.VideoItem;

import org.gs.customlist.module.AdManager;
import org.gs.customlist.module.callback.AdCallback;
import org.gs.customlist.module.classess.AdCheck;
import org.gs.customlist.module.classess.Constants;
import org.gs.customlist.module.classess.Prefs;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class VideoFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so each new adapter replaces the handler the previous one set, and messages reach
     * only the newest adapter's rows. It is built with the looper of the thread that runs the
     * constructor.
     */
    public static Handler callbackHandler;
    private Activity activity;
    /**
     * items is the very list the caller passed in, so filtering and select-all change the caller's
     * list too. allItems is a snapshot copy taken at construction, and filterItems rebuilds items
     * from it.
     */
    private ArrayList<VideoItem> items, allItems;
    /**
     * True while taps toggle selection instead of playing. A long press or select-all sets it, and
     * a clear message or an emptied selection resets it.
     */
    private boolean selectionMode;
    /**
     * Not used by the adapter itself; it is handed to the delete task from the options menu.
     */
    private Handler updateHandler;

    /**
     * The list is kept by reference, not copied, so later changes to it by the caller show up here
     * on the next rebind.
     */
    public VideoFolderAdapter(Activity activity, final ArrayList<VideoItem> videoItems, Handler videoFolderUpdateHandler) {
        this.activity = activity;
        this.items = videoItems;
        this.allItems = new ArrayList<>(videoItems);
        this.updateHandler = videoFolderUpdateHandler;

        // what == 100 selects every video item, any other message clears the selection
        callbackHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 100) {
                    selectionMode = true;

                    // Select-all rebuilds the shared selection from scratch, so items that were
                    // already selected are not added twice. Only video rows (type 1) are added; ad
                    // rows are skipped. Unlike the clear branch, this branch does not message
                    // MainActivity.selectionHandler.
                    MyApplication.selectedVideos.clear();

                    // This loop walks videoItems, which is the same object as items. After
                    // filterItems has run, select-all therefore covers only the rows that match
                    // the current filter.
                    for (int i = 0; i < videoItems.size(); i++) {
                        if (videoItems.get(i).getType() == 1) {
                            videoItems.get(i).setSelected(true);
                            MyApplication.selectedVideos.add(videoItems.get(i));
                            notifyItemChanged(i);
                        }
                    }
                } else {
                    for (int i = 0; i < videoItems.size(); i++) {

                        if (videoItems.get(i).isSelected()) {
                            videoItems.get(i).setSelected(false);
                            notifyItemChanged(i);
                        }
                    }

                    selectionMode = false;
                    // Clearing replaces the static list with a new one instead of emptying it. Any
                    // code still holding the old list keeps its old contents.
                    MyApplication.selectedVideos = new ArrayList<>();
                    MainActivity.selectionHandler.sendMessage(new Message());
                }

                // Returning false reports the message as not handled by this callback.
                return false;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a video row. Every other type, including 0 and any unknown value, maps to
        // view type 2, the ad layout, so onCreateViewHolder's exception branch cannot be reached
        // from this method.
        if (items.get(position).getType() == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.itemfolderrvideo_videolist, viewGroup, false);
            return new FolderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.foldervideolayout_ads, viewGroup, false);
            return new AdsViewHolder(view);
        } else {
            throw new RuntimeException("The type has to be ONE or TWO");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only video rows are filled in. An ad row keeps whatever its inflated layout shows.
        if (holder.getItemViewType() == 1) {

            // Binding is posted to a Handler on the current thread's looper and runs after the
            // current pass, not during onBindViewHolder. The list may shrink before then, which is
            // why the size and activity checks below repeat before any item is read.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    FolderViewHolder folderViewHolder = (FolderViewHolder) holder;

                    ImageView imageView = folderViewHolder.itemView.findViewById(R.id.foldervideoThumb);
                    ImageView menuBtn = folderViewHolder.itemView.findViewById(R.id.foldervideolistmoreOption);
                    TextView videoName = folderViewHolder.itemView.findViewById(R.id.foldervideoName);
                    TextView videoSize = folderViewHolder.itemView.findViewById(R.id.foldervideoSize);
                    TextView videoDuration = folderViewHolder.itemView.findViewById(R.id.foldervideoDuration);
                    RelativeLayout mainLayout = folderViewHolder.itemView.findViewById(R.id.foldervideoLayout);
                    RelativeLayout selectLayout = folderViewHolder.itemView.findViewById(R.id.folderselectLayout);

                    // If the activity is finishing or the position is now past the end of the
                    // list, the row is left as it was, including any listeners from an earlier
                    // bind of this recycled holder.
                    if (items != null && position < items.size() && activity != null && !activity.isFinishing()) {

                        // Glide loads a frame of the video from its file path.
                        // DiskCacheStrategy.ALL caches both the source data and the decoded
                        // thumbnail on disk.
                        Glide.with(activity)
                                .load(items.get(position).getPath())
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(imageView);

                        videoName.setText(items.get(position).getName());
                        // Size must be a decimal byte count, and a parse failure here is not
                        // caught. The duration parse below is caught, and on failure it leaves the
                        // text empty.
                        videoSize.setText(formatFileSize(Long.parseLong(items.get(position).getSize())));
                        try {
                            videoDuration.setText(formatDuration(Long.parseLong(items.get(position).getDuration())));
                        } catch (Exception e) {
                            videoDuration.setText("");
                        }

                        // The selection overlay follows the item's own flag. notifyItemChanged in
                        // the listeners triggers a rebind, and the rebind is what shows or hides
                        // it.
                        if (items.get(position).isSelected()) {
                            selectLayout.setVisibility(View.VISIBLE);
                        } else {
                            selectLayout.setVisibility(View.GONE);
                        }

                        mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                selectionMode = true;
                                // A long press starts selection mode with this item as its first
                                // member, held once. It consumes the press, so no click follows.
                                if (!items.get(position).isSelected())
                                    MyApplication.selectedVideos.add(items.get(position));
                                items.get(position).setSelected(true);
                                notifyItemChanged(position);
                                MainActivity.selectionHandler.sendMessage(new Message());
                                return true;
                            }
                        });

                        // The position captured at bind time is reused by all three listeners.
                        // They read items at that index when clicked, so they depend on a rebind
                        // after the list changes.
                        mainLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // In selection mode a tap toggles this item in and out of the
                                // shared selection list and redraws the row.
                                if (selectionMode) {
                                    if (items.get(position).isSelected()) {
                                        MyApplication.selectedVideos.remove(items.get(position));
                                        items.get(position).setSelected(false);
                                        notifyItemChanged(position);
                                    } else {
                                        MyApplication.selectedVideos.add(items.get(position));
                                        items.get(position).setSelected(true);
                                        notifyItemChanged(position);
                                    }
                                } else {
                                    // A normal tap plays the current, possibly filtered, rows in
                                    // order, ad rows included. The player gets the tapped index
                                    // through the "position" extra, with the action "video_list".
                                    MyApplication.playlist.clear();
                                    MyApplication.playlist.addAll(items);

                                    Intent intent = new Intent(activity, PlayerActivity.class);
                                    intent.setAction("video_list");
                                    intent.putExtra("position", position);
                                    if (new AdCheck(activity).isReady()) {
                                        launchWithAd(intent);
                                    } else {
                                        activity.startActivity(intent);
                                    }
                                }

                                // This check runs after either branch. After a normal play tap the
                                // selection is usually empty, so the selection handler is messaged
                                // on every play as well, not only when the last item is
                                // deselected.
                                if (MyApplication.selectedVideos.size() == 0) {
                                    selectionMode = false;
                                    MyApplication.selectedVideos.clear();
                                    MainActivity.selectionHandler.sendMessage(new Message());
                                }
                            }
                        });

                        menuBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showOptionsDialog(items.get(position).getPath(), position);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {
        FolderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class AdsViewHolder extends RecyclerView.ViewHolder {
        AdsViewHolder(View itemView) {
            super(itemView);
        }
    }


    @SuppressLint("DefaultLocale")
    private String formatDuration(long milliseconds) {

        // Hours are not capped at 24, and minutes and seconds are taken as the remainder after
        // whole hours and whole minutes. For example, 3725000 ms gives 1 hour, 62 − 60 = 2 minutes
        // and 3725 − 3720 = 5 seconds, so "01:02:05".
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    private String formatFileSize(long size) {
        String hrSize = null;

        // Each unit is the previous one divided by 1024, and the largest unit whose value is
        // strictly above 1 wins. For example, 1536 bytes gives k = 1.5, so "1.50 kb". Exactly 1024
        // bytes gives k = 1.0, which is not above 1, so it prints "1024.00 b". Zero or negative
        // sizes also fall through to bytes.
        double k = size / 1024.0;
        double m = k / 1024.0;
        double g = m / 1024.0;
        double t = g / 1024.0;

        // The "0.00" pattern always prints two decimals, and DecimalFormat rounds half-even by
        // default.
        DecimalFormat dec = new DecimalFormat("0.00");

        if (t > 1) {
            hrSize = dec.format(t).concat(" tb");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" gb");
        } else if (m > 1) {
            hrSize = dec.format(m).concat(" mb");
        } else if (k > 1) {
            hrSize = dec.format(k).concat(" kb");
        } else {
            hrSize = dec.format(size).concat(" b");
        }

        return hrSize;
    }

    private void showOptionsDialog(final String videoPath, final int position) {

        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_folderlist_moreoption);

        LinearLayout shareLayout = dialog.findViewById(R.id.foldershareLayout);
        LinearLayout hideLayout = dialog.findViewById(R.id.folderhideLayout);
        LinearLayout unhideLayout = dialog.findViewById(R.id.folderunhideLayout);
        LinearLayout deleteLayout = dialog.findViewById(R.id.deleteLayout);
        LinearLayout detailLayout = dialog.findViewById(R.id.renameLayout);

        // Tab index 2 of the main view pager shows the unhide action; every other tab shows hide.
        // Exactly one of the two rows is visible.
        if (MainActivity.viewPager.getCurrentItem() == 2) {
            unhideLayout.setVisibility(View.VISIBLE);
            hideLayout.setVisibility(View.GONE);
        } else {
            unhideLayout.setVisibility(View.GONE);
            hideLayout.setVisibility(View.VISIBLE);
        }

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    // The authority must match a FileProvider declared as the package name plus
                    // ".provider". FileProvider throws IllegalArgumentException for a file outside
                    // its configured paths; that and any other failure end in the toast.
                    Uri imageUri = FileProvider.getUriForFile(
                            activity, activity.getPackageName() + ".provider",
                            new File(videoPath));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // FLAG_ACTIVITY_NEW_TASK is set on the inner send intent, which the chooser
                    // then wraps. The URI goes out as EXTRA_STREAM with a generic video type.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setType("video/*");
                    activity.startActivity(Intent.createChooser(shareIntent, "Share with"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Can't share this video", Toast.LENGTH_SHORT).show();
                }
            }
        });
        hideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new AlertDialog.Builder(activity).setTitle("Confirmation")
                        .setMessage("Do you want to Hide this video?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The shared selection is overwritten with just this item before
                                // hiding. Any multi-item selection in progress is discarded, and
                                // the task receives the shared list object itself.
                                MyApplication.selectedVideos.clear();
                                MyApplication.selectedVideos.add(items.get(position));
                                new MainActivity.HideVideosTask(MyApplication.selectedVideos, activity).execute();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create().show();
            }
        });

        unhideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new AlertDialog.Builder(activity).setTitle("Confirmation")
                        .setMessage("Do you want to Unhide this video?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same pattern as hide: the shared selection becomes this one
                                // item, and that list is passed to the unhide task.
                                MyApplication.selectedVideos.clear();
                                MyApplication.selectedVideos.add(items.get(position));
                                new MainActivity.UnhideVideosTask(MyApplication.selectedVideos, activity).execute();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create().show();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new android.app.AlertDialog.Builder(activity).setTitle("Confirmation")
                        .setMessage("Do you want to Delete this video?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Delete works from the file path captured when the menu opened,
                                // not from the item list, and passes the update handler given to
                                // the constructor to the task.
                                ArrayList<File> files = new ArrayList<>();
                                files.add(new File(videoPath));
                                new galrito.videolocker.videoplayer.Utils.DeleteVideoTask(activity, files, updateHandler)
                                        .execute();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create().show();
            }
        });

        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
                    bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    bottomSheetDialog.setContentView(R.layout.dialog_videolist_videodetail);

                    TextView name = bottomSheetDialog.findViewById(R.id.videolistnameDetail);
                    TextView path = bottomSheetDialog.findViewById(R.id.videolistpathDetail);
                    TextView duration = bottomSheetDialog.findViewById(R.id.durationDetail);
                    TextView size = bottomSheetDialog.findViewById(R.id.videolistsizeDetail);
                    TextView resolution = bottomSheetDialog.findViewById(R.id.videolistresolutionDetail);
                    TextView date = bottomSheetDialog.findViewById(R.id.videolistdateDetail);

                    // Size and duration here are parsed without a fallback, unlike the row
                    // binding. A bad value for either skips the sheet and shows the toast.
                    name.setText("Name : " + items.get(position).getName());
                    path.setText("Path : " + items.get(position).getPath());
                    size.setText("Size : " + formatFileSize(Long.parseLong(items.get(position).getSize())));
                    duration.setText("Duration : " + formatDuration(Long.parseLong(items.get(position).getDuration())));

                    // File.lastModified returns 0 when the file is missing or unreadable, so the
                    // date then shows the epoch. The pattern uses the default locale for the month
                    // name.
                    File file = new File(items.get(position).getPath());
                    date.setText("Date : " + new SimpleDateFormat("MMM dd,yyyy").format(new
                            Date(file.lastModified())));

                    // Integer.valueOf throws if the width or height is missing. Any failure in
                    // this block means the details sheet is not shown at all; a toast says so.
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    try {
                        metaRetriever.setDataSource(items.get(position).getPath());
                        int width = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        int height = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

                        resolution.setText("Resolution :" + width + "*" + height);
                    } finally {
                        // The retriever is released in a finally block, so it is freed even when a
                        // parse fails and the exception goes on to the outer catch.
                        metaRetriever.release();
                    }

                    bottomSheetDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Can't show details of this video", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The options sheet is shown only after every listener has been attached.
        dialog.show();
    }

    public void filterItems(String txt) {
        // items is cleared and refilled in place, which keeps the caller's list object and the
        // adapter in step. An empty query restores the full snapshot in its original order.
        items.clear();
        if (txt.length() == 0) {
            items.addAll(allItems);
        } else {
            for (VideoItem item : allItems) {
                Log.e("==>>>", item.getName() + "  " + txt);
                // Matching is a case-insensitive substring test on the name using the default
                // locale, so "cat" matches "My CAT clip". A null name throws here.
                if (item.getName().toLowerCase().contains(txt.toLowerCase())) {
                    items.add(item);
                }
            }
        }
        // A full dataset change is signalled because any number of rows may have come or gone.
        notifyDataSetChanged();
    }



    // Shows an interstitial on a random share of launches, then starts the activity
    public void launchWithAd(final Intent intent) {

        // With the stop-after-click preference on, a recorded ad click turns off ads for all later
        // launches, because Constants.adClicked is a shared flag. With the preference off, the
        // flag is ignored and the same random roll decides.
        if (Prefs.getBoolean(activity, Constants.KEY_STOP_AFTER_CLICK)) {
            if (!Constants.adClicked) {

                int adInterval = Prefs.getInt(activity, Constants.KEY_AD_FREQUENCY, 3);
                // nextInt(adInterval) yields 0 to adInterval − 1, and an ad shows only on 1. With
                // the default of 3, that is one launch in three on average. An interval of 1
                // always yields 0, so no ad shows. An interval of 0 or less makes nextInt throw
                // IllegalArgumentException.
                int rndAd = new Random().nextInt(adInterval);

                if (rndAd == 1) {
                    // The activity is started only from onAdClosed or onAdFailed, so the launch
                    // waits for the ad to finish. A click just records the flag; the later close
                    // still starts the player.
                    AdCallback adListener = new AdCallback() {
                        @Override
                        public void onAdClicked() {
                            Constants.adClicked = true;
                        }

                        @Override
                        public void onAdClosed() {
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onAdFailed() {
                            activity.startActivity(intent);
                        }
                    };

                    // The callback is set on the shared AdManager instance before showAd,
                    // replacing any callback set by an earlier launch.
                    AdManager.getInstance().setCallback(adListener);
                    AdManager.getInstance().showAd();
                } else {
                    activity.startActivity(intent);
                }
            } else {
                activity.startActivity(intent);
            }
        } else {
            // Same roll as above, without the click check. A click still sets the shared flag,
            // which matters only when the stop-after-click preference is on.
            int adInterval = Prefs.getInt(activity, Constants.KEY_AD_FREQUENCY, 3);
            int rndAd = new Random().nextInt(adInterval);
            if (rndAd == 1) {
                AdCallback adListener = new AdCallback() {
                    @Override
                    public void onAdClicked() {
                        Constants.adClicked = true;
                    }

                    @Override
                    public void onAdClosed() {
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onAdFailed() {
                        activity.startActivity(intent);
                    }
                };

                AdManager.getInstance().setCallback(adListener);
                AdManager.getInstance().showAd();
            } else {
                activity.startActivity(intent);
            }

        }
    }

}
