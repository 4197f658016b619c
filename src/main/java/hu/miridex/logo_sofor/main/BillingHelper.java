/*
 * Tracks whether the user holds the `sofor_elofizetes` subscription through the Play Billing
 * library and lets them buy it. The constructor builds the `BillingClient` with a purchase
 * listener and connects at once. When setup succeeds, `querySubscription` reads existing
 * subscriptions and writes the result to `viewModel.setHasSubscription`. `startBillingFlow`
 * fetches the SKU details and launches the purchase screen, and the outcome comes back through
 * `purchaseUpdateListener`, which updates the same flag. That listener also acknowledges any new
 * purchase.
 */
package hu.miridex.logo_sofor.main;

import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import hu.miridex.logo_sofor.data.MainViewModel;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    MainActivity activity;
    MainViewModel viewModel;

    private BillingClient billingClient;
    private PurchasesUpdatedListener purchaseUpdateListener;

    public BillingHelper(MainActivity activity, MainViewModel viewModel) {
        this.activity = activity;
        this.viewModel = viewModel;

        // Only an `OK` result with a non-null list changes the flag, so a cancelled or failed flow
        // leaves the previous value. A list holding just a pending purchase yields `pl` false and
        // clears the flag.
        purchaseUpdateListener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                boolean pl = false;
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals("sofor_elofizetes")
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        pl = true;
                        // The library refunds subscriptions that are not acknowledged in time, so
                        // each purchased but unacknowledged entry is acknowledged here.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();

                            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
                                    billingResult1 -> activity
                                            .showSnackbarMessage("Előfizetés jóváhagyva");

                            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    acknowledgePurchaseResponseListener);
                        }
                        // The first matching purchase decides the flag, so later entries are not
                        // examined.
                        break;
                    }
                }
                viewModel
                        .setHasSubscription(pl);
            }
        };

        // The library requires `enablePendingPurchases` before `build`.
        billingClient = BillingClient
                .newBuilder(activity)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build();

        // Connecting in the constructor makes the subscription status load as soon as the helper
        // exists.
        startConnection();
    }


    /**
     * Also reused by `startBillingFlow` to reconnect when the client is not ready.
     */
    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup leaves the subscription flag untouched.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySubscription();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void startBillingFlow() {
        // When the client is not ready, this call only starts reconnecting and shows a toast, and
        // the user must tap again to start the purchase.
        if (!billingClient.isReady()) {
            startConnection();
            Toast.makeText(activity, "Nem sikerült kapcsolatot teremteni a szerverrel." +
                    " Próbáld meg újra!", Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add("sofor_elofizetes");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    // A null or empty details list means nothing is launched and the user sees no
                    // message.
                    if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        BillingFlowParams billingFlowParams = BillingFlowParams
                                .newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        // The purchase result is not returned here but delivered to
                        // `purchaseUpdateListener`.
                        billingClient.launchBillingFlow(activity, billingFlowParams);
                    }
                });
    }

    private void querySubscription() {
        // `queryPurchases` returns synchronously, so this runs directly inside the setup callback.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        // A null list returns early and keeps the previous flag value.
        if (purchases == null)
            return;
        boolean pl = false;
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals("sofor_elofizetes")
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                pl = true;
                break;
            }
        }
        // Unlike the purchase listener, this path only sets the flag and does not acknowledge
        // anything.
        viewModel.setHasSubscription(pl);
    }
}
