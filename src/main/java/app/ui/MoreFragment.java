/*
 * Builds the account and menu screen. onCreateView inflates the layout, and onActivityCreated then
 * wires up the views, the role buttons, a hidden tap gesture on the logo and a list of MenuItem
 * rows that clicks dispatch by MenuAction. updateAccountView refreshes the account text and the
 * first row's login/logout title; it runs from onResume and from onSignedChanged while the
 * fragment is a registered status listener. updateMessageBadge refreshes the Contact row's unread
 * badge, driven by a local broadcast that is registered in onResume and unregistered in onPause,
 * so both kinds of update arrive only while the fragment is resumed. sendFeedback builds the mail
 * intent used by the Contact dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talvovio.ipcamerarecorder.GlobalConfig;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.LogActivity;
import com.talvovio.ipcamerarecorder.MainService;
import com.talvovio.ipcamerarecorder.MessageActivity;
import com.talvovio.ipcamerarecorder.PanelActivity;
import com.talvovio.ipcamerarecorder.PurchaseActivity;
import com.talvovio.ipcamerarecorder.QRCodeActivity;
import com.talvovio.ipcamerarecorder.R;
import com.talvovio.ipcamerarecorder.SettingsActivity;
import com.talvovio.ipcamerarecorder.SignInUpActivity;
import com.talvovio.ipcamerarecorder.WebApiMobileStatus;

import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * More fragment
  */
public class MoreFragment extends Fragment implements SignStateListener {
    /**
     * One list row. title is what the adapter shows, through toString; action picks the branch in
     * the click handler; badge starts null and, once set, makes the row's badge view visible.
     */
    public class MenuItem<Action> {
        public String badge;
        public Action action;
        public String title;

