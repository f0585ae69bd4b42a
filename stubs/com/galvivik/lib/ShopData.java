// Stand-in for the maker's library: one row of the shop list.
package com.galvivik.lib;

import com.android.billingclient.api.SkuDetails;

/**
 * Fields of one shop row; clickable and free are dropped, and skuDetails is left null.
 */
public class ShopData {
    public String sku;
    public int stars;
    public String price;
    public SkuDetails skuDetails;
    public boolean removeAds;
    public int imgRsc;
    public int viewType;
    public Integer txtRscSeparator;

    public ShopData(String sku, boolean clickable, int stars, String price, boolean free,
            boolean removeAds, int imgRsc, int viewType, Integer txtRscSeparator) {
        this.sku = sku;
        this.stars = stars;
        this.price = price;
        this.removeAds = removeAds;
        this.imgRsc = imgRsc;
        this.viewType = viewType;
        this.txtRscSeparator = txtRscSeparator;
    }
}
