/*
 * Runs a coin shop screen that lists in-app coin packs, a free rewarded-video row and, until the
 * user has rated the app, a rate row. onCreate fills shopMap and then connects the billing client.
 * Once connected, the SKU query copies store prices and SkuDetails into shopMap and builds the
 * list, while the purchase query consumes owned items and credits their stars. Row clicks come
 * back through one adapter callback whose rate and video flags choose between rating, a rewarded
 * ad or a purchase flow. Two flags hold back the rewarded-ad congratulation until both the reward
 * and the resume have happened.
 */
package com.galvivik.scratch.animal.quiz

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.galvivik.lib.AdsSelector
import com.galvivik.lib.ShopData
import com.galvivik.lib.views.StrokedTextView
import com.galvivik.scratch.animal.quiz.dialog.CongratsDialog
import com.galvivik.scratch.animal.quiz.utils.Utils
import kotlinx.android.synthetic.main.activity_shop_2018.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ShopActivity: FragmentActivity(),
        PurchasesUpdatedListener,
        AdsSelector.RewardedListener {


    /**
     * Set by onRewardUser. Together with showRewardedResumeDone it decides in tryToShowRewarded
     * when the reward dialog may appear.
     */
    private var showRewardedAdFinishedDone = false
    /**
     * Set in onPostResume and cleared in onPause, so it is true only while the activity is in the
     * foreground.
     */
    private var showRewardedResumeDone = false

    private val TAG = "ShopActivity"

    /**
     * Purchase rows are keyed by SKU, because SKU query results are matched back with
     * shopMap[sku]. LinkedHashMap keeps insertion order, which is the order in which rows appear
     * in the list.
     */
    private lateinit var shopMap : LinkedHashMap<String, ShopData>

    /**
     * Null until setupBilling runs. Every call goes through ?., so a null client turns billing
     * calls into no-ops.
     */
    private var billingClient: BillingClient? = null

    /**
     * Request code for the store page opened by rate. onActivityResult matches it to pay out the
     * rate reward.
     */
    private val AR_PLAY_STORE = 1245

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_2018)

        // The map must exist before the billing callbacks and the adapter read it.
        setupMap()

        recycler_shop.setHasFixedSize(true)
        recycler_shop.layoutManager = LinearLayoutManager(this)


        AdsSelector.getInstance().setRewardedVideo(this, this, getString(R.string.admob_rewarded_id))

        // Must come before startConnection, which otherwise finds a null client and does nothing.
        // The list is only attached from the SKU query callback, so it stays empty until the
        // connection succeeds.
        setupBilling(this)
        startConnection {
            querySkuDetails()
            queryPurchases()
        }
    }

    private fun setupBilling(context: Context) {
        // The Billing Library requires enablePendingPurchases before build().
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener { billingResult, purchases ->
                    when (billingResult.responseCode) {
                        // Each returned purchase goes through verifyValidSignature; the other
                        // response codes take no action here.
                        BillingClient.BillingResponseCode.OK -> {
                            purchases?.forEach {
                                verifyValidSignature(it.originalJson, it.signature)
                            }
                        }
                        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        }
                        BillingClient.BillingResponseCode.USER_CANCELED -> {
                        }
                        else -> {
                        }
                    }

                }.build()
    }


    /**
     * Runs the callback only when setup finishes with OK. Any other result, and a later
     * disconnect, leave the callback uninvoked with no retry.
     */
    fun startConnection(run: () -> Unit) {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult?) {
                when(billingResult?.responseCode) {
                    BillingClient.BillingResponseCode.OK -> run.invoke()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Sends every non-empty sku from shopMap to the store and writes back the price and SkuDetails
     * of each returned item. Whatever the response, loadRecyclerView runs. On failure, rows keep
     * the preset price strings from setupMap and have no SkuDetails to buy with.
     */
    private fun querySkuDetails() {
        val billingClient = billingClient
        val skus: MutableList<String> = arrayListOf()
        shopMap.forEach{
            if(it.value.sku != "") {
                skus.add(it.value.sku)
            }
        }
        val skuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
        skuDetailsParamsBuilder.setSkusList(skus).setType(BillingClient.SkuType.INAPP)
        billingClient?.querySkuDetailsAsync(skuDetailsParamsBuilder.build()) {responseCode : BillingResult, skuDetailsList : MutableList<SkuDetails>? ->
            when(responseCode.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // Process the result.
                    skuDetailsList?.forEach {
                        // The lookup uses the store's sku as the map key, so an entry whose key
                        // differs from its sku never gets a price or details.
                        shopMap[it.sku]?.price = it.price
                        shopMap[it.sku]?.skuDetails = it
                    }
                    loadRecyclerView()
                }
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                    loadRecyclerView()
                }
                else -> {
                    // Handle any other error codes.
                    loadRecyclerView()
                }
            }
        }
    }

    /**
     * queryPurchases is synchronous in this Billing API, so it runs on a background thread.
     * uiThread moves back to the main thread and skips its block if the activity is gone. Called
     * from onCreate after connecting and again from onResume through executeRequest.
     */
    private fun queryPurchases() {
        doAsync {
            val queryPurchases = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
            // 0 is BillingResponseCode.OK. A null client or result falls through to the error
            // toast.
            if (queryPurchases?.responseCode == 0) {
                queryPurchases.purchasesList?.forEach {
                    if (verifyValidSignature(it.originalJson, it.signature)) {
                        uiThread {
                            // Consumption and crediting run per purchase, so several owned items
                            // each produce their own dialog.
                            finishConsume(it)
                        }
                    }
                }
            } else {
                // Handle any other error codes.
                uiThread {
                    Toast.makeText(this@ShopActivity, "Something went wrong :(", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The SkuDetails must come from querySkuDetails. The purchase result arrives in the listener
     * set in setupBilling.
     */
    private fun launchBuy(context: Activity, skuDetails : SkuDetails) {
        doAsync {
            val flowParams: BillingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()
            billingClient?.launchBillingFlow(context, flowParams)
        }
    }


    /**
     * On OK, each purchase is checked and consumed through handlePurchase. A cancel and every
     * other code show the same toast.
     */
    override fun onPurchasesUpdated(resultCode: BillingResult?, purchases: MutableList<Purchase>?) {
        when(resultCode?.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // Handle an error caused by a user cancelling the purchase flow.
                Toast.makeText(this, "Something went wrong :(", Toast.LENGTH_SHORT).show()
            }
            else -> {
                // Handle any other error codes.
                Toast.makeText(this, "Something went wrong :(", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        if(verifyValidSignature(purchase.originalJson, purchase.signature)) {
            finishConsume(purchase)
        }
    }

    /**
     * Stars are credited only after the store reports the consume as OK, and the amount is looked
     * up in shopMap by the purchase's sku. A sku missing from the map is consumed without
     * crediting anything. Example: a consumed coins_2017_50 purchase adds that entry's stars,
     * refreshes the counter and shows a dialog with that number.
     */
    internal fun finishConsume(purchase: Purchase) {
        doAsync {
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient?.consumeAsync(consumeParams) { responseCode, _ ->
                if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                    val stars = shopMap[purchase.sku]?.stars
                    stars?.let {
                        Utils.addCoins(it, this@ShopActivity)
                        uiThread {
                            Utils.setCoins(txt_stars_shop, this@ShopActivity)
                            showCongrats(it.toString())
                        }
                    }
                }
            }
        }
    }

    internal fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return true
    }

    /**
     * Hides the progress bar once the list or a dialog is shown.
     */
    private fun setWaitScreen(set: Boolean) {
        prgBarShopActivity.visibility = if (set) View.VISIBLE else View.GONE
    }

    /**
     * Re-checks owned purchases on every return to the screen, reconnecting first if the client is
     * not ready, and refreshes the coin counter.
     */
    override fun onResume() {
        super.onResume()
        if (billingClient != null) {
            executeRequest(this::queryPurchases)
        }
        Utils.setCoins(txt_stars_shop, this)
    }

    /**
     * Marks the activity as being in the foreground, then tries the pending reward dialog.
     */
    override fun onPostResume() {
        super.onPostResume()
        showRewardedResumeDone = true
        tryToShowRewarded()
    }

    /**
     * The dialog needs both flags, and they can arrive in either order. If the reward arrives
     * while the ad covers the activity, onPause has already cleared the resume flag, so the dialog
     * waits for onPostResume. If the activity is already resumed, onRewardUser triggers the
     * dialog. Both flags are reset, so one reward gives one dialog.
     */
    private fun tryToShowRewarded() {
        if (showRewardedResumeDone && showRewardedAdFinishedDone) {
            showRewardedResumeDone = false
            showRewardedAdFinishedDone = false
            isFromRewarded()
        }
    }

    /**
     * The coins were already added in onRewardUser. The dialog shows 10 to match the amount
     * credited there, so both numbers must change together.
     */
    private fun isFromRewarded() {
        AdsSelector.getInstance().setLastAdShownTime(this)
        showCongrats(10.toString())
    }

    /**
     * Runs the request at once when the client is connected. Otherwise it connects first and runs
     * the request only if setup returns OK.
     */
    private fun executeRequest(run: () -> Unit) {
        billingClient?.let {
            if (it.isReady) {
                run.invoke()
            } else {
                startConnection(run)
            }
        } ?: run {
            startConnection(run)
        }
    }

    /**
     * Builds a new adapter from the map's values each time, so changes to shopMap appear only
     * after this is called again. The rate flag goes to rate and the video flag to the rewarded
     * ad. A plain row starts a purchase only when its SkuDetails arrived; without them the click
     * does nothing.
     */
    private fun loadRecyclerView() {
        setWaitScreen(false)
        recycler_shop.adapter = RecyclerAdapter(this, shopMap.values.toMutableList(), { shopData, rate, video ->

            when {
                rate -> {
                    rate(shopData)
                }
                video -> {
                    video()
                }
                !rate && !video -> shopData.skuDetails?.let { launchBuy(this@ShopActivity, it) }
            }

        })
    }

    /**
     * Rows appear in insertion order. The adapter picks each row's layout from the entry's
     * viewType: 0 is a purchase row, 1 video, 3 rate, and any other value a separator.
     */
    private fun setupMap() {
        shopMap = LinkedHashMap()

        shopMap["coins_2017_20"]        = ShopData("coins_2017_20"  , true , 20    , "0.99$"  , false   , false, R.drawable.coins_0, 0, null)
        shopMap["coins_2017_50"]        = ShopData("coins_2017_50"  , true , 50    , "1.99$"  , false   , false, R.drawable.coins_1, 0, null)
        shopMap["coins_2017_150"]       = ShopData("coins_2017_150" , true , 150   , "4.99$"  , false   , false, R.drawable.coins_2, 0, null)
        shopMap["coins_2017_450"]       = ShopData("coins_2017_450" , true , 450   , "10.99$" , false   , false, R.drawable.coins_3, 0, null)
        shopMap["coins_2017_1400"]      = ShopData("coins_2017_1400", true , 1000  , "14.99$" , false   , false, R.drawable.coins_4, 0, null)
        shopMap["coins_2017_3500"]      = ShopData("coins_2017_3500", true , 3000  , "43.99$" , false   , false, R.drawable.coins_5, 0, null)
        shopMap["coins_2017_9000"]      = ShopData("coins_2017_9000", true , 9000  , "89.99$" , false   , false, R.drawable.coins_5, 0, null)

        shopMap["separator_1"]          = ShopData(""               , false, 0     , ""       , false   , false, R.drawable.coins_0, 2, R.string.free)

        shopMap["coins_2017_VIDEO"]     = ShopData(""               , true , 10    , ""       , true    , false, R.drawable.coins_4, 1, null)

        // The rate row is added only until rate stores DONT_SHOW_AGAIN, so it does not come back
        // after the user has used it once.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DONT_SHOW_AGAIN", false)) {
            shopMap["coins_2017_rate"] = ShopData("", true, 10, "", true, false, R.drawable.coins_5, 3, null)
        }
    }

    /**
     * Credits the row's stars at once and records the preference before opening the store, then
     * reloads the list.
     */
    private fun rate(shopData : ShopData) {
        val stars = shopData.stars

        Utils.addCoins(stars, this)
        Utils.setCoins(txt_stars_shop,this)

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("DONT_SHOW_AGAIN", true).apply()
        shopMap.remove("rate_app")

        loadRecyclerView()

        try {
            // The market: URI needs a store app. If starting it throws, the web page opens instead
            // with the same request code.
            startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), AR_PLAY_STORE)
        } catch (e: Exception) {
            startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)), AR_PLAY_STORE)
        }
    }

    private fun video() {
        AdsSelector.getInstance().showRewarded(this, this)
    }

    /**
     * Reads the rate entry's stars before removing the entry, since removal would leave nothing to
     * show. The dialog only reports coins that rate already credited.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode ==  AR_PLAY_STORE){
            showCongrats(shopMap["coins_2017_rate"]?.stars.toString())
            shopMap.remove("coins_2017_rate")
            loadRecyclerView()
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. show throws
     * IllegalStateException once the activity state is saved; that exception is swallowed, so the
     * dialog is skipped while the progress bar is still hidden.
     */
    internal fun showCongrats(coins: String) {
        val cf = CongratsDialog()
        cf.setCoins(coins)
        cf.isCancelable = false
        try{        cf.show(supportFragmentManager, "dialog_fragment")
        } catch(ex: IllegalStateException) {/*Do nothing*/}
        setWaitScreen(false)
    }

    override fun onRewardedNotReady() {
        val toast = Toast.makeText(this, "Video not ready", Toast.LENGTH_LONG)
        toast.show()
    }

    /**
     * Credits 10 coins immediately, then waits for the resume flag before showing the dialog.
     */
    override fun onRewardUser() {
        showRewardedAdFinishedDone = true
        Utils.addCoins(10, this)
        Utils.setCoins(txt_stars_shop, this)
        tryToShowRewarded()
    }

    /**
     * Loads the next rewarded video so the video row works again after one is closed.
     */
    override fun onCloseVideoRewarded() {
        AdsSelector.getInstance().setRewardedVideo(this, this, getString(R.string.admob_rewarded_id))
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag makes a reward that arrives while the ad is on top wait for
        // onPostResume.
        showRewardedResumeDone = false
    }

    /**
     * Each row's type comes from ShopData.viewType. All clicks go to one listener as (item, rate,
     * video), with the flags set by the holder type.
     */
    class RecyclerAdapter(private val activity : Activity,
                          private val shopDataList : List<ShopData>,
                          private val listener : (ShopData, Boolean, Boolean) -> Unit) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

        private var lastPosition = -1

        override fun onBindViewHolder(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            when(viewHolder){
                is ViewHolderNormal -> viewHolder.bind(shopDataList[position], activity)
                is ViewHolderSeparator -> viewHolder.bind(shopDataList[position], activity)
                is ViewHolderRate -> viewHolder.bind(shopDataList[position])
                is ViewHolderVideo -> viewHolder.bind(shopDataList[position], activity)
            }
        }

        /**
         * Resets alpha and any running animation so a recycled view does not come back half faded.
         */
        override fun onViewDetachedFromWindow(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            when(holder){
                is ViewHolderNormal -> holder.clearAnimation()
                is ViewHolderSeparator -> holder.clearAnimation()
                is ViewHolderVideo -> holder.clearAnimation()
                is ViewHolderRate -> holder.clearAnimation()
            }
        }

        /**
         * viewType 0 gives a purchase row, 1 a video row and 3 a rate row. 2 and any other value
         * give a separator with no click handling.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(viewGroup.context)

            return when(viewType){
                0 -> {
                    val view = inflater.inflate(R.layout.item_shop, viewGroup, false)
                    return ViewHolderNormal(view, {
                        listener.invoke(it, false, false)
                    })
                }
                1 -> {
                    val view = inflater.inflate(R.layout.item_shop_video, viewGroup, false)
                    return ViewHolderVideo(view, {
                        listener.invoke(it, false, true)
                    })
                }
                3 -> {
                    val view = inflater.inflate(R.layout.item_shop_rate, viewGroup, false)
                    return ViewHolderRate(view, {
                        listener.invoke(it, true, false)
                    })
                }
                else -> {
                    val view = inflater.inflate(R.layout.item_shop_separator, viewGroup, false)
                    return ViewHolderSeparator(view)
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            return shopDataList[position].viewType
        }

        override fun getItemCount(): Int {
            return shopDataList.size
        }

        /**
         * Holder views are recycled, so bind must set every field each time. That includes both
         * visibility branches for the remove-ads views and a fresh click listener.
         */
        class ViewHolderNormal(private val thisView : View, private val listener: (ShopData) -> Unit) : androidx.recyclerview.widget.RecyclerView.ViewHolder(thisView) {
            fun clearAnimation(){
                thisView.alpha = 1f
                thisView.clearAnimation()
            }

            fun bind(shopData: ShopData, activity: Activity) {

                thisView.findViewById<StrokedTextView>(R.id.txt_starts_to_get_shop).text = shopData.stars.toString()

                if (shopData.removeAds) {
                    thisView.findViewById<AppCompatImageView>(R.id.img_remove_ads_shop).visibility = View.VISIBLE
                    thisView.findViewById<AppCompatTextView>(R.id.txt_shop_plus_shop).visibility = View.VISIBLE
                }else {
                    thisView.findViewById<AppCompatImageView>(R.id.img_remove_ads_shop).visibility = View.GONE
                    thisView.findViewById<AppCompatTextView>(R.id.txt_shop_plus_shop).visibility = View.GONE
                }

                thisView.findViewById<StrokedTextView>(R.id.txt_price_shop).text = shopData.price
                thisView.findViewById<AppCompatImageView>(R.id.img_stars_shop_shop).setImageResource(shopData.imgRsc)
                // The click passes the item bound last, since each bind sets a new listener.
                itemView.findViewById<AppCompatImageView>(R.id.btn_bg_shop).setOnClickListener {
                    listener.invoke(shopData)
                }
            }
        }

        class ViewHolderRate(private val thisView : View, private val listener: (ShopData) -> Unit) : androidx.recyclerview.widget.RecyclerView.ViewHolder(thisView) {

            fun clearAnimation(){
                thisView.alpha = 1f
                thisView.clearAnimation()
            }

            fun bind(shopData: ShopData) {
                thisView.findViewById<StrokedTextView>(R.id.txt_starts_to_get_rate).text = shopData.stars.toString()
                thisView.findViewById<AppCompatImageView>(R.id.img_stars_shop_rate).setImageResource(shopData.imgRsc)
                itemView.findViewById<AppCompatImageView>(R.id.btn_bg_rate).setOnClickListener {
                    listener.invoke(shopData)
                }
            }
        }

        class ViewHolderVideo(private val thisView : View, private val listener: (ShopData) -> Unit) : androidx.recyclerview.widget.RecyclerView.ViewHolder(thisView) {

            fun clearAnimation(){
                thisView.alpha = 1f
                thisView.clearAnimation()
            }

            fun bind(shopData: ShopData, activity: Activity) {
                thisView.findViewById<StrokedTextView>(R.id.txt_starts_to_get_video).text = shopData.stars.toString()
                thisView.findViewById<AppCompatImageView>(R.id.img_stars_shop_video).setImageResource(shopData.imgRsc)

                itemView.findViewById<AppCompatImageView>(R.id.btn_bg_video).setOnClickListener {
                    listener.invoke(shopData)
                }
            }
        }

        class ViewHolderSeparator(private val thisView : View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(thisView) {
            fun clearAnimation(){
                thisView.alpha = 1f
                thisView.clearAnimation()
            }

            /**
             * Clears the text when there is no resource, so a recycled separator does not keep an
             * old label.
             */
            fun bind(shopData: ShopData, activity: Activity) {
                if (shopData.txtRscSeparator != null) {
                    thisView.findViewById<StrokedTextView>(R.id.txt_separator).text = activity.resources.getString(shopData.txtRscSeparator!!)
                } else {
                    thisView.findViewById<StrokedTextView>(R.id.txt_separator).text = ""
                }
            }
        }
    }
}
