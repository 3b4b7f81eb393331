/*
 * Supplies the three pages of the main pager and builds a new fragment for whichever position is
 * asked for. Page 1 is the folder list, page 2 depends on a stored pattern password, and position
 * 0 (or any other number) gets the video list.
 */
package galrito.videolocker.videoplayer.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import galrito.videolocker.videoplayer.MainActivity;
import galrito.videolocker.videoplayer.Utils.Constants;
import galrito.videolocker.videoplayer.Utils.PrefsHelper;
import galrito.videolocker.videoplayer.fragments.FolderFragment;
import galrito.videolocker.videoplayer.fragments.NoSecurityFragment;
import galrito.videolocker.videoplayer.fragments.PrivateFragment;
import galrito.videolocker.videoplayer.fragments.VideoListHandlers;

public class MainPagerAdapter extends FragmentPagerAdapter {

    Activity activity;

    public MainPagerAdapter(FragmentManager fm, MainActivity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls getItem only when no fragment exists yet for that page. The
        // password check for page 2 therefore happens when that page is first created, not on
        // every swipe.
        if (position == 1) {
            return new FolderFragment(activity);
        } else if(position == 2){
            // a stored pattern password means the private tab is secured
            if(PrefsHelper.getString(activity, Constants.patternPasswordKey) != null){
                return new PrivateFragment(activity);
            }else {
                return new NoSecurityFragment(activity);
            }
        }
        return new VideoListHandlers(activity);
    }

    @Override
    public int getCount() {
        // Fixed count, so positions 0 to 2 are the only ones getItem receives.
        return 3;
    }
}
