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

/**
 * Shows one row per folder name, and tapping a row sends that name to the supplied handler.
 */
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
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindFolder((FolderViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * The array must not be null, because getItemCount reads its length.
     */
    public FolderAdapter(Activity activity2, String[] strArr, Handler handler2) {
        this.activity = activity2;
        this.folderNames = strArr;
        this.handler = handler2;
    }

    public FolderViewHolder createHolder(ViewGroup viewGroup, int i) {
        return new FolderViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_folderlist, null));
    }

    public void bindFolder(final FolderViewHolder holder, final int i) {
        // The Handler is bound to the calling thread's looper, so the views are filled on a later
        // loop turn, after onBindViewHolder returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ImageView folderThumb = (ImageView) holder.itemView.findViewById(R.id.folderThumb);
                TextView foldreName = (TextView) holder.itemView.findViewById(R.id.folderName);
                TextView totalVideo = (TextView) holder.itemView.findViewById(R.id.totalVideo);
                RelativeLayout folderLayout = (RelativeLayout) holder.itemView.findViewById(R.id.folderLayout);
                // Position i is fixed at bind time, and the row reads folderNames[i] both here and
                // on click, so the array must keep that index.
                foldreName.setText(FolderAdapter.this.folderNames[i]);
                folderThumb.setImageResource(R.drawable.ic_folder);
                folderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message message = new Message();
                        // Receivers recognise a folder tap by what == 100 and read the folder name
                        // from obj.
                        message.what = 100;
                        message.obj = FolderAdapter.this.folderNames[i];
                        FolderAdapter.this.handler.sendMessage(message);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.folderNames.length;
    }
}
