/*
 * Holds the table and column names used by the institution provider's schema and queries. _ID
 * comes from BaseColumns and serves as the primary key.
 */
package de.cyrerel.institutioncontentprovider;

import android.provider.BaseColumns;

public final class InstitutionContract {

    private InstitutionContract() {}

    public static class SubscriptionEntry implements BaseColumns {
        public static final String TABLE_NAME = "institutions";
        public static final String COLUMN_NAME_DEVICE_IDENTIFIER = "device_identifier";
        public static final String COLUMN_NAME_EXPIRY_DATE = "expiry_date";
        public static final String COLUMN_NAME_TOKEN = "token";
        public static final String COLUMN_NAME_LICENSE = "license";
    }
}
