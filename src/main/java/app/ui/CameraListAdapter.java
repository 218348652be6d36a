/*
 * Adapts a list of IpCamera objects to RecyclerView rows, each with the camera name, a formatted
 * timestamp, status icons, a live CameraSurfaceView and an optional credentials button. The
 * cameras list is held as given, not copied, so a caller that changes it must also call a notify
 * method. The constructor hooks up item clicks: a ClickForwarder set on the view's
 * RecyclerItemClickSupport lets DoubleTapClickListener reach itemListener, and each bind gives the
 * credentials button its own CredentialsClickListener. Every bind reads the camera's imageParams
 * afresh, and setStreamId rebinds all rows so the new stream id reaches every surface.
 */
package app.ui;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.ipcamerarecorder.AspectRelativeLayout;
import com.talvovio.ipcamerarecorder.CameraSurfaceView;
import com.talvovio.ipcamerarecorder.IpCamera;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.R;

import java.util.ArrayList;

import app.util.AppUtils;

/**
 * Binds IpCamera entries to rows. streamId 1 hides the status icons and error message.
 * checkMode 2 shows the selection icon and allows the credentials button.
 */
public class CameraListAdapter extends RecyclerView.Adapter {
    /**
     * Callbacks for row taps and for the credentials button; each receives the row's adapter
     * position.
     */
    public interface CameraItemListener {
        void onItemSingleClick(int position);
        void onItemDoubleClick(int position);
        void onCredentialsClick(int position);
    }

    /**
     * Handed to every row's surface view in onBindViewHolder.
     */
    public Handler handler;
    public RecyclerView recyclerView;
    public ArrayList<IpCamera> cameras;
    /**
     * Compared with 1 in every bind and copied into each surface; change it through setStreamId so
     * that visible rows are rebound.
     */
    public int streamId;
    /**
     * Only the value 2 has an effect here: it shows the selection icon and is one of the three
     * conditions for the credentials button.
     */
    public int checkMode;
    public boolean showSelection;
    /**
     * When true, every row hides its details text, message text and credentials button.
     */
    public boolean readOnly;

    public final CameraItemListener itemListener;

    /**
     * Keeps a reference to the enclosing adapter, so DoubleTapClickListener, which only sees the
     * click support's listener, can cast it back and reach itemListener.
     */
    class ClickForwarder implements RecyclerItemClickSupport.OnItemClickListener {
        CameraListAdapter outer = CameraListAdapter.this;
    }

