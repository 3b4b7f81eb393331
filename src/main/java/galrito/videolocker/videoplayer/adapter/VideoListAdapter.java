/*
 * Shows a list of video items in a RecyclerView, with rows that are either videos or ads according
 * to each item's type, and lets the user select, play, share, hide, unhide, delete or inspect a
 * video. Selection is kept in two places at once: each VideoItem's selected flag and the shared
 * MyApplication.selectedVideos list. Every change is reported to MainActivity through its
 * selectionHandler so it can update its own selection UI. A tap outside selection mode copies the
 * shown list into MyApplication.playlist and opens PlayerActivity at that index, sometimes after
 * an interstitial ad. filter narrows the shown list using a copy of the full list taken at
 * construction.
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
import galrito.videolocker.videoplayer.Utils.DeleteVideoTask;
import galrito.videolocker.videoplayer.model.VideoItem;

import org.gs.customlist.module.AdManager;
import org.gs.customlist.module.classess.AdAvailability;
import org.gs.customlist.module.classess.Constants;
import org.gs.customlist.module.classess.PreferenceHelper;
import org.gs.customlist.module.listener.AdListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * This is the list the RecyclerView shows, held by reference to the caller's list, so filter's
     * clear and add change that same list object.
     */
    private ArrayList<VideoItem> items;
    /**
     * A snapshot copy taken in the constructor and never refreshed by the code here, so filter
     * always works against the items present when the adapter was built.
     */
    private ArrayList<VideoItem> allItems;
    /**
     * Static, so each new adapter replaces it, and messages sent to it reach only the most
     * recently built adapter.
     */
    public static Handler selectionHandler;
    /**
     * True while taps toggle selection instead of playing. A long press or message 100 sets it; an
     * emptied selection or any other message clears it.
     */
    private boolean selectionMode;

    /**
     * Passed on unchanged to DeleteVideoTask.
     */
    private Handler refreshHandler;
    public VideoListAdapter(Activity activity, final ArrayList<VideoItem> items, Handler refreshHandler) {
        this.activity = activity;
        this.items = items;
        this.allItems=new ArrayList<>(items);
        this.refreshHandler=refreshHandler;



        // Message 100 selects every video item; any other message clears the selection
        selectionHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 100) {
                    selectionMode = true;
                    MyApplication.selectedVideos.clear();
                    for (int i = 0; i < items.size(); i++) {
                        // Only type 1 items are videos, so ad rows never enter the selection.
                        if( items.get(i).getType()==1) {
                            items.get(i).setSelected(true);
                            MyApplication.selectedVideos.add(items.get(i));
                            notifyItemChanged(i);
                        }
                    }
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).isSelected()) {
                            items.get(i).setSelected(false);
                            notifyItemChanged(i);
                        }
                    }
                    selectionMode = false;
                    // Replaces the list with a new object rather than clearing it, so code still
                    // holding the old list object keeps its contents.
                    MyApplication.selectedVideos = new ArrayList<>();
                    MainActivity.selectionHandler.sendMessage(new Message());
                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a video row; any other type, including ads, maps to view type 2.
        if(items.get(position).getType()==1)
            return 1;
        else
            return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(1==viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.itemprivate_videolist, parent, false);
            return new VideoViewHolder(view);
        }
        else if (2==viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_ads, parent, false);
            return new AdViewHolder(view);
        }
        // Reached only for a view type other than 1 or 2, which getItemViewType never returns.
        throw new RuntimeException("The type has to be ONE or TWO");
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        // Ad rows (view type 2) get no binding here and are shown as inflated.
        if (holder.getItemViewType() == 1){
            // Binding runs in a runnable posted to the current thread's looper, so the views are
            // filled after onBindViewHolder returns. The runnable captures position as it was at
            // bind time, and every listener below indexes items with that value.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    final ImageView thumbnail=holder.itemView.findViewById(R.id.privatevideoThumb);
                    ImageView moreOption=holder.itemView.findViewById(R.id.privatevideolistmoreOption);
                    final TextView videoName=holder.itemView.findViewById(R.id.privatevideoName);
                    final TextView videoSize=holder.itemView.findViewById(R.id.privatevideoSize);
                    final TextView videoDuration=holder.itemView.findViewById(R.id.privatevideoDuration);
                    RelativeLayout layout=holder.itemView.findViewById(R.id.privatevideoLayout);
                    final RelativeLayout selectLayout=holder.itemView.findViewById(R.id.privateselectLayout);
                    // Glide loads an image from the video file path for the thumbnail;
                    // DiskCacheStrategy.ALL caches both the source and the decoded result on disk.
                    Glide.with(activity).load(items.get(position).getPath()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(thumbnail);
                    videoName.setText(items.get(position).getName());
                    // The size must be a numeric string, because this parse is not guarded. A
                    // duration that fails to parse leaves the text view empty.
                    videoSize.setText(formatSize(Long.parseLong(items.get(position).getSize())));
                    try {
                        videoDuration.setText(formatDuration(Long.parseLong(items.get(position).getDuration())));
                    } catch (Exception e) {
                        videoDuration.setText("");
                    }
                    // The overlay mirrors the item's selected flag, so calling notifyItemChanged
                    // after flipping the flag rebinds the row and redraws it.
                    if (items.get(position).isSelected())
                        selectLayout.setVisibility(View.VISIBLE);
                    else
                        selectLayout.setVisibility(View.GONE);

                    // A long press enters selection mode with this item selected and asks
                    // MainActivity to update its selection UI. It consumes the press, so no click
                    // follows on release.
                    layout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            selectionMode = true;
                            // Keeps an item that is already selected from being added to
                            // selectedVideos a second time when it is long pressed again.
                            if (!items.get(position).isSelected())
                                MyApplication.selectedVideos.add(items.get(position));
                            items.get(position).setSelected(true);
                            notifyItemChanged(position);
                            MainActivity.selectionHandler.sendMessage(new Message());
                            return true;
                        }
                    });

                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In selection mode a tap toggles the row. For example, with A and B
                            // selected, tapping A leaves one item; tapping B then empties the
                            // list, and the check below ends the mode.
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
                                // The player receives the whole current list, filtered or not,
                                // plus the index into it, so position must match items as shown.
                                MyApplication.playlist.clear();
                                MyApplication.playlist.addAll(items);
                                Intent intent = new Intent(activity, PlayerActivity.class);
                                intent.setAction("video_list");
                                intent.putExtra("position", position);
                                AdAvailability adAvailability=new AdAvailability(activity);
                                // AdAvailability decides whether the ad path is tried at all;
                                // otherwise the player opens at once.
                                if(adAvailability.isAvailable())
                                    startWithAd(intent);
                                else
                                    activity.startActivity(intent);
                            }

                            // Runs after either branch. After a play tap with nothing selected, it
                            // also messages MainActivity, resetting a selection mode that was
                            // already off.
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
                            // The sheet receives the file path and the bind-time position; its
                            // actions read items through that position.
                            showMoreOptions(items.get(position).getPath(), position);
                        }
                    });
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // Counts ad rows as well as videos.
        return items.size();
    }

    @SuppressLint("DefaultLocale")
    private String formatDuration(long millis) {

        // Hours are not capped, while minutes and seconds are remainders. For example, 3,725,000
        // ms is 3725 s, so hours are 1, minutes are 62 minus 60 = 2, seconds are 3725 minus 3720 =
        // 5, and the result is 01:02:05.
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }


    /**
     * Picks the largest unit whose value is above 1, dividing by 1024 at each step. For example,
     * 1,572,864 bytes is 1536 KB and 1.5 MB, and since GB is below 1 the result is "1.50 mb".
     * Exactly 1024 bytes gives a KB value of 1, which is not above 1, so the result is "1024.00
     * b".
     */
    private String formatSize(long sizeBytes) {
        double B = sizeBytes;
        double KB = B / 1024;
        double MB = KB / 1024;
        double GB = MB / 1024;
        double tb = GB / 1024;
        // The pattern always gives two decimals; the decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("0.00");


        return tb > 1 ? df.format(tb).concat(" tb")
                : GB > 1 ? df.format(GB).concat(" gb")
                : MB > 1 ? df.format(MB).concat(" mb")
                : KB > 1 ? df.format(KB).concat(" kb")
                : df.format(B).concat(" b");
    }

    /**
     * Builds a bottom sheet of actions for one video. Each action dismisses the sheet before doing
     * its work.
     */
    private void showMoreOptions(final String path, final int position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_private_moreoption);


        LinearLayout shareLayout = dialog.findViewById(R.id.privateshareLayout);
        LinearLayout hideLayout = dialog.findViewById(R.id.privatehideLayout);
        LinearLayout unhideLayout = dialog.findViewById(R.id.privateunhideLayout);
        LinearLayout deleteLayout = dialog.findViewById(R.id.privatedeleteLayout);
        // The row with this id opens the details sheet.
        LinearLayout detailLayout = dialog.findViewById(R.id.privaterenameLayout);

        // On page index 2 of MainActivity's pager the sheet offers Unhide in place of Hide; every
        // other page offers Hide.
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
                    // FileProvider needs an authority equal to the package name plus ".provider".
                    // A path outside its configured roots throws, and the catch below shows a
                    // toast instead.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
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


        hideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                new AlertDialog.Builder(activity)
                        .setTitle("Confirmation")
                        .setMessage("Do you want to Hide this video?")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Reuses the shared selectedVideos list as a one-item list
                                        // for the task, which replaces any selection in progress.
                                        MyApplication.selectedVideos.clear();
                                        MyApplication.selectedVideos.add(items.get(position));
                                        new MainActivity.HideVideosTask(MyApplication.selectedVideos, activity).execute();
                                    }
                                }
                        ).setNegativeButton("Cancel", null).create().show();

            }
        });


        unhideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new AlertDialog.Builder(activity)
                        .setTitle("Confirmation")
                        .setMessage("Do you want to Unhide this video?")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Same one-item reuse of selectedVideos as in the hide
                                        // action, here for UnhideVideosTask.
                                        MyApplication.selectedVideos.clear();
                                        MyApplication.selectedVideos.add(items.get(position));
                                        new MainActivity.UnhideVideosTask(MyApplication.selectedVideos, activity).execute();
                                    }
                                }
                        ).setNegativeButton("Cancel", null).create().show();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new AlertDialog.Builder(activity)
                        .setTitle("Confirmation")
                        .setMessage("Do you want to Delete this video?")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Delete works on a list holding one file and passes
                                        // refreshHandler along. The adapter itself removes nothing
                                        // from items.
                                        ArrayList<File> fileList = new ArrayList<>();
                                        fileList.add(new File(path));
                                        new DeleteVideoTask(activity, fileList, refreshHandler).execute();
                                    }
                                }
                        ).setNegativeButton("Cancel", null).create().show();
            }
        });


        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    BottomSheetDialog detailDialog = new BottomSheetDialog(activity);
                    detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    detailDialog.setContentView(R.layout.dialog_private_videodetail);

                    TextView nameDetail=detailDialog.findViewById(R.id.privatenameDetail);
                    TextView pathDetail=detailDialog.findViewById(R.id.privatepathDetail);
                    TextView durationDetail=detailDialog.findViewById(R.id.privatedurationDetail);
                    TextView sizeDetail=detailDialog.findViewById(R.id.privatesizeDetail);
                    TextView resolutionDetail=detailDialog.findViewById(R.id.privateresolutionDetail);
                    TextView dateDetail=detailDialog.findViewById(R.id.privatedateDetail);

                    nameDetail.setText("Name : " + items.get(position).getName());
                    pathDetail.setText("Path : " + items.get(position).getPath());
                    // A non-numeric size or duration throws into the outer catch, so the details
                    // sheet is shown only when every field parses.
                    sizeDetail.setText("Size : " + formatSize(Long.parseLong(items.get(position).getSize())));
                    durationDetail.setText("Duration : " +formatDuration(Long.parseLong(items.get(position).getDuration())));

                    File f = new File(items.get(position).getPath());

                    // File.lastModified returns 0 for a missing file, which formats as the epoch
                    // date in the local time zone.
                    dateDetail.setText("Date : "+new SimpleDateFormat("MMM dd,yyyy").format(new Date(f.lastModified())));


                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(items.get(position).getPath());

                        // extractMetadata can return null for a file with no video track. The parse
                        // then throws, the catch below tells the user, and no details sheet appears.
                        int videoWidth= Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

                        int videoHeight= Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        resolutionDetail.setText("Resolution :"+videoWidth + "*" + videoHeight);
                    } finally {
                        // Releasing in finally frees the retriever even when a parse above throws.
                        retriever.release();
                    }


                    detailDialog.show();
                }
                catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(activity, "Can't show details of this video", Toast.LENGTH_SHORT).show();
                }
            }
        });


        dialog.show();
    }

    /**
     * The holders carry no fields; each bind looks views up again with findViewById.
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

    /**
     * Clears the shown list first, then refills it from allItems: an empty text restores
     * everything, otherwise names are matched as case-insensitive substrings. For example, "cat"
     * matches "My Cat.mp4". Ad items are tested by name as well.
     */
    public void filter(final String text) {

        items.clear();

        if(text.length()==0){
            items.addAll(allItems);
        }
        else {
            for (VideoItem s : allItems)

            {
                Log.e("==>>>",s.getName()+"  "+text);
                if (s.getName().toLowerCase().contains(text.toLowerCase()))
                {
                    items.add(s);
                }
            }
        }
        notifyDataSetChanged();

    }

    // Starts the intent, at random first showing an interstitial ad
    public void startWithAd(final Intent intent){
        // With SHOW_ONCE_KEY on, the random ad is tried only while Constants.adShown is false, so
        // once an ad has shown, later calls start the intent directly. With the key off, the
        // chance applies on every call.
        if (PreferenceHelper.getBoolean(activity, Constants.SHOW_ONCE_KEY)) {
            if (!Constants.adShown) {
                Random rand;
                // Random.nextInt(n) yields 0 to n-1, so the ad shows with a chance of 1 in n,
                // which is one third with the default of 3. With n equal to 1 the value is always
                // 0, so no ad shows; n must be positive or nextInt throws.
                int n = PreferenceHelper.getInt(activity, Constants.AD_FREQUENCY_KEY, 3);
                rand = new Random();
                if (rand.nextInt(n) == 1) {
                    // The intent starts from onAdClosed or onAdFailed, so the player opens only
                    // after the ad ends or fails; onAdShown starts nothing.
                    AdListener adListener = new AdListener() {
                        @Override
                        public void onAdShown() {
                            Constants.adShown = true;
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
                    // The listener is set on the shared AdManager singleton before showing,
                    // replacing any earlier listener.
                    AdManager.getInstance().setAdListener(adListener);
                    AdManager.getInstance().showInterstitial();
                } else{
                    activity.startActivity(intent);
                }
            } else{
                activity.startActivity(intent);
            }
        } else{
            Random rand;
            int n = PreferenceHelper.getInt(activity, Constants.AD_FREQUENCY_KEY, 3);
            rand = new Random();
            // This branch skips the adShown check. onAdShown still sets the flag, which matters
            // only once SHOW_ONCE_KEY is on.
            if (rand.nextInt(n) == 1) {
                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdShown() {
                        Constants.adShown = true;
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

            AdManager.getInstance().setAdListener(adListener);
            AdManager.getInstance().showInterstitial();
            }
            else{
                activity.startActivity(intent);
            }


        }
    }

}
