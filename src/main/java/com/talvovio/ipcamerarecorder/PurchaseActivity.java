/*
 * Premium purchase screen. On the first creation it puts a new ProductStore in the view model,
 * shows a connecting progress dialog and sets up the store's billing client inline. Every early
 * outcome is handed to a BillingSetupListener built with the store and a ConnectCallback for this
 * activity; otherwise the Play Store billing service is bound and the outcome is left to the
 * connection object. A recreated activity finds the store in the view model, skips setup and only
 * redisplays a cached price. The buy button installs a fresh PurchaseResultListener and hands a
 * PurchaseLauncher to the store, and showPurchaseDialog lets other screens offer this one.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import f.a.a.a.b;
import f.a.a.a.f_2;
import f.a.a.a.n;
import f.a.a.a.o;
import f.a.a.a.r;
import f.a.a.a.s;
import f.c.a.c.i.n.a_2;
import app.ui.ProductStore;
import app.ui.PurchaseLauncher;
import app.ui.PurchaseResultListener;
import app.ui.PurchaseViewModel;
import app.ui.BillingSetupListener;

import java.util.List;

public class PurchaseActivity extends AppCompatActivity {

    /**
     * The setup callback BillingSetupListener expects: it carries the screen to update.
     */
    public static class ConnectCallback implements ProductStore.SetupCallback {
        public final PurchaseActivity activity;

        public ConnectCallback(PurchaseActivity activity) {
            this.activity = activity;
        }
    }

    public static class PurchaseDialogState {
        public PurchaseActivity activity;
    }

    /**
     * Premium price label; onCreate fills it from the view model's cached price when one exists.
     */
    public TextView priceTextView;
    /**
     * Comes from ViewModelProvider, so it survives configuration changes; a null productStore on
     * it marks the first creation and triggers the store setup.
     */
    public PurchaseViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.log(Log.DEBUG, "PurchaseActivity", "onCreate");
        IpCameraRecorderApp.applyLanguage(this);
        setTitle(R.string.purchase_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_purchase);
        priceTextView = findViewById(R.id.premiumPrice);
        Button buyButton = findViewById(R.id.buyPremiumButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IpCameraRecorderApp.webApiLogEvent(9, "{\"product_id\": 2}");
                ProductStore store = viewModel.productStore;
                // Each tap builds a new listener and stores it on the store, replacing the
                // previous one, and gives the same listener to the launcher.
                PurchaseResultListener purchaseListener = new PurchaseResultListener(PurchaseActivity.this);
                store.purchaseListener = purchaseListener;
                store.runWhenConnected(new PurchaseLauncher(store, PurchaseActivity.this, purchaseListener));
            }
        });
        // Assigned after the click handler is set, which works because clicks are only delivered
        // after onCreate returns.
        viewModel = new ViewModelProvider(this).get(PurchaseViewModel.class);
        if (viewModel.priceText != null) {
            // For example, a cached price of 1.99 USD shows as 1.99 USD / month, with the
            // localized word for month.
            priceTextView.setText(viewModel.priceText + " / " + getString(R.string.month));
        }
        if (viewModel.productStore == null) {
            viewModel.productStore = new ProductStore();
            IpCameraRecorderApp.showProgressDialog(this, getString(R.string.connecting_to_store), false, null);
            ProductStore store = viewModel.productStore;
            ProductStore.SetupCallback setupCallback = new ConnectCallback(this);
            // connect to the billing service
            Context context = IpCameraRecorderApp.getAppContext();
            f_2 updatesListener = store.updatesListener;
            // Both checks throw IllegalArgumentException out of onCreate before a client exists;
            // the store's updatesListener must already be non-null at this point.
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (updatesListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            b client = new b(null, context, updatesListener);
            // The client is kept on the store, which the view model holds, so a recreated activity
            // reuses it instead of setting up again.
            store.billingClient = client;
            BillingSetupListener connectionListener = new BillingSetupListener(store, setupCallback);
            if (client.a()) {
                a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
                connectionListener.a(o.i);
            } else {
                // State 1 and state 3 each report straight to the listener without binding, as
                // their log messages say; any other value starts a new connection.
                int state = client.a;
                if (state == 1) {
                    a_2.b("BillingClient", "Client is already in the process of connecting to billing service.");
                    connectionListener.a(o.c);
                } else if (state == 3) {
                    a_2.b("BillingClient",
                            "Client was already closed and can't be reused. Please create another instance.");
                    connectionListener.a(o.j);
                } else {
                    // The state is set to 1 before binding, so a second setup during this one
                    // takes the state 1 branch; every failure below resets it to 0.
                    client.a = 1;
                    s receiverManager = client.d;
                    r receiver = receiverManager.b;
                    Context receiverContext = receiverManager.a;
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    // Registration runs only while receiver.b is false and then sets it, so
                    // repeated setup never registers the same receiver twice.
                    if (!receiver.b) {
                        receiverContext.registerReceiver(receiver.c.b, filter);
                        receiver.b = true;
                    }
                    a_2.a("BillingClient", "Starting in-app billing setup.");
                    // This object is passed to bindService below as the service connection, so it
                    // has to be stored on the client first.
                    client.h = new n(client, connectionListener);
                    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    // The bind action is restricted to the Play Store package, and only the first
                    // resolved service is tried.
                    List<ResolveInfo> services = client.f_3.getPackageManager().queryIntentServices(intent, 0);
                    if (services != null && !services.isEmpty()) {
                        ServiceInfo serviceInfo = services.get(0).serviceInfo;
                        if (serviceInfo != null) {
                            String packageName = serviceInfo.packageName;
                            String className = serviceInfo.name;
                            // A service outside com.android.vending or without a class name is
                            // rejected with a log message and falls to the failure path.
                            if ("com.android.vending".equals(packageName) && className != null) {
                                ComponentName component = new ComponentName(packageName, className);
                                Intent bindIntent = new Intent(intent);
                                bindIntent.setComponent(component);
                                bindIntent.putExtra("playBillingLibraryVersion", client.b);
                                // On a successful bind onCreate returns at once and the result
                                // arrives later through the connection object; a refused bind
                                // falls through.
                                if (client.f_3.bindService(bindIntent, client.h, Context.BIND_AUTO_CREATE)) {
                                    a_2.a("BillingClient", "Service was bonded successfully.");
                                    return;
                                }
                                a_2.b("BillingClient", "Connection to Billing service is blocked.");
                            } else {
                                a_2.b("BillingClient", "The device doesn't have valid Play Store.");
                            }
                        }
                    }
                    // All failure paths meet here: no resolved service, a null serviceInfo, a
                    // wrong package or a refused bind all reset the state to 0 and tell the
                    // listener.
                    client.a = 0;
                    a_2.a("BillingClient", "Billing service unavailable on device.");
                    connectionListener.a(o.b);
                }
            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Shows dialog asking if user wants to switch to premium account.
     *
     * @param activity current activity
     */
    public static void showPurchaseDialog(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.switch_to_premium);
        builder.setMessage(R.string.buy_premium_message);
        builder.setPositiveButton(R.string.buy_premium_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the purchase screen on top of the caller without finishing it.
                Intent intent = new Intent(activity, PurchaseActivity.class);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // No dialog is shown on an activity that is already finishing, since a dialog shown there
        // can fail to attach to its window.
        if (!activity.isFinishing()) {
            builder.create().show();
        }

    }
}
