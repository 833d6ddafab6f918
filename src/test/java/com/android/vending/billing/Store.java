package com.android.vending.billing;

import java.lang.reflect.Field;
import java.util.Map;

/** Test-only switches of the stand-in store: paid purchases, and forgetting what was bought. */
public class Store {
    public static void paid(boolean paid) {
        StandInBillingService.setPaid(paid);
    }

    public static void reset() throws Exception {
        paid(false);
        Field owned = StandInBillingService.class.getDeclaredField("sOwned");
        owned.setAccessible(true);
        ((Map<?, ?>) owned.get(null)).clear();
    }
}
