/*
 * Holds the table and column names shared by the subscription provider's schema, upgrade steps and
 * queries. _ID comes from BaseColumns as the primary key.
 */
package de.cyrerel.subscriptioncontentprovider;

import android.provider.BaseColumns;

public final class SubscriptionContract {

    private SubscriptionContract() {}

    public static class SubscriptionEntry implements BaseColumns {
        public static final String TABLE_NAME = "subscriptions";
        public static final String COLUMN_NAME_SUBSCRIPTION_DATE = "subscription_date";
        public static final String COLUMN_NAME_DURATION = "duration";
        public static final String COLUMN_NAME_APP_NAME = "app_name";
        public static final String COLUMN_NAME_PURCHASE_TOKEN = "purchase_token";
        public static final String COLUMN_NAME_EMAIL = "email";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_EXPIRY_DATE = "expiry_date";
        /**
         * Older database files get this column only from the version 3 upgrade step, while fresh
         * files get it from onCreate.
         */
        public static final String COLUMN_NAME_PASSWORD = "password";
    }
}