    public CameraListAdapter(ArrayList<IpCamera> cameras, final RecyclerView recyclerView,
                             CameraItemListener itemListener, Handler handler,
                             int streamId, int checkMode,
                             boolean showSelection, boolean readOnly) {
        this.cameras = cameras;
        this.recyclerView = recyclerView;
        this.handler = handler;
        this.streamId = streamId;
        this.checkMode = checkMode;
        this.itemListener = itemListener;
        this.showSelection = showSelection;
        this.readOnly = readOnly;

        // Reuses the click support stored under the item_click_support tag when one exists and
        // creates one otherwise; in both cases its listener becomes a new ClickForwarder bound to
        // this adapter.
        RecyclerItemClickSupport rics = (RecyclerItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (rics == null) {
            rics = new RecyclerItemClickSupport(recyclerView);
        }
        rics.itemClickListener = new ClickForwarder();
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
        // When rows exist, a range change rebinds each one in place; an empty list falls back to a
        // full data-set change.
        int itemCount = getItemCount();
        if (itemCount > 0) {
            notifyItemRangeChanged(0, itemCount);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
        IpCamera camera = cameras.get(position);
        cameraViewHolder.titleText.setText(camera.name);
        cameraViewHolder.detailsText.setText(AppUtils.formatDateTime(camera.imageParams.timeStampMs));
        cameraViewHolder.selectedIcon.setImageResource(camera.selected ? R.drawable.ic_action_check_circle_color : R.drawable.ic_action_radio_button_unchecked_color);
        // showSelection forces the icon to show even when checkMode is not 2; the drawable itself
        // follows camera.selected.
        cameraViewHolder.selectedIcon.setVisibility(checkMode == 2 || showSelection ? View.VISIBLE : View.GONE);
        // Status icons show only outside streamId 1 and only while errorCode is 0.
        if (camera.imageParams.uploading &&
                streamId != 1 && camera.imageParams.errorCode == 0) {
            cameraViewHolder.uploadingImage.setVisibility(View.VISIBLE);
        } else {
            cameraViewHolder.uploadingImage.setVisibility(View.GONE);
        }
        if (camera.imageParams.viewer &&
                streamId != 1 && camera.imageParams.errorCode == 0) {
            // While viewing, exactly one of the live and frozen viewer icons is shown, chosen by
            // frozenImage.
            cameraViewHolder.viewerImage.setVisibility(camera.imageParams.frozenImage ? View.GONE : View.VISIBLE);
            cameraViewHolder.viewerFrozenImage.setVisibility(camera.imageParams.frozenImage ? View.VISIBLE : View.GONE);
        } else {
            cameraViewHolder.viewerImage.setVisibility(View.GONE);
            cameraViewHolder.viewerFrozenImage.setVisibility(View.GONE);
        }
        if (camera.imageParams.motionEnabled &&
                streamId != 1 && camera.imageParams.errorCode == 0) {
            cameraViewHolder.motionImage.setVisibility(View.VISIBLE);
            cameraViewHolder.motionImage.setImageResource(camera.imageParams.motionDetected ? R.drawable.ic_action_directions_run_color : R.drawable.ic_action_directions_run_dark);
        } else {
            // INVISIBLE rather than GONE keeps the motion icon's space in the layout; when shown,
            // its drawable tells motionDetected apart.
            cameraViewHolder.motionImage.setVisibility(View.INVISIBLE);
        }
        // The recording icons ignore errorCode: state 1 shows the recording icon, state 2 shows
        // the wait icon, and any other value shows neither.
        cameraViewHolder.recordingImage.setVisibility(camera.imageParams.recordingState == 1 &&
                streamId != 1 ? View.VISIBLE : View.INVISIBLE);
        cameraViewHolder.recordingWaitImage.setVisibility(camera.imageParams.recordingState == 2 &&
                streamId != 1 ? View.VISIBLE : View.INVISIBLE);
        if (streamId == 1) {
            cameraViewHolder.messageText.setVisibility(View.GONE);
            cameraViewHolder.detailsText.setVisibility(readOnly ? View.GONE : (camera.imageParams.errorCode == 0 ? View.VISIBLE : View.GONE));
        } else {
            // A nonzero errorCode replaces the details line with a status message built from
            // connectionState.
            if (camera.imageParams.errorCode != 0) {
                cameraViewHolder.messageText.setText(AppUtils.getConnectionStatusStr(IpCameraRecorderApp.getAppContext(), camera.imageParams.connectionState));
                cameraViewHolder.messageText.setVisibility(readOnly ? View.GONE : View.VISIBLE);
                cameraViewHolder.detailsText.setVisibility(View.GONE);
            } else {
                cameraViewHolder.messageText.setVisibility(View.GONE);
                cameraViewHolder.detailsText.setVisibility(readOnly ? View.GONE : View.VISIBLE);
            }
        }
        cameraViewHolder.hatchedView.setVisibility(camera.imageParams.errorCode != 0 ? View.VISIBLE : View.GONE);
        cameraViewHolder.waitingProgress.setVisibility(camera.imageParams.waitingImage ? View.VISIBLE : View.GONE);
        // Shown only when all three hold: not read-only, checkMode 2 and connectionState 2; for
        // example, checkMode 2 with connectionState 1 keeps it hidden.
        cameraViewHolder.credentialsButton.setVisibility(readOnly || checkMode != 2 ||
                        camera.imageParams.connectionState != 2 ?
                View.GONE : View.VISIBLE);
        // A new listener is set on every bind, so it reports the position from this holder's
        // latest bind.
        cameraViewHolder.credentialsButton.setOnClickListener(new CredentialsClickListener(this, position));
        // The surface gets the camera id, the stream id, the adapter's handler and
        // message code 1.
        cameraViewHolder.surfaceView.cameraId = camera.cameraId;
        cameraViewHolder.surfaceView.streamId = streamId;
        cameraViewHolder.surfaceView.handler = handler;
        cameraViewHolder.surfaceView.messageWhat = 1;
        cameraViewHolder.aspectLayout.aspectMode = 2;
        // A known image size sets the ratio from width and height; if either is 0 the default
        // ratio is used, which equals 16/9.
        if (camera.imageParams.width != 0 && camera.imageParams.height != 0) {
            cameraViewHolder.aspectLayout.setAspectRatio(camera.imageParams.width, camera.imageParams.height);
        } else {
            cameraViewHolder.aspectLayout.aspectRatio.defaultRatio = 1.7777777777777777;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_list_item, parent, false);
        return new CameraViewHolder(v);
    }

    /**
     * Looks up each child view once, when the row is inflated, so binds only set values.
     */
    public static class CameraViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView detailsText;
        public ImageView selectedIcon;
        public View hatchedView;
        public CameraSurfaceView surfaceView;
        public ImageView viewerImage;
        public ImageView viewerFrozenImage;
        public ImageView uploadingImage;
        public ImageView motionImage;
        public ImageView recordingImage;
        public ImageView recordingWaitImage;
        public TextView messageText;
        public AspectRelativeLayout aspectLayout;
        public Button credentialsButton;
        public ProgressBar waitingProgress;

        public CameraViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.camera_title);
            detailsText = itemView.findViewById(R.id.camera_details);
            selectedIcon = itemView.findViewById(R.id.selected);
            hatchedView = itemView.findViewById(R.id.hatchedView);
            surfaceView = itemView.findViewById(R.id.cameraSurfaceView);
            viewerImage = itemView.findViewById(R.id.viewerImageView);
            viewerFrozenImage = itemView.findViewById(R.id.viewerFrozenImageView);
            uploadingImage = itemView.findViewById(R.id.uploadingImageView);
            motionImage = itemView.findViewById(R.id.motionImageView);
            recordingImage = itemView.findViewById(R.id.recordingImageView);
            recordingWaitImage = itemView.findViewById(R.id.recordingWaitImageView);
            messageText = itemView.findViewById(R.id.messageTextView);
            aspectLayout = itemView.findViewById(R.id.aspectRelativeLayout);
            credentialsButton = itemView.findViewById(R.id.credentialsButton);
            waitingProgress = itemView.findViewById(R.id.waitingProgressBar);
        }
    }
}
