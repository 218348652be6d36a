/*
 * Lets the user read a conversation and send a message with an optional log file and picked image.
 * Sending passes the text, log path and cached JPEG path to IpCameraRecorderApp.sendMessage.
 * loadMessages then polls IpCameraRecorderApp.getMessageSet every 100 ms on the shared handler
 * until its status leaves 1, and fills the list. The static unreadMessageCount and
 * messageScreenVisible are shared with MessagingService, which raises the count and broadcasts
 * NEW_MESSAGE_CMD. The receiver registered between onResume and onPause reloads only when that
 * count is above zero.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.MessageAdapter;
import app.ui.MessageClearListener;
import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Shows the message conversation and lets the user send a new message,
 * optionally with an attached image and log file.
 */
public class MessageActivity extends AppCompatActivity
{
    private static final String TAG = "MessageActivity";

    /**
     * Request code matched in onRequestPermissionsResult; when the storage permission is granted
     * there, the image picker opens.
     */
    private static final int REQUEST_READ_STORAGE = 2;
    /**
     * Request code for the image picker; onActivityResult acts only on results that carry it.
     */
    private static final int PICK_IMAGE = 1;

    public EditText messageEditText;
    public CheckBox attachLogCheckBox;
    public RecyclerView conversationList;
    public MessageAdapter messageAdapter;
    public ImageButton attachButton;
    public ImageView attachedPreview;
    public ImageButton sendButton;
    public BroadcastReceiver messageReceiver;

    /**
     * Seeded from the ATTACH_LOG intent extra, then overwritten with the checkbox state on each
     * send.
     */
    public boolean attachLog = false;
    /**
     * Null means no image is attached. After a successful pick it holds the path of the
     * recompressed JPEG in the cache directory, and a second press of the attach button sets it
     * back to null.
     */
    public String attachedImagePath = null;
    /**
     * Runs the message poll runnables; onDestroy and cancelling the progress dialog both remove
     * everything queued on it.
     */
    public final Handler handler = new Handler();

    /**
     * Raised by MessagingService for each new_message and zeroed after a successful load; the
     * broadcast receiver reloads only while it is above zero.
     */
    public static int unreadMessageCount = 0;
    /**
     * True only between onResume and onPause; MessagingService reads it to skip the notification
     * for new messages while this screen is shown.
     */
    public static boolean messageScreenVisible = false;

