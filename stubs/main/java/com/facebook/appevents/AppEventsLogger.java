// Stand-in for the Facebook App Events logger, written for this project's calls.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Every logger adds to the shared static lists {@link #events} and {@link #purchases}.
 */
public final class AppEventsLogger {

    /** One logged event; params is a copy of the bundle as it was sent, or null if none was. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    /** One logged purchase. */
    public static final class Purchase {
        public final BigDecimal amount;
        public final Currency currency;

        Purchase(BigDecimal amount, Currency currency) {
            this.amount = amount;
            this.currency = currency;
        }
    }

    public static final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<>());
    public static final List<Purchase> purchases = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {}

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(new LoggedEvent(eventName, parameters == null ? null : new Bundle(parameters)));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        purchases.add(new Purchase(purchaseAmount, currency));
    }
}
