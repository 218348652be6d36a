/*
 * Copies each animated float onto the tutorial fragment's blackView as its alpha, and skips
 * updates while blackView is null.
 */
package app.ui;

import android.animation.ValueAnimator;

public class AlphaAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final TutorialFragment owner;

    public AlphaAnimatorUpdateListener(TutorialFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce float values, or this cast fails.
        float animValue = (float)animation.getAnimatedValue();
        if (owner.blackView != null) {
            owner.blackView.setAlpha(animValue);
        }
    }
}