    /**
     * Acts only on a successful PICK_IMAGE result with data. It shows a preview 200 pixels high
     * and writes the picked image as a JPEG to image.jpg in the cache directory. If reading or
     * writing throws IOException, attachedImagePath goes back to null and the method returns
     * before the preview is made visible.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            String filePath;
            Cursor cursor = null;
            try {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Any failure here, including a null cursor that throws on the next line, lands in
                // the catch and leaves an empty path.
                cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                filePath = cursor.getString(columnIndex);
            } catch (Exception e) {
                IpCameraRecorderApp.log(Log.ERROR, TAG, "getRealPathFromURI Exception : " + e.toString());
                filePath = "";
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            attachedImagePath = filePath;
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                int imageSize = 200;
                // Keeps the aspect ratio at a fixed height of 200: a 1920 by 1080 image gives
                // 1920*200/1080 = 355.5, truncated to a width of 355.
                int width = (int) ((float) (bitmap.getWidth() * imageSize) / (float) bitmap.getHeight());
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, imageSize, true);
                attachedPreview.setImageBitmap(scaledBitmap);
                // The same file name is used for every pick, so a new attachment overwrites the
                // previous one.
                File file = new File(getCacheDir(), "image.jpg");
                attachedImagePath = file.getAbsolutePath();

                try {
                    // Compression works on the full-size bitmap, not on the scaled preview.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    int quality = 90;
                    // Tries quality 90, 80, 70 and so on, until the JPEG is at most 1,000,000
                    // bytes or quality 0 has been tried.
                    do {
                        stream.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                        IpCameraRecorderApp.log(Log.DEBUG, TAG, "Image compressed : " + quality + " - " + stream.size());
                        quality -= 10;
                    } while (stream.size() > 1000000 && quality >= 0);
                    // Whatever the last pass produced is written, even when quality 0 still left
                    // it above the limit.
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        outputStream.write(stream.toByteArray());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    IpCameraRecorderApp.log(Log.ERROR, TAG, "Image write failed: " + e.getMessage() + " - " + attachedImagePath);
                    attachedImagePath = null;
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                IpCameraRecorderApp.log(Log.ERROR, TAG, "getBitmap failed: " + e.getMessage());
                attachedImagePath = null;
                return;
            }

            attachedPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.applyLanguage(this);

        Intent intent = getIntent();
        // The caller can pre-check the log box through this extra; the box still decides what is
        // sent.
        attachLog = intent.getBooleanExtra("ATTACH_LOG", false);

        setTitle(R.string.contact_us_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_message);
        messageEditText = findViewById(R.id.messageEditText);
        attachLogCheckBox = findViewById(R.id.attachLogCheckBox);
        attachLogCheckBox.setChecked(attachLog);

        conversationList = findViewById(R.id.conversationRecyclerView);
        conversationList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setReverseLayout(false);
        // Stacking from the end keeps a short conversation against the bottom of the list.
        linearLayoutManager.setStackFromEnd(true);
        conversationList.setLayoutManager(linearLayoutManager);

        attachButton = findViewById(R.id.attachImageButton);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles. With no image it opens the gallery picker, whose result
                // arrives in onActivityResult; with an image it detaches it.
                if (attachedImagePath == null) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PICK_IMAGE);
                } else {
                    //  Remove already attached image
                    attachedImagePath = null;
                    // INVISIBLE rather than GONE keeps the preview's space in the layout.
                    attachedPreview.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Assigned after the attach listener is set, which works because the listener reads the
        // field only when clicked.
        attachedPreview = findViewById(R.id.attachedPreviewImageView);
        sendButton = findViewById(R.id.sendImageButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read and then unchecked, so a later send attaches the log only
                // if the user checks it again.
                attachLog = attachLogCheckBox.isChecked();
                attachLogCheckBox.setChecked(false);

                String attachLogFilePath = "";
                if (attachLog) {
                    attachLogFilePath = AppUtils.Preconditions.getLogFilePath(MessageActivity.this, true);
                }

                String message = messageEditText.getText().toString();
                // Missing parts are sent as empty strings rather than null; no image and no log
                // both become "".
                String imagePathForMessage = attachedImagePath;
                if (attachedImagePath == null) {
                    imagePathForMessage = "";
                }

                IpCameraRecorderApp.sendMessage(message, attachLogFilePath, imagePathForMessage);
                // Reloads without a progress dialog. Because the poll starts after 100 ms, the
                // alert below opens first.
                loadMessages(false);
                IpCameraRecorderApp.showAlertDialog(MessageActivity.this,
                        getString(R.string.message_sent) , new MessageClearListener(MessageActivity.this), R.string.ok);
            }
        });

        // The first load shows a progress dialog, unlike the reloads after sending or on a
        // broadcast.
        loadMessages(true);

        // Created here but registered only in onResume, so it reacts only while the screen is in
        // the foreground.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (unreadMessageCount > 0) {
                    loadMessages(false);
                }
            }
        };
    }

    @Override
    public void onPause(){
        super.onPause();
        messageScreenVisible = false;
        // Unregistering on every pause pairs with the registration in onResume, so the receiver is
        // not registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a message poll that is still running.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == REQUEST_READ_STORAGE) {
            // Checks that the first result belongs to READ_EXTERNAL_STORAGE before reading its
            // grant, then opens the same picker as the attach button.
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PICK_IMAGE);
                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        messageScreenVisible = true;
        // Listens for NEW_MESSAGE_CMD, the action that both MessagingService and loadMessages
        // broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("NEW_MESSAGE_CMD"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Starts a polling chain. The runnable reposts itself every 100 ms while getMessageSet reports
     * status 1. It then dismisses the progress dialog if one was shown, and either installs a
     * fresh adapter (status 0) or shows an error alert (any other status). Each call starts its
     * own chain, and only removing the handler's callbacks stops it.
     */
    public void loadMessages(final boolean canShowProgress) {
        //  Show progress; cancelling it stops loading and closes the screen
        if (canShowProgress) {
            IpCameraRecorderApp.showProgressDialog(MessageActivity.this, "", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.removeCallbacksAndMessages(null);
                    finish();
                }
            });
        }

        Runnable poll = new Runnable() {
            @Override
            public void run() {

                Conversation conversation = IpCameraRecorderApp.getMessageSet();
                //  Status 1: still waiting for the messages
                if (conversation.status == 1) {
                    // Reposting this same runnable keeps a single chain going instead of creating
                    // new ones.
                    handler.postDelayed(this, 100);
                } else {
                    if (canShowProgress) {
                        IpCameraRecorderApp.dismissProgressDialog();
                    }

                    //  Status 0: messages loaded
                    if (conversation.status == 0) {

                        messageAdapter =  new MessageAdapter(Arrays.asList(conversation.messages));
                        conversationList.setAdapter(messageAdapter);
                        // Scrolls to the newest message, the last array element; with 12 messages
                        // it scrolls to position 11.
                        conversationList.scrollToPosition(conversation.messages.length - 1);

                        //  Reset the unread message count and notify listeners
                        unreadMessageCount = 0;
                        // The count must be zeroed before this broadcast. This activity's own
                        // receiver gets the broadcast but reloads only when the count is above
                        // zero, so this order prevents an endless reload loop.
                        LocalBroadcastManager.getInstance(MessageActivity.this).sendBroadcast(new Intent("NEW_MESSAGE_CMD"));

                    } else {
                        IpCameraRecorderApp.showAlertDialog(MessageActivity.this, "Error", null, R.string.ok);
                    }
                }
            }
        };
        handler.postDelayed(poll, 100);
    }
}
