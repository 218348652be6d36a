/*
 * Shows a looping tutorial video with a message that fades in, inside a FrameLayout the fragment
 * fills itself so the content can be rebuilt on a configuration change. inflateLayout replaces the
 * container's children and rebinds every view field, so earlier references go stale after each
 * call. firstPlay decides whether refreshView fades the message in or restarts the video, and
 * whether onResume starts playback. A configuration change sets firstPlay back to true and runs
 * the fade again.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.talvovio.ipcamerarecorder.AspectRelativeLayout;
import com.talvovio.ipcamerarecorder.IntroActivity;
import com.talvovio.ipcamerarecorder.R;

public class TutorialFragment extends BaseCameraFragment {

    public boolean firstPlay = true;
    public TextView messageView;
    public VideoView videoView;
    public Button skipButton;
    public View blackView;

    @Override
    public void refreshView() {
        // The first refresh only fades the message in; later ones rewind the video to 0 and play
        // it.
        if (firstPlay) {
            firstPlay = false;
            fadeInMessage();
        } else {
            // re-start playing video
            videoView.stopPlayback();
            videoView.seekTo(0);
            videoView.start();
            videoView.resume();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        firstPlay = true;
        // getView() is the FrameLayout from onCreateView, so the new layout goes into the same
        // container.
        inflateLayout(LayoutInflater.from(getActivity()), (ViewGroup) getView());
        // fade in message again after rotating screen
        fadeInMessage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // this is a container layout not root layout, so inflate layout by our self
        FrameLayout view = new FrameLayout(getActivity());
        inflateLayout(inflater, view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Playback starts here only after the first refresh has happened.
        super.onResume();
        // don't need start video immediately when playing first time
        if (!firstPlay) videoView.start();
    }

    public final void inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // Clears old children first. inflate with a root attaches the layout to container and
        // returns container, so the findViewById calls below search the new children.
        container.removeAllViewsInLayout();
        View view = inflater.inflate(R.layout.fragment_tutorial, container);

        // find views
        skipButton = view.findViewById(R.id.skipTutorialButton);
        messageView = view.findViewById(R.id.messageTextView);
        videoView = view.findViewById(R.id.tutorialVideoView);
        blackView = view.findViewById(R.id.blackView);

        AspectRelativeLayout layout = view.findViewById(R.id.aspectRelativeLayout);
        layout.aspectMode = 3;
        layout.aspectRatio.defaultRatio = 1.0;

        // play demo video
        videoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.tutorial));
        // Restarting on completion makes the video loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // loop playing
                videoView.start();
            }
        });

        // Hidden on every inflate, including after a configuration change.
        skipButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jump to next page
            final IntroActivity activity = (IntroActivity) getActivity();
            // getActivity() is null once the fragment is detached; otherwise the pager moves to
            // page index 1.
            if (activity != null)
                activity.viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Runs in two steps: a 2 s alpha ramp from 0 to 1 on messageView, then, when that ends, a 1 s
     * animator from 0 to 1 whose updates and end go to AlphaAnimatorUpdateListener and
     * ViewRevealAnimatorListener for this fragment.
     */
    public final void fadeInMessage() {
        // fade in message
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        // add animation update listener to change message view alpha value
        anim.setDuration(2000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                messageView.setAlpha(alpha);
            }
        });
        // listener to start the next animation after animating complete
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator nextAnim = ValueAnimator.ofFloat(0f, 1f);
                nextAnim.setDuration(1000);
                nextAnim.addUpdateListener(new AlphaAnimatorUpdateListener(TutorialFragment.this));
                nextAnim.addListener(new ViewRevealAnimatorListener(TutorialFragment.this));
                nextAnim.start();
            }
        });
        anim.start();
    }


}
