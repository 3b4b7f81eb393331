/*
 * Plays one video: takes the item at the "position" extra from the shared MyApplication.playlist
 * and hands its path to a VideoView with playback controls, starting at once.
 */
package galrito.videolocker.videoplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the item of MyApplication.playlist at the "position" extra.
 */
public class PlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Defaults to 0 when the extra is missing; the caller must fill MyApplication.playlist
        // first, since get throws on an empty list or a position past its end.
        int position = getIntent().getIntExtra("position", 0);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(MyApplication.playlist.get(position).getPath());
        videoView.start();
    }
}
