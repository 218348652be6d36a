/*
 * Tells single taps from double taps on RecyclerView item views and reports them to the
 * CameraListAdapter's itemListener. A first tap stores its time and posts a delayed single-tap
 * report on the main looper. A second tap within the system double-tap timeout cancels that report
 * and sends a double tap instead. Subclasses must be RecyclerItemClickSupport.ItemClickHandler,
 * and its support's listener must be a ClickForwarder, or the casts fail.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

abstract public class DoubleTapClickListener implements View.OnClickListener {

    public final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    /**
     * 0 means no tap is pending, so the first tap's duration is the whole epoch time, far above
     * the timeout.
     */
    public long lastClickTime = 0;
    public Handler handler = new Handler(Looper.getMainLooper());

    // Single and double taps on a list item are forwarded to the camera list's item listener
    @Override
    public void onClick(final View view) {
        long clickTime = System.currentTimeMillis();
        long duration = clickTime - lastClickTime;
        // For example, with a 300 ms timeout, taps at 1,000 and 1,200 ms give a duration of 200
        // and count as a double tap.
        if (duration < doubleTapTimeout) {
            // Drops the pending single-tap runnable, the only thing this instance posts, so the
            // first tap is not also reported.
            handler.removeCallbacksAndMessages(null);
            lastClickTime = 0;
            RecyclerItemClickSupport support = ((RecyclerItemClickSupport.ItemClickHandler) this).outer;
            if (support.itemClickListener != null) {
                // The position is read when the report is made, not at the tap, and NO_POSITION
                // skips the report.
                int position = support.recyclerView.getChildViewHolder(view).getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    CameraListAdapter.CameraItemListener listener =
                            ((CameraListAdapter.ClickForwarder) support.itemClickListener).outer.itemListener;
                    if (listener != null) {
                        listener.onItemDoubleClick(position);
                    }
                }
            }
        } else {
            lastClickTime = clickTime;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerItemClickSupport support =
                            ((RecyclerItemClickSupport.ItemClickHandler) DoubleTapClickListener.this).outer;
                    if (support.itemClickListener != null) {
                        int position = support.recyclerView.getChildViewHolder(view).getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            CameraListAdapter.CameraItemListener listener =
                                    ((CameraListAdapter.ClickForwarder) support.itemClickListener).outer.itemListener;
                            if (listener != null) {
                                listener.onItemSingleClick(position);
                            }
                        }
                    }
                    lastClickTime = 0;
                }
            }, doubleTapTimeout);
        }
    }
}
