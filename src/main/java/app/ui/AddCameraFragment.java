/*
 * Sets up the add-camera screen's three buttons and starts the next screen for each. The search
 * and add buttons both go through openDiscoveredCameras with a different mode value: 1 via
 * SearchClickListener and 2 directly. That method starts DiscoveredCameraListActivity and finishes
 * the host activity. The internal-camera button opens AddInternalCameraActivity, and it is
 * disabled when the device has no camera or already has an internal camera registered.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talvovio.ipcamerarecorder.AddInternalCameraActivity;
import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;
import com.talvovio.ipcamerarecorder.IpCamera;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.R;

public class AddCameraFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_add_camera, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();


        Button searchButton = getView().findViewById(R.id.searchIpCameraButton);
        // The button is only hidden; its click listener is still set below.
        if (activity.getIntent().getBooleanExtra("NO_UUID_SEARCH_BUTTON", false))
            searchButton.setVisibility(View.GONE);

        searchButton.setOnClickListener(new SearchClickListener(this, activity));

        Button addCameraButton = getView().findViewById(R.id.addIpCameraButton);
        addCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes mode 2, where the search button's listener passes 1;
                // DiscoveredCameraListActivity receives it in the ADD_CAMERA_MODE extra.
                openDiscoveredCameras(AddCameraFragment.this, activity, 2);
            }
        });

        Button addInternal = getView().findViewById(R.id.addInternalCameraButton);

        Context context = getContext();
        boolean hasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // Nothing below re-enables the button, so either this check or the loop alone is enough to
        // block adding.
        if (!hasCamera)
            addInternal.setEnabled(false);

        // Only one internal camera per device can be added
        for (IpCamera camera : IpCameraRecorderApp.cameras) {
            // Skips every camera except those of type 4 whose internalCameraDeviceId matches this
            // device, so an internal camera registered from another device does not block this
            // one.
            if (camera.cameraType != 4 || !camera.internalCameraDeviceId.equals(IpCameraRecorderApp.deviceId))
                continue;

            addInternal.setEnabled(false);
            break;
        }

        addInternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached, when getActivity() returns
                // null and no Intent can be built.
                if (getActivity() == null)
                    return;

                Intent intent = new Intent(getActivity(), AddInternalCameraActivity.class);
                startActivity(intent);
            }
        });
    }

    public static void openDiscoveredCameras(AddCameraFragment fragment, Activity activity, int addAction) {
        Intent intent = new Intent(activity, DiscoveredCameraListActivity.class);
        intent.putExtra("ADD_CAMERA_MODE", addAction);
        fragment.startActivity(intent);
        // The list is started through the fragment, so the fragment must still be attached;
        // finishing the host means back from the list does not return to this screen.
        activity.finish();
    }
}
