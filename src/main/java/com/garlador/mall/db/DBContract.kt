/*
 * Table and column name constants for the app's local database, grouped by table so that schema
 * and query code share one spelling of each name.
 */
package com.garlador.mall.db

import android.provider.BaseColumns

object DBContract {
    /**
     * Holds the names of both the package service cart table and the product cart table, together
     * with the column names defined beside them.
     */
    class PackageServiceCart : BaseColumns {
        companion object {
            val TABLE_PACKAGE_SERVICE_CART = "package_service_cart"
            val TABLE_PRODUCT_CART = "product_cart"
            val COLUMN_P_ID = "p_id"
            val COLUMN_ID = "id"
            val COLUMN_IMG = "img"
            val COLUMN_QTY = "qty"
            val COLUMN_TITLE = "title"
            val COLUMN_TYPE = "type"
            val COLUMN_LNK_MAPPING_ID = "mappingId"
            val COLUMN_PRODUCT_ID = "product_id"
            val COLUMN_PRICE = "price"
            val COLUMN_SUB_TOTAL = "sub_total"

        }
    }
    /**
     * Names of the notification feed table and its columns, including a column for the read flag.
     */
    class NotificationFeed : BaseColumns {
        companion object {
            val TABLE_NOTIFICATION_FEED = "notification_feed"
            val COLUMN_NOTIFICATION_ID = "id_notification"
            val COLUMN_NOTIFICATION_TITLE = "title_notification"
            val COLUMN_NOTIFICATION_DESC = "desc_notification"
            val COLUMN_NOTIFICATION_TYPE = "type_notification"
            val COLUMN_NOTIFICATION_DETAILS_ID = "details_id_notification"
            val COLUMN_NOTIFICATION_READ = "notification_read"
        }
    }

}
