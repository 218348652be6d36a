/*
 * When the reveal animation ends, starts the tutorial fragment's video, shows it in place of the
 * black cover view and, 11,000 ms later, shows the skip button.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;

public class ViewRevealAnimatorListener extends AnimatorListenerAdapter {

    public final TutorialFragment owner;

    public ViewRevealAnimatorListener(TutorialFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.videoView.start();
        owner.videoView.setVisibility(View.VISIBLE);
        owner.blackView.setVisibility(View.GONE);
        // Handler() binds to the calling thread's looper, so the skip button is shown on that
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                owner.skipButton.setVisibility(View.VISIBLE);
            }
        }, 11000);
    }
}
