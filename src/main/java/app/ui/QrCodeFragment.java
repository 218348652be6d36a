/*
 * Shows a QR code built from the web session's email and password, joined by a vertical bar, along
 * with a skip button that restarts MainActivity and an info text that fades in. onCreateView wraps
 * the content in a FrameLayout that setupQrView fills. onConfigurationChanged refills that same
 * root so the code is resized for the new display. refreshView must run after setupQrView, because
 * it uses infoTextView.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.MainActivity;
import com.talvovio.ipcamerarecorder.R;
import com.talvovio.ipcamerarecorder.WebApiMobileSession;

import qrcode.QrCodeEncoder;

public class QrCodeFragment extends BaseCameraFragment {
    public TextView infoTextView;
    /**
     * True until the first refreshView call, so the fade runs at most once per fragment instance.
     */
    public boolean animationPending = true;

    @Override
    public void refreshView() {
        if (animationPending) {
            // Fade the info text in once, a few seconds after the first display
            this.animationPending = false;
            // A Handler built with no arguments uses the calling thread's Looper, so the delayed
            // fade runs on the thread that called refreshView.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ValueAnimator fadeAnimation = ValueAnimator.ofFloat(0, 1);
                    fadeAnimation.setDuration(1000);
                    fadeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float alpha = (float) animation.getAnimatedValue();
                            infoTextView.setAlpha(alpha);
                        }
                    });
                    fadeAnimation.start();
                }
            }, 3000);
        }
        else {
            // Later refreshes show the text fully opaque without a fade.
            this.infoTextView.setAlpha(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout main = new FrameLayout(getActivity());
        this.setupQrView(inflater, main);
        return main;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setupQrView(LayoutInflater.from(getActivity()), (ViewGroup) this.getView());
        // The rebuilt layout has a new infoTextView, which is made fully visible here instead of
        // being faded in again.
        this.infoTextView.setAlpha(1);
    }

    public final void setupQrView(LayoutInflater inflater, ViewGroup container) {
        // Clears the previous content first so a rebuild on configuration change does not stack a
        // second layout in the container.
        container.removeAllViewsInLayout();
        // With a root and no attach flag, inflate adds the layout to container and returns
        // container, so the lookups below search inside it.
        View view = inflater.inflate(R.layout.fragment_final, container);
        ImageView qrImage = view.findViewById(R.id.qrCodeImageView);

        WebApiMobileSession session = IpCameraRecorderApp.getWebApiSession();
        String user = session.userEmail;
        String password = session.userPassword;
        String content = user + "|" + password;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The code is 60% of the shorter display side, so it fits in either orientation: a
        // 1080x2340 display gives 648 pixels.
        int width = (int)(Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.6);
        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(content, null, "TEXT_TYPE", width);
        Bitmap bitmap = qrCodeEncoder.encodeBitmap();
        qrImage.setImageBitmap(bitmap);

        Button skipButton = view.findViewById(R.id.skipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.restart(getContext());
            }
        });
        // Set last on each rebuild, so refreshView and onConfigurationChanged reach the current
        // text view.
        this.infoTextView = view.findViewById(R.id.info2TextView);
    }
}