        public MenuItem(Action action, String title, Integer icon) {
            this.action = action;
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Tap count for the logo gesture, and the time of the last counted tap; a gap above 500 ms
     * restarts the count at 1.
     */
    public int devTapCount = 0;
    public long lastTapTime = 0;
    /**
     * Refreshes the Contact badge when a NEW_MESSAGE_CMD local broadcast arrives; it is registered
     * only between onResume and onPause.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMessageBadge();
        }
    };
    public TextView loggingInView, userNameView, userEmailView;
    public ImageView logoView;
    /**
     * Backing list shared with menuAdapter. Index 0 is the Login row because it is added first,
     * and updateAccountView relies on that.
     */
    public List<MenuItem<MenuAction>> menuItems = new ArrayList<>();
    public ArrayAdapter<MenuItem<MenuAction>> menuAdapter;

    public enum MenuAction {
        Login, Settings, Pair, Buy, Panel, Contact, Log
    }

    /**
     * Opens a chooser for a feedback mail. With withLog true it uses ACTION_SEND with the log file
     * as a stream attachment, an explicit recipient and the rfc822 type; with false it uses
     * ACTION_SENDTO with a mailto URI, so only mail apps are offered. Both carry the app name as
     * subject and a body footer.
     */
    public static void sendFeedback(Context context, boolean withLog) {
        // send with attachment, or send to the mail address
        Intent intent = new Intent(withLog ? Intent.ACTION_SEND: Intent.ACTION_SENDTO);
        // set the subject of the message
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        WebApiMobileStatus status = IpCameraRecorderApp.currentWebApiStatus();
        // The footer starts with two CRLF breaks and ends each field with CRLF. It lists app
        // version (plus " PREMIUM" when premium), manufacturer and model, Android release with SDK
        // level, and the device ID.
        String appInfo = "\r\n\r\n" + context.getString(R.string.version) + ": " +
                context.getString(R.string.app_name) + " " +
                IpCameraRecorderApp.getVersionString(context) + (status.premium ? " PREMIUM" : "") + "\r\n" +
                context.getString(R.string.phone) + ": " +
                Build.MANUFACTURER + " " + Build.MODEL + "\r\n" +
                context.getString(R.string.system) + ": Android " +
                Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\r\n" +
                "ID: " + IpCameraRecorderApp.deviceId +
                "\r\n" + "\r\n";
        intent.putExtra(Intent.EXTRA_TEXT, appInfo);

        //  attach camera log file if user clicked on report problem button
        if (withLog) {
            String logFilePath = AppUtils.getLogFilePath(context, true);
            // Lets the app the user picks read the content URI; without this grant the attachment
            // cannot be opened by the receiving app.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File filelocation = new File(logFilePath);
            // The authority must match a FileProvider declared for this package, otherwise
            // getUriForFile throws IllegalArgumentException.
            Uri path = FileProvider.getUriForFile(context, "com.talvovio.ipcamerarecorder.provider", filelocation);
            intent.putExtra(Intent.EXTRA_STREAM, path);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
            intent.setType("message/rfc822");
        } else {
            intent.setData(Uri.parse("mailto:support@vendor.example")); // or just "mailto:" for blank
        }

        // let the user choose the app to send with
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.menu_contact)));

    }

    /*
     * on sign state changed
     */
    @Override
    public void onSignedChanged(boolean signedIn, boolean signedOut) {
        // Arrives only between onResume and onPause, while this fragment is registered as a status
        // listener.
        IpCameraRecorderApp.log(Log.DEBUG, "MoreFragment", "onSignedChanged - in: " + signedIn + ", out: " + signedOut);
        updateAccountView(signedIn, signedOut);
    }

    /*
     * on activity created
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so getView() returns the inflated layout here. Each call
        // appends the full set of rows to menuItems.
        super.onActivityCreated(savedInstanceState);

        // set title
        getActivity().setTitle("");

        //  get user view objects
        userNameView = getView().findViewById(R.id.userName);
        userEmailView = getView().findViewById(R.id.userEmail);
        loggingInView = getView().findViewById(R.id.loggingInTextView);

        // add listener on logo image view to toggle status text view on 10 taps
        logoView = getView().findViewById(R.id.logoImageView);
        // Example: the first tap raises the count to 1; because lastTapTime starts at 0 the gap
        // exceeds 500 ms, so the count is set to 1 and the time recorded. Taps 2 to 9, each under
        // 500 ms apart, keep counting. The 10th tap toggles the overlay without checking the gap.
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle status view when user clicks 10 times
                if (++devTapCount == 10) {
                    IpCameraRecorderApp.log(Log.DEBUG, "MoreFragment", "Develop mode on");
                    // A non-null shared StatusTextHolder.textView marks the overlay as present, so
                    // the tenth tap either removes it and clears the field, or creates and adds
                    // it.
                    boolean statusIsShowing = StatusTextHolder.textView != null;
                    if (statusIsShowing) {
                        // destroy test view
                        WindowManager wm = (WindowManager) IpCameraRecorderApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                        wm.removeView(StatusTextHolder.textView);
                        StatusTextHolder.textView = null;
                    } else {
                        // turn on developer mode by showing test view
                        WindowManager.LayoutParams params;
                        Context context = getContext();
                        // permissions for SDK 23 or above
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // From Android 6.0 an overlay needs the draw-over-apps grant. Without
                            // it the code opens that settings page and returns with the count left
                            // at 10, so a quick next tap makes it 11. The user must then pause
                            // over half a second and tap ten times again.
                            if (!Settings.canDrawOverlays(context)) {
                                // show message
                                AppUtils.showToast(context, "Display on other app permission is required!", Toast.LENGTH_LONG);
                                // start activity to change permission for app
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + context.getPackageName()));
                                context.startActivity(intent);
                                return;
                            }
                        }
                        WindowManager wm = (WindowManager) IpCameraRecorderApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                        // TYPE_APPLICATION_OVERLAY is the overlay type accepted from Android 8.0;
                        // older releases get TYPE_PHONE.
                        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                                WindowManager.LayoutParams.TYPE_PHONE;
                        params =
                                new WindowManager.LayoutParams(
                                        WindowManager.LayoutParams.WRAP_CONTENT,
                                        WindowManager.LayoutParams.WRAP_CONTENT,
                                        type,
                                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
                        // The two gravity constants use different bits, so adding them equals
                        // OR-ing them: bottom edge, centred horizontally.
                        params.gravity = Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL;
                        // These flags replace those passed to the constructor: the overlay never
                        // takes key focus, and touches outside it go to the windows behind.
                        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        StatusTextHolder.textView = new TextView(context);
                        StatusTextHolder.textView.setBackgroundResource(R.color.black);
                        wm.addView(StatusTextHolder.textView, params);
                    }
                } else {
                    // reset tap count on idling over 0.5 second
                    Date now = new Date();
                    if (now.getTime() - lastTapTime > 500) devTapCount = 1;
                    lastTapTime = now.getTime();
                }
            }
        });

        // disable the button of the current device role
        GlobalConfig config = IpCameraRecorderApp.globalConfig;
        Button testButton = getView().findViewById(R.id.testButton);
        Button hubButton = getView().findViewById(R.id.hubButton);
        Button viewerButton = getView().findViewById(R.id.viewerButton);
        // Roles 0, 1 and 2 map to the test, hub and viewer buttons. The current role's button is
        // disabled, and any other role value leaves all three enabled.
        testButton.setEnabled(config.deviceRole != 0);
        hubButton.setEnabled(config.deviceRole != 1);
        viewerButton.setEnabled(config.deviceRole != 2);
        // add listeners on test, hub, and viewer buttons
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalConfig config = IpCameraRecorderApp.globalConfig;
                // Each role button changes the shared global config, saves it through
                // setGlobalConfig, then disables only itself, so exactly one button is disabled
                // after any click.
                config.deviceRole = 0;
                IpCameraRecorderApp.setGlobalConfig(config);
                testButton.setEnabled(false);
                hubButton.setEnabled(true);
                viewerButton.setEnabled(true);
            }
        });
        hubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalConfig config = IpCameraRecorderApp.globalConfig;
                config.deviceRole = 1;
                IpCameraRecorderApp.setGlobalConfig(config);
                testButton.setEnabled(true);
                hubButton.setEnabled(false);
                viewerButton.setEnabled(true);
            }
        });
        viewerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalConfig config = IpCameraRecorderApp.globalConfig;
                config.deviceRole = 2;
                IpCameraRecorderApp.setGlobalConfig(config);
                testButton.setEnabled(true);
                hubButton.setEnabled(true);
                viewerButton.setEnabled(false);
            }
        });
        // set desc and version label
        TextView desc = getView().findViewById(R.id.app_desc);
        desc.setText(getString(R.string.app_desc) + " " + IpCameraRecorderApp.getVersionString(getContext()));

        //  build menu according to webApi status
        WebApiMobileStatus mobileStatus = IpCameraRecorderApp.getWebApiStatus(false);
        IpCameraRecorderApp.log(Log.DEBUG, "MoreFragment", "Signed In: " + mobileStatus.signedIn + ", Signed Out: " + mobileStatus.signedOut +
                ", Premium: " + mobileStatus.premium);
        // Login must be added first because updateAccountView retitles menuItems.get(0). Pair and
        // Buy depend on the status read here: Pair only when signed in, Buy only when not premium.
        // onResume can later remove Buy, but a later change to signedIn neither adds nor removes
        // Pair.
        menuItems.add(new MenuItem<>(MenuAction.Login, getString(mobileStatus.signedOut ? R.string.menu_login : R.string.menu_logout), R.drawable.ic_action_settings));
        menuItems.add(new MenuItem<>(MenuAction.Settings, getString(R.string.menu_settings), R.drawable.ic_action_settings));
        if (mobileStatus.signedIn)
            menuItems.add(new MenuItem<>(MenuAction.Pair, getString(R.string.menu_pair), R.drawable.ic_action_settings));
        if (!mobileStatus.premium)
            menuItems.add(new MenuItem<>(MenuAction.Buy, getString(R.string.menu_buy), R.drawable.ic_action_stop));
        menuItems.add(new MenuItem<>(MenuAction.Contact, getString(R.string.menu_contact), R.drawable.ic_action_email));
        menuItems.add(new MenuItem<>(MenuAction.Panel, getString(R.string.menu_panel), R.drawable.ic_action_account_circle));
        menuItems.add(new MenuItem<>(MenuAction.Log, getString(R.string.menu_log), R.drawable.ic_action_list));

        // The base adapter puts each row's toString in R.id.text. Each row then gets a fixed 20 px
        // padding on left, top and bottom, a badge shown only when non-null, and 12 dp of drawable
        // padding converted to pixels (24 px at density 2.0).
        menuAdapter = new ArrayAdapter<MenuItem<MenuAction>>(getContext(), R.layout.simple_list_item_with_badge, R.id.text, menuItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setPadding(20, 20, 0, 20);
                TextView textView = view.findViewById(R.id.text);

                // Rows are read from menuItems, the same list the adapter wraps, so editing it and
                // calling notifyDataSetChanged is enough to redraw.
                MenuItem menuItem = menuItems.get(position);
                TextView badgeTextView = view.findViewById(R.id.badge);
                badgeTextView.setVisibility(menuItem.badge == null? View.GONE : View.VISIBLE);
                if (menuItem.badge != null) badgeTextView.setText(menuItem.badge);

                int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
                textView.setCompoundDrawablePadding(pixel);
                return view;
            }
        };
        final ListView listView = getView().findViewById(R.id.moreListView);
        listView.setAdapter(menuAdapter);
        // on item clicked, start corresponding action(activity)
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Dispatches on the row's action, not its position, so removing the Buy row does
                // not shift which screen opens.
                switch (menuItems.get(position).action) {
                    case Login:
                        // Status is read again at click time. Anything other than signed-out,
                        // including the in-between logging-in state, is treated as a session to
                        // end.
                        WebApiMobileStatus currentStatus = IpCameraRecorderApp.getWebApiStatus(false);
                        if (!currentStatus.signedOut) {
                            // log out if logged in
                            IpCameraRecorderApp.webApiLogout();
                            // delete FCM token
                            IpCameraRecorderApp.log(Log.DEBUG, "MessagingService", "deleteToken");
                            // Token deletion runs asynchronously; TokenDeleteListener receives its
                            // outcome.
                            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new TokenDeleteListener());
                            // if camera not recording, stop service
                            if (!currentStatus.localRecording) {
                                Context context = getContext();
                                IpCameraRecorderApp.log(Log.DEBUG, "MainService", "stop");
                                context.stopService(new Intent(context, MainService.class));
                            }

                            // sign out from Google
                            GoogleSignInHelper googleSignIn = IpCameraRecorderApp.googleSignIn;
                            if (googleSignIn != null)
                                googleSignIn.client.signOut().addOnCompleteListener(getActivity(), new LogoutCompleteListener(googleSignIn));
                            AppUtils.showToast(getContext(), getString(R.string.user_has_been_logged_out), Toast.LENGTH_SHORT);
                        }
                        // start SignInUpActivity so that user can log in
                        intent = new Intent(getContext(), SignInUpActivity.class);
                        intent.putExtra("IGNORE_SING_IN", true);
                        startActivity(intent);
                        break;
                    case Settings:
                        intent = new Intent(getContext(), SettingsActivity.class);
                        startActivity(intent);
                        break;
                    case Pair:
                        intent = new Intent(getContext(), QRCodeActivity.class);
                        startActivity(intent);
                        break;
                    case Buy:
                        intent = new Intent(getContext(), PurchaseActivity.class);
                        startActivity(intent);
                        break;
                    case Panel:
                        intent = new Intent(getContext(), PanelActivity.class);
                        startActivity(intent);
                        break;
                    case Contact:
                        // start message activity if logged in, otherwise alert dialog to let user choose to send email with or without logs
                        if (IpCameraRecorderApp.currentWebApiStatus().signedOut) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.contact_us_title)
                                    .setMessage(R.string.contact_us_message)
                                    // action for positive button
                                    .setPositiveButton(R.string.share_comments, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            sendFeedback(getContext(), false);
                                        }
                                    })
                                    .setNegativeButton(R.string.report_problem, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            sendFeedback(getContext(), true);
                                        }
                                    });
                            // create the AlertDialog object and show it
                            builder.create().show();
                        } else {
                            intent = new Intent(getContext(), MessageActivity.class);
                            intent.putExtra("ATTACH_LOG", false);
                            startActivity(intent);
                        }
                        break;
                    case Log:
                        intent = new Intent(getContext(), LogActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Runs last because it calls notifyDataSetChanged on menuAdapter, which exists only once
        // the adapter is built above.
        updateMessageBadge();
    }

    /*
     * on create view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to container.
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    /*
     * on pause
     */
    @Override
    public void onPause() {
        super.onPause();

        // remove status change listener
        IpCameraRecorderApp.removeStatusListener(this);
        // Undoes both registrations made in onResume, so neither sign-state callbacks nor message
        // broadcasts reach the fragment while it is paused.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }

    /*
     * on foreground task finished
     */
    @Override
    public void onForegroundTaskFinished() {
    }

    /*
     * on resume
     */
    @Override
    public void onResume() {
        super.onResume();

        // add status change listener
        IpCameraRecorderApp.addStatusListener(this);

        // update account view
        WebApiMobileStatus mobileStatus = IpCameraRecorderApp.getWebApiStatus(false);
        // No callbacks arrive while paused, so the account view is rebuilt from the current
        // status; updateAccountView shows the logging-in line only when both flags are false.
        updateAccountView(mobileStatus.signedIn, mobileStatus.signedOut);

        // if premium, remove buy menu
        if (mobileStatus.premium && menuItems != null) {
            for (MenuItem<MenuAction> menuItem: menuItems) {
                if (menuItem.action == MenuAction.Buy) {
                    menuItems.remove(menuItem);
                    menuAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        // Picks up unread-count changes made while the receiver was unregistered.
        updateMessageBadge();

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver,
                new IntentFilter("NEW_MESSAGE_CMD"));
    }

    /*
     * update account view
     */
    public final void updateAccountView(boolean signedIn, boolean signedOut) {
        // update login/logout menu
        if (menuItems != null && menuItems.size() > 0) {
            // The size guard skips the retitle until onActivityCreated has filled the list.
            String title = signedOut ? getString(R.string.menu_login) : getString(R.string.menu_logout);
            menuItems.get(0).title = title;
            menuAdapter.notifyDataSetChanged();
        }

        // update account view
        if (!signedOut) {
            // show email and user name
            String email = AppUtils.getAccountEmail();
            WebApiMobileStatus webApiMobileStatus = IpCameraRecorderApp.currentWebApiStatus();
            // if premium, append premium message
            if (webApiMobileStatus.premium)
                email += " (PREMIUM)";
            userEmailView.setText(email);
            // update user name by OAuth provider
            String name = "";
            // The name line shows a sign-in helper's address: provider 0 gives an empty string, 1
            // reads googleSignIn.email, 2 reads facebookSignIn.emailAddress, and any other value
            // gives "?".
            switch (IpCameraRecorderApp.currentWebApiStatus().oAuthProvider) {
                case 0:
                    name = "";
                    break;
                case 1:
                    name = IpCameraRecorderApp.googleSignIn.email;
                    break;
                case 2:
                    name = IpCameraRecorderApp.facebookSignIn.emailAddress;
                    break;
                default:
                    name = "?";
            }
            userNameView.setText(name);
        } else {
            // show not logged in
            userEmailView.setText(R.string.not_logged_in);
            userNameView.setText("");
        }
        // show logging in view if neither signed in nor signed out
        loggingInView.setVisibility(signedIn || signedOut ? View.GONE : View.VISIBLE);

    }

    /**
     * An unread count above zero becomes the badge text (3 gives "3"); zero or less gives null,
     * which the adapter turns into a hidden badge. Only the first Contact row is updated.
     */
    public final void updateMessageBadge() {
        // update contactus menu item message badge
        String badge = MessageActivity.unreadMessageCount > 0? Integer.toString(MessageActivity.unreadMessageCount) : null;
        for (MenuItem menuItem: menuItems) {
            if (menuItem.action == MenuAction.Contact) {
                menuItem.badge = badge;
                menuAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

}
