package app.ui;

import androidx.lifecycle.ViewModel;

public class PurchaseViewModel extends ViewModel {
    public String userEmail;
    /**
     * userEmail holds the price text set by PurchasePriceListener.
     */
    public ProductStore billingClient;
}
