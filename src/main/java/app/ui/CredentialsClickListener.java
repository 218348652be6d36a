/*
 * Sends a tap on a row's credentials button to the adapter's itemListener as onCredentialsClick,
 * with the position fixed at bind time; does nothing when itemListener is null.
 */
package app.ui;

import android.view.View;

public class CredentialsClickListener implements View.OnClickListener {

    public final CameraListAdapter adapter;
    public final int position;

    public CredentialsClickListener(CameraListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        CameraListAdapter.CameraItemListener clickListener = adapter.itemListener;
        if (clickListener != null) {
            clickListener.onCredentialsClick(position);
        }
    }
}
