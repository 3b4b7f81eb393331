/*
 * Shows a screen whose blinking button opens the SecurityQuestion activity.
 */
package galrito.videolocker.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import galrito.videolocker.videoplayer.R;
import galrito.videolocker.videoplayer.Security.SecurityQuestion;

/**
 * The lint suppression allows the Activity constructor. If the no-argument constructor is used,
 * onAttach sets activity before the view exists.
 */
@SuppressLint("ValidFragment")
public class NoSecurityFragment extends Fragment {

    View rootView;
    Animation blinkAnimation;
    Button setPasswordButton;
    Activity activity;

    public NoSecurityFragment() {
    }

    public NoSecurityFragment(Activity activity) {
        this.activity=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nosecurity, container, false);
        setupButton();
        return rootView;
    }


    private void setupButton() {
        setPasswordButton = rootView.findViewById(R.id.setpassword);
        // The animation and the click both use activity, so it must be set before onCreateView,
        // either by the constructor or by onAttach.
        blinkAnimation = AnimationUtils.loadAnimation(activity, R.anim.blink);
        setPasswordButton.startAnimation(blinkAnimation);
        setPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the host Activity's context.
                activity.startActivity(new Intent(activity, SecurityQuestion.class));
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment takes part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity.
        if(activity==null){
            activity=(Activity)context;
        }
    }
}
