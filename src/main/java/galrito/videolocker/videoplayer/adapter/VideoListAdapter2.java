/*
 * Binds a list of VideoItem entries to a RecyclerView, drawing type-1 items as video rows and all
 * others as ad rows, and drives selection, playback, filtering and a per-video options sheet.
 * Selection state lives both in each item's selected flag and in the shared
 * MyApplication.selectedVideos list. Changes are reported to MainActivity through its
 * selectionHandler. Outside code selects all or clears the selection through the static
 * callbackHandler. Tapping a row outside selection mode copies the visible list into
 * MyApplication.playlist and opens PlayerActivity, possibly after an ad picked by startWithAd. The
 * options sheet passes hide, unhide and delete work to background tasks.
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
import galrito.videolocker.videoplayer.Utils.DeleteVideoTask;
import galrito.videolocker.videoplayer.model.VideoItem;

import org.gs.customlist.module.AdManager;
import org.gs.customlist.module.classess.AdConfig;
import org.gs.customlist.module.classess.AdSettings;
import org.gs.customlist.module.classess.PrefUtils;
import org.gs.customlist.module.listener.AdListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class VideoListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so each new adapter replaces the handler of the previous one, and only the latest
     * adapter answers messages. It is created in the constructor and runs on the looper of the
     * thread that built the adapter.
     */
    public static Handler callbackHandler;
    /**
     * True while taps toggle selection instead of starting playback. A long press or select-all
     * sets it; an emptied selection or a clear message resets it.
     */
    private boolean selectionMode;
    /**
     * The caller's own list, not a copy. filterVideos clears and refills it, so the caller sees
     * the filtered contents too.
     */
    private ArrayList<VideoItem> videos;
    /**
     * Snapshot taken at construction, and every filter starts from it. Items added to videos after
     * construction are not in it and drop out on the next filterVideos call.
     */
    private ArrayList<VideoItem> allVideos;
    private Activity activity;
    /**
     * Passed to DeleteVideoTask; stays null unless the list given to the constructor had at least
     * two entries.
     */
    private Handler resultHandler;

    public VideoListAdapter2(final Activity activity, final ArrayList<VideoItem> videos, Handler resultHandler) {
        this.activity = activity;
        this.videos = videos;
        allVideos = new ArrayList<>(videos);
        if (allVideos != null && allVideos.size() >= 2) {
            this.resultHandler = resultHandler;
        }

        // what == 100 selects every video item, any other message clears the selection
        callbackHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 100) {
                    selectionMode = true;
                    MyApplication.selectedVideos.clear();
                    // Only type-1 rows are selected, so ad rows keep their flag. Clearing the
                    // shared list first keeps it free of duplicates if select-all arrives twice.
                    for (int i = 0; i < videos.size(); i++) {

                        if (videos.get(i).getType() == 1) {
                            videos.get(i).setSelected(true);
                            MyApplication.selectedVideos.add(videos.get(i));
                            notifyItemChanged(i);
                        }
                    }
                } else {
                    for (int i = 0; i < videos.size(); i++) {
                        if (videos.get(i).isSelected()) {
                            videos.get(i).setSelected(false);
                            notifyItemChanged(i);
                        }
                    }

                    selectionMode = false;
                    MyApplication.selectedVideos = new ArrayList<>();
                    // An empty message with no what code; MainActivity only learns that the
                    // selection changed.
                    MainActivity.selectionHandler.sendMessage(new Message());
                }
                // Returning false lets the Handler's own handleMessage run after this callback as
                // well.
                return false;
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        // Any type other than 1 maps to 2, so the exception in onCreateViewHolder is never reached
        // by the types this adapter reports.
        if (videos.get(position).getType() == 1)
            return 1;
        else
            return 2;   // ad view
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {  // 1 is video view type
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_videolist, parent, false);

            return new VideoViewHolder(view);
        } else if (viewType == 2) {  // 2 is Ad view type
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_ads, parent, false);

            return new AdViewHolder(view);
        } else {
            throw new RuntimeException("The type has to be ONE or TWO");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Ad rows (type 2) get no binding and show their layout as inflated.
        if (holder.getItemViewType() == 1) {      // 1 == video view

            // The binding is posted to run after the current message on this thread's looper, so
            // the list may have changed by then. The size check below skips the row if position is
            // past the end.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (videos != null && position < videos.size()) {
                        ImageView thumb = holder.itemView.findViewById(R.id.videoThumb);
                        ImageView moreOption = holder.itemView.findViewById(R.id.videolistmoreOption);
                        TextView name = holder.itemView.findViewById(R.id.videoName);
                        TextView size = holder.itemView.findViewById(R.id.videoSize);
                        TextView duration = holder.itemView.findViewById(R.id.videoDuration);
                        RelativeLayout layout = holder.itemView.findViewById(R.id.videoLayout);
                        RelativeLayout selectLayout = holder.itemView.findViewById(R.id.selectLayout);

                        try {
                            // Glide loads the thumbnail from the video's file path. Any failure is
                            // swallowed and leaves the image view as it was.
                            Glide.with(activity).load(videos.get(position).getPath())
                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(thumb);
                        } catch (Exception e) {
                        }

                        name.setText(videos.get(position).getName());
                        // Cleared first: on a parse failure, the text that didn't parse stays empty
                        // rather than showing what the recycled holder showed last.
                        size.setText("");
                        duration.setText("");
                        try {  // size or duration may not be numeric
                            size.setText("" + formatSize(Long.parseLong(videos.get(position).getSize())));
                            duration.setText("" + formatDuration(Long.parseLong(videos.get(position).getDuration())));
                        } catch (Exception e) {

                        }
                        // The overlay follows the item's flag on every bind, which also resets
                        // holders recycled from selected rows.
                        if (videos.get(position).isSelected()) {
                            selectLayout.setVisibility(View.VISIBLE);
                        } else {
                            selectLayout.setVisibility(View.GONE);
                        }

                        layout.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // A long press enters selection mode, adds this item once and
                                // notifies MainActivity. It consumes the press, so no click follows.
                                selectionMode = true;
                                if (!videos.get(position).isSelected())
                                    MyApplication.selectedVideos.add(videos.get(position));
                                videos.get(position).setSelected(true);
                                notifyItemChanged(position);
                                MainActivity.selectionHandler.sendMessage(new Message());
                                return true;
                            }
                        });

                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (selectionMode) {
                                    if (videos.get(position).isSelected()) {
                                        // Deselecting removes the item from the shared list. If
                                        // that empties it, the check after the branches ends
                                        // selection mode.
                                        MyApplication.selectedVideos.remove(videos.get(position));
                                        videos.get(position).setSelected(false);
                                        notifyItemChanged(position);
                                    } else {
                                        MyApplication.selectedVideos.add(videos.get(position));
                                        videos.get(position).setSelected(true);
                                        notifyItemChanged(position);
                                    }
                                } else {
                                    // The whole visible list, ad rows included, becomes the
                                    // playlist. Because of that, position is also the index of the
                                    // tapped video in the playlist.
                                    MyApplication.playlist.clear();
                                    MyApplication.playlist.addAll(videos);
                                    Intent intent = new Intent(activity, PlayerActivity.class);
                                    intent.setAction("video_list");
                                    intent.putExtra("position", position);

                                    if (new AdSettings(activity).areAdsEnabled()) {
                                        startWithAd(intent);
                                    } else {
                                        activity.startActivity(intent);
                                    }
                                }

                                // Runs after every tap, including one that started playback. An
                                // empty selection ends selection mode, and MainActivity is told
                                // again.
                                if (MyApplication.selectedVideos.size() == 0) {
                                    selectionMode = false;
                                    MyApplication.selectedVideos.clear();
                                    MainActivity.selectionHandler.sendMessage(new Message());
                                }
                            }
                        });


                        moreOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showMoreOptions(videos.get(position).getPath(), position);
                            }
                        });

                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, subtracting the larger units each time.
     * Example: 3723000 ms gives 1 h, 62 − 60 = 2 min and 3723 − 3720 = 3 s, so "01:02:03". More
     * than 99 hours just prints more digits.
     */
    @SuppressLint("DefaultLocale")
    private String formatDuration(long duration) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    /**
     * Picks the largest unit whose value is strictly above 1, in steps of 1024, with two decimals.
     * Example: 1536 bytes is 1.5 kb and about 0.0015 mb, so it prints "1.50 kb". Exactly 1024
     * bytes gives sizeKb 1.0, which is not above 1, so it prints "1024.00 b".
     */
    private String formatSize(long sizeBytes) {
        double sizeKb = sizeBytes / 1024d;
        double sizeMb = sizeKb / 1024d;
        double sizeGb = sizeMb / 1024d;
        double sizeTb = sizeGb / 1024d;

        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        if (sizeTb > 1) {
            return decimalFormat.format(sizeTb).concat(" tb");
        } else if (sizeGb > 1) {
            return decimalFormat.format(sizeGb).concat(" gb");
        } else if (sizeMb > 1) {
            return decimalFormat.format(sizeMb).concat(" mb");
        } else if (sizeKb > 1) {
            return decimalFormat.format(sizeKb).concat(" kb");
        } else {
            return decimalFormat.format(sizeBytes).concat(" b");
        }
    }

    /**
     * Builds the bottom sheet of actions for one row. Path and position are fixed when the sheet
     * opens, and each action reads the item at that position.
     */
    private void showMoreOptions(final String path, final int position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_videolist_moreoption);

        LinearLayout share = dialog.findViewById(R.id.videolistshareLayout);
        LinearLayout hide = dialog.findViewById(R.id.hideLayout);
        LinearLayout unhide = dialog.findViewById(R.id.unhideLayout);
        LinearLayout delete = dialog.findViewById(R.id.videodeleteLayout);
        LinearLayout detail = dialog.findViewById(R.id.folderrenameLayout);

        if (MainActivity.viewPager.getCurrentItem() == 2) {
            unhide.setVisibility(View.VISIBLE);
            hide.setVisibility(View.GONE);
        } else {
            unhide.setVisibility(View.GONE);
            hide.setVisibility(View.VISIBLE);
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                try {
                    // The authority must match a FileProvider declared for this package. A file
                    // outside its configured paths makes getUriForFile throw, and the catch turns
                    // that into a toast.
                    Uri uri = FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".provider",
                            new File(path));

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("video/*");
                    activity.startActivity(Intent.createChooser(shareIntent, "Share with"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Can't share this video", Toast.LENGTH_SHORT).show();
                }
            }
        });

        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                new AlertDialog.Builder(activity).setTitle("Confirmation").setMessage("Do you want to Hide this video?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The shared selection list becomes the task's input and holds
                                // only this video, so any earlier selection is dropped.
                                MyApplication.selectedVideos.clear();
                                MyApplication.selectedVideos.add(videos.get(position));
                                new MainActivity.HideVideosTask(MyApplication.selectedVideos, activity).execute();
                            }
                        }).setNegativeButton("Cancel", null).create().show();
            }
        });

        unhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                new AlertDialog.Builder(activity).setTitle("Confirmation").setMessage("Do you want to Unhide this video?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MyApplication.selectedVideos.clear();
                                MyApplication.selectedVideos.add(videos.get(position));
                                new MainActivity.UnhideVideosTask(MyApplication.selectedVideos, activity).execute();
                            }
                        }).setNegativeButton("Cancel", null).create().show();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                new AlertDialog.Builder(activity).setTitle("Confirmation").setMessage("Do you want to Delete this video?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ArrayList<File> files = new ArrayList<>();
                                files.add(new File(path));
                                // resultHandler may be null here; see the field.
                                new DeleteVideoTask(activity, files, resultHandler).execute();
                            }
                        }).setNegativeButton("Cancel", null).create().show();
            }
        });

        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    // Inside this block, this local dialog and the TextView named path shadow the
                    // outer sheet and the path parameter.
                    BottomSheetDialog dialog = new BottomSheetDialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_videodetail);

                    TextView name = dialog.findViewById(R.id.nameDetail);
                    TextView path = dialog.findViewById(R.id.pathDetail);
                    TextView duration = dialog.findViewById(R.id.durationDetail);
                    TextView size = dialog.findViewById(R.id.sizeDetail);
                    TextView resolution = dialog.findViewById(R.id.resolutionDetail);
                    TextView date = dialog.findViewById(R.id.dateDetail);

                    name.setText("Name : " + videos.get(position).getName());
                    path.setText("Path : " + videos.get(position).getPath());
                    // A non-numeric size or duration throws here, and then the detail sheet is not
                    // shown at all; a toast says so.
                    size.setText("Size : " + formatSize(Long.parseLong(videos.get(position).getSize())));
                    duration.setText("Duration : " + formatDuration(Long.parseLong(videos.get(position).getDuration())));

                    File f = new File(videos.get(position).getPath());
                    // File.lastModified returns 0 for a file that does not exist, which would show
                    // the epoch date.
                    date.setText("Date : " + new SimpleDateFormat("MMM dd,yyyy").format(new Date(f.lastModified())));

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(videos.get(position).getPath());

                        // extractMetadata returns null for a missing key, and Integer.valueOf then
                        // throws. The outer catch shows the toast instead of the sheet, and the
                        // finally still releases the retriever.
                        int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

                        resolution.setText("Resolution :" + width + "*" + height);
                    } finally {
                        retriever.release();
                    }

                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Can't show details of this video", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }


    /**
     * Rebuilds videos from the allVideos snapshot. An empty query restores everything; otherwise
     * names are matched by case-insensitive substring, so "CAT" keeps "Cats.mp4". Items whose name
     * lookup throws, such as a null name, are skipped.
     */
    public void filterVideos(String query) {
        videos.clear();
        if (query.length() == 0) {
            videos.addAll(allVideos);
        } else {
            for (VideoItem v : allVideos) {
                try {
                    if (v.getName().toLowerCase().contains(query.toLowerCase())) {
                        videos.add(v);
                    }
                } catch (Exception e) {
                }
            }
        }
        notifyDataSetChanged();
    }

    // Randomly shows an ad before starting the intent
    public void startWithAd(final Intent in) {
        // With the limit on, once AdConfig.adShown is true every later call starts the activity
        // directly, so only one ad is shown while that flag stays set.
        if (PrefUtils.getBoolean(activity, AdConfig.limitAdsKey)) {
            if (!AdConfig.adShown) {
                // nextInt(adVal) returns 0 to adVal − 1, and only 1 shows an ad. With the default
                // of 3, about one call in three shows an ad. An adVal of 1 never shows one, and
                // zero or less makes nextInt throw.
                int adVal = PrefUtils.getInt(activity, AdConfig.adFrequencyKey, 3);
                int rand = new Random().nextInt(adVal);
                if (rand == 1) {
                    AdListener listener = new AdListener() {
                        @Override
                        public void onAdShown() {
                            AdConfig.adShown = true;
                        }

                        @Override
                        public void onAdClosed() {
                            // The activity starts only when the ad closes or fails, so playback
                            // waits on one of these callbacks.
                            activity.startActivity(in);
                        }

                        @Override
                        public void onAdFailed() {
                            activity.startActivity(in);
                        }
                    };
                    AdManager.getInstance().setListener(listener);
                    AdManager.getInstance().showAd();
                } else {
                    activity.startActivity(in);
                }
            } else {
                activity.startActivity(in);
            }
        } else {
            // Without the limit, the same one-in-adVal draw runs on every call, whether or not an
            // ad was shown before.
            int adVal = PrefUtils.getInt(activity, AdConfig.adFrequencyKey, 3);
            int rand = new Random().nextInt(adVal);
            if (rand == 1) {
                AdListener listener = new AdListener() {
                    @Override
                    public void onAdShown() {
                        AdConfig.adShown = true;
                    }

                    @Override
                    public void onAdClosed() {
                        activity.startActivity(in);
                    }

                    @Override
                    public void onAdFailed() {
                        activity.startActivity(in);
                    }
                };
                AdManager.getInstance().setListener(listener);
                AdManager.getInstance().showAd();
            } else {
                activity.startActivity(in);
            }
        }
    }


    /**
     * Holds no view references; onBindViewHolder looks up each child by id on every bind.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {

        VideoViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View itemView) {
            super(itemView);
        }
    }

}
