// A stand-in for the store's in-app billing service (package com.android.vending, bound through the
// action com.android.vending.billing.InAppBillingService.BIND by the anjlab BillingProcessor), always
// unpaid: every call answers BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE (3), so no purchase is made,
// no purchase is owned and a started purchase ends in the billing error.
package com.android.vending.billing;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.List;

public class InAppBillingServiceStandIn extends Service {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    static final int BILLING_UNAVAILABLE = 3;

    /** Answers the app's bind to the store with this service, as the store would on a phone. */
    public static void register(Application application) {
        Intent bind = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        IBinder binder = Robolectric.buildService(InAppBillingServiceStandIn.class, bind).create().get().onBind(bind);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(STORE_PACKAGE, InAppBillingServiceStandIn.class.getName()), binder);
    }

    private final IBinder binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // This is a fixed answer, whereas the store's real service gives 0 (OK) when the API
            // version and item type are supported.
            return BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            return unavailable();
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return unavailable();
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            return unavailable();
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return BILLING_UNAVAILABLE;
        }

        @Override
        public int stub(int apiVersion, String packageName, String type) {
            return BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
                                                String newSku, String type, String developerPayload) {
            return unavailable();
        }

        @Override
        public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                              String developerPayload, Bundle extraParams) {
            return unavailable();
        }

        @Override
        public Bundle getPurchaseHistory(int apiVersion, String packageName, String type,
                                         String continuationToken, Bundle extraParams) {
            return unavailable();
        }

        @Override
        public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
            return BILLING_UNAVAILABLE;
        }
    };

    private static Bundle unavailable() {
        Bundle answer = new Bundle();
        // The bundle holds only RESPONSE_CODE, whereas the store's answers on success also carry
        // data such as DETAILS_LIST, BUY_INTENT or INAPP_PURCHASE_ITEM_LIST.
        answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return answer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
