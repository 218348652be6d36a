/*
 * Animates an ArchiveBrowserView over 300 ms between its saved expanded height and a collapsed
 * height that ends at the bottom of its buttons row, and swaps the expand icon on the way. The
 * listener reads and writes the view's expanded and expandedHeight fields directly, so those
 * fields are state shared between it and the view.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.talvovio.ipcamerarecorder.ArchiveBrowserView;
import com.talvovio.ipcamerarecorder.R;

public class ArchiveToggleListener implements View.OnClickListener {

    public final ArchiveBrowserView browserView;

    public ArchiveToggleListener(ArchiveBrowserView browserView) {
        this.browserView = browserView;
    }

    @Override
    public void onClick(View view) {
        final ArchiveBrowserView browser = this.browserView;
        // While the browser is expanded, a click collapses it to the bottom
        // of the buttons row.
        if (this.browserView.expanded) {
            // Remember the expanded height, then collapse down to the buttons row
            browser.expandedHeight = browser.getMeasuredHeight();

            // Both ends of the animation are read when the click happens, so a layout change
            // during the animation does not move the target.
            ValueAnimator va = ValueAnimator.ofInt(browser.getMeasuredHeight(), this.browserView.findViewById(R.id.buttonsLinearLayout).getBottom());
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    // Each frame writes the new height into the layout params and sets them again,
                    // which requests a relayout at that height.
                    ViewGroup.LayoutParams params = browser.getLayoutParams();
                    params.height = value;
                    browser.setLayoutParams(params);

                    // The icon is set again on every frame; the collapse shows the expand-less
                    // drawable and the expansion the expand-more one.
                    ArchiveToggleListener.this.browserView.expandButton.setImageDrawable(ArchiveToggleListener.this.browserView.getResources().getDrawable(R.drawable.ic_action_expand_less_color));
                }
            });
            va.setDuration(300);
            va.start();
        }
        else {
            // Grows back to expandedHeight, the height saved by the collapse branch.
            ValueAnimator va = ValueAnimator.ofInt(browser.getMeasuredHeight(), this.browserView.expandedHeight);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = browser.getLayoutParams();
                    params.height = value;
                    browser.setLayoutParams(params);

                    ArchiveToggleListener.this.browserView.expandButton.setImageDrawable(ArchiveToggleListener.this.browserView.getResources().getDrawable(R.drawable.ic_action_expand_more_color));
                }
            });
            va.setDuration(300);
            va.start();
        }
        // The flag flips as soon as the animation starts, not when it ends, so a second click
        // during the animation starts the opposite animation from the height measured at that
        // moment.
        this.browserView.expanded = !this.browserView.expanded;
    }
}
