/*
 * RecyclerView adapter that shows one row per entry of a folder-name array, each with a folder
 * icon. Tapping a row sends a message to the caller's handler with what set to 100 and the folder
 * name in obj. Each row's views are filled in a runnable posted from onBindViewHolder, not
 * directly during the bind.
 */
package galrito.videolocker.videoplayer.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galrito.videolocker.videoplayer.R;

public class FolderAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private String[] folderNames;
    private Handler handler;

    class FolderViewHolder extends RecyclerView.ViewHolder {
        FolderViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFolder((FolderViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public FolderAdapter(Activity activity, String[] folderNames, Handler handler) {
        this.activity = activity;
        this.folderNames = folderNames;
        this.handler = handler;
    }

    public FolderViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent means the layout_* attributes on the item layout's root are
        // not applied.
        return new FolderViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_folderlist, null));
    }

    public void bindFolder(final FolderViewHolder holder, final int position) {
        // A Handler created here uses the current thread's looper, so the row is filled after
        // onBindViewHolder returns. Queued runnables run in order, so if a holder is rebound
        // first, the later bind is the one that sticks.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ImageView folderThumb = holder.itemView.findViewById(R.id.folderThumb);
                TextView folderName = holder.itemView.findViewById(R.id.folderName);
                TextView totalVideo = holder.itemView.findViewById(R.id.totalVideo);
                RelativeLayout folderLayout = holder.itemView.findViewById(R.id.folderLayout);
                // The position is fixed at bind time, and the row reads folderNames[position] both
                // here and on click, so the array must keep that index.
                folderName.setText(FolderAdapter.this.folderNames[position]);
                folderThumb.setImageResource(R.drawable.ic_folder);
                folderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message message = new Message();
                        // 100 lets the receiving handler tell this message apart, and obj carries
                        // the tapped folder's name as a String.
                        message.what = 100;
                        message.obj = FolderAdapter.this.folderNames[position];
                        FolderAdapter.this.handler.sendMessage(message);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the array length and is fixed until the adapter is given a new array.
        return this.folderNames.length;
    }
}
