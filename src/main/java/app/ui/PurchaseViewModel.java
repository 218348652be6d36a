package app.ui;

import androidx.lifecycle.ViewModel;

public class PurchaseViewModel extends ViewModel {
    public String priceText;
    /**
     * priceText holds the price string set by PurchasePriceListener.
     */
    public ProductStore productStore;
}
