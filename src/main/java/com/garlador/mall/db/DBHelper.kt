/*
 * Keeps local SQLite storage for two carts and a notification feed: products and package/service
 * items share one column layout in separate tables, and feed entries live in a third table. Cart
 * writes choose the table with an isProduct flag. Inserting or removing a cart item then calls the
 * single registered CartCountRefreshListener; updating or clearing does not. Each read wraps its
 * query in a try, and on SQLiteException it runs the CREATE statements and returns an empty
 * result. Any change of DATABASE_VERSION, up or down, drops all three tables, so every stored cart
 * and feed row is lost.
 */
package com.garlador.mall.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.model.user.notificatio.NotificationFeedList

/**
 * Passes a null cursor factory to SQLiteOpenHelper, so cursors are the platform default; tables
 * are created lazily on the first writableDatabase access.
 */
class DBHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        /**
         * Raising or lowering this number makes the next open run onUpgrade or onDowngrade, both
         * of which wipe and recreate every table.
         */
        val DATABASE_VERSION = 3
        val DATABASE_NAME = "NTIMall.db"
        // All the Sql statements declared here ==>>
        private val SQL_CREATE_PACKAGE_SERVICE_ENTRIES = ("CREATE TABLE IF NOT EXISTS " + DBContract.PackageServiceCart.TABLE_PACKAGE_SERVICE_CART + " ("
                + DBContract.PackageServiceCart.COLUMN_P_ID + " INTEGER PRIMARY KEY   AUTOINCREMENT,"
                + DBContract.PackageServiceCart.COLUMN_ID + " INTEGER,"
                + DBContract.PackageServiceCart.COLUMN_IMG + " TEXT,"
                + DBContract.PackageServiceCart.COLUMN_QTY + " INTEGER,"
                + DBContract.PackageServiceCart.COLUMN_TITLE + " TEXT,"
                + DBContract.PackageServiceCart.COLUMN_TYPE + " INTEGER,"
                + DBContract.PackageServiceCart.COLUMN_LNK_MAPPING_ID + " INTEGER,"
                + DBContract.PackageServiceCart.COLUMN_PRODUCT_ID + " INTEGER,"
                + DBContract.PackageServiceCart.COLUMN_PRICE + " DECIMAL(8,2),"
                + DBContract.PackageServiceCart.COLUMN_SUB_TOTAL + " DECIMAL(8,2))")

        /**
         * IF EXISTS lets onUpgrade run even when a table was never created, as on a partly built
         * database.
         */
        private val SQL_DELETE_PACKAGE_SERVICE_ENTRIES = "DROP TABLE IF EXISTS " + DBContract.PackageServiceCart.TABLE_PACKAGE_SERVICE_CART

        /**
         * Same columns as the package/service table; the two differ only in how COLUMN_PRODUCT_ID
         * is filled, with the real product id here and 0 there.
         */
        private val SQL_CREATE_PRODUCT_ENTRIES = ("CREATE TABLE IF NOT EXISTS " + DBContract.PackageServiceCart.TABLE_PRODUCT_CART + " ("
                + DBContract.PackageServiceCart.COLUMN_P_ID + " INTEGER PRIMARY KEY   AUTOINCREMENT,"
                + DBContract.PackageServiceCart.COLUMN_ID + " INTEGER,"
                + DBContract.PackageServiceCart.COLUMN_IMG + " TEXT,"
                + DBContract.PackageServiceCart.COLUMN_QTY + " INTEGER,"
                + DBContract.PackageServiceCart.COLUMN_TITLE + " TEXT,"
                + DBContract.PackageServiceCart.COLUMN_TYPE + " INTEGER,"
                + DBContract.PackageServiceCart.COLUMN_LNK_MAPPING_ID + " INTEGER,"
                + DBContract.PackageServiceCart.COLUMN_PRODUCT_ID + " INTEGER,"
                + DBContract.PackageServiceCart.COLUMN_PRICE + " DECIMAL(8,2),"
                + DBContract.PackageServiceCart.COLUMN_SUB_TOTAL + " DECIMAL(8,2))")

        private val SQL_DELETE_PRODUCT_ENTRIES = "DROP TABLE IF EXISTS " + DBContract.PackageServiceCart.TABLE_PRODUCT_CART

        /**
         * The read flag is TEXT, and unReadNotificationFeedCount treats exactly "0" as unread.
         */
        private val SQL_CREATE_NOTIFICATION_FEED = ("CREATE TABLE IF NOT EXISTS " + DBContract.NotificationFeed.TABLE_NOTIFICATION_FEED + " ("
                + DBContract.NotificationFeed.COLUMN_NOTIFICATION_ID + " INTEGER PRIMARY KEY   AUTOINCREMENT,"
                + DBContract.NotificationFeed.COLUMN_NOTIFICATION_TYPE + " TEXT,"
                + DBContract.NotificationFeed.COLUMN_NOTIFICATION_TITLE + " TEXT,"
                + DBContract.NotificationFeed.COLUMN_NOTIFICATION_DESC + " TEXT,"
                + DBContract.NotificationFeed.COLUMN_NOTIFICATION_DETAILS_ID + " TEXT,"
                + DBContract.NotificationFeed.COLUMN_NOTIFICATION_READ + " TEXT)")

        private val SQL_DELETE_NOTIFICATION_FEED = "DROP TABLE IF EXISTS " + DBContract.NotificationFeed.TABLE_NOTIFICATION_FEED
    }

    /**
     * Uses IF NOT EXISTS, so the read methods can re-run these same statements after a failed
     * query without disturbing tables that already exist.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_PACKAGE_SERVICE_ENTRIES)
        db.execSQL(SQL_CREATE_PRODUCT_ENTRIES)
        db.execSQL(SQL_CREATE_NOTIFICATION_FEED)
    }

    /**
     * Ignores both version numbers and rebuilds from scratch, so all stored rows are lost,
     * whatever the step, e.g. 2 to 3.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(SQL_DELETE_PACKAGE_SERVICE_ENTRIES)
        db.execSQL(SQL_DELETE_PRODUCT_ENTRIES)
        db.execSQL(SQL_DELETE_NOTIFICATION_FEED)
        onCreate(db)
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws; routing it here turns a downgrade into the
     * same drop-and-recreate.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }


    @Throws(SQLiteConstraintException::class)
    fun insertPackageServiceCart(data: CartListData, isProduct: Boolean): Boolean {
        // Each method fetches writableDatabase itself; the helper reuses one open connection until
        // close() is called.
        val db = this.writableDatabase
        val contentValues = ContentValues()

        contentValues.put(DBContract.PackageServiceCart.COLUMN_ID, data.id)
        contentValues.put(DBContract.PackageServiceCart.COLUMN_IMG, data.img ?: "")
        contentValues.put(DBContract.PackageServiceCart.COLUMN_QTY, data.qty)
        contentValues.put(DBContract.PackageServiceCart.COLUMN_TITLE, data.title ?: "")
        contentValues.put(DBContract.PackageServiceCart.COLUMN_TYPE, data.type)
        contentValues.put(DBContract.PackageServiceCart.COLUMN_LNK_MAPPING_ID, data.lnkmappingid)
        contentValues.put(DBContract.PackageServiceCart.COLUMN_PRICE, data.price)
        contentValues.put(DBContract.PackageServiceCart.COLUMN_SUB_TOTAL, data.sub_total)

        // The insert's returned row id is not checked, so a failed insert (-1) still reaches the
        // listener and the true return.
        if(isProduct){
            contentValues.put(DBContract.PackageServiceCart.COLUMN_PRODUCT_ID, data.product_id)
            db.insert(DBContract.PackageServiceCart.TABLE_PRODUCT_CART, null, contentValues)
        }else{
            // Package/service rows always store 0 as product id, whatever data.product_id holds.
            contentValues.put(DBContract.PackageServiceCart.COLUMN_PRODUCT_ID, 0)
            db.insert(DBContract.PackageServiceCart.TABLE_PACKAGE_SERVICE_CART, null, contentValues)
        }

        // Fires after both inserts, so the listener can re-read counts that already include the
        // new row.
        if(cartCountRefreshListener!=null)
        cartCountRefreshListener?.onRefreshCart()
        // The result is true in every path.
        return true
    }

    /**
     * Rows are matched by link mapping id, not the row key, and that column is never rewritten, so
     * the mapping id is the stable handle for an item.
     */
    fun updatePackageServiceCart(data: CartListData, isProduct: Boolean): Boolean {
        val db = this.writableDatabase
        val contentValues = ContentValues()

        contentValues.put(DBContract.PackageServiceCart.COLUMN_IMG, data.img ?: "")
        contentValues.put(DBContract.PackageServiceCart.COLUMN_QTY, data.qty)
        contentValues.put(DBContract.PackageServiceCart.COLUMN_TITLE, data.title ?: "")
        contentValues.put(DBContract.PackageServiceCart.COLUMN_TYPE, data.type)
        contentValues.put(DBContract.PackageServiceCart.COLUMN_ID, data.id)
        contentValues.put(DBContract.PackageServiceCart.COLUMN_PRICE, data.price)
        contentValues.put(DBContract.PackageServiceCart.COLUMN_SUB_TOTAL, data.sub_total)
        // Holds the number of rows db.update changed; 0 means no row had that link mapping id.
        val result:Int
        if(isProduct){
            contentValues.put(DBContract.PackageServiceCart.COLUMN_PRODUCT_ID, data.product_id)
            // The mapping id is joined into the SQL text, not bound, so it must be numeric; for
            // lnkmappingid 7 the clause reads "lnk_mapping_id = 7".
            result = db.update(DBContract.PackageServiceCart.TABLE_PRODUCT_CART, contentValues, DBContract.PackageServiceCart.COLUMN_LNK_MAPPING_ID + " = " + data.lnkmappingid, null)
        }else{
            contentValues.put(DBContract.PackageServiceCart.COLUMN_PRODUCT_ID, 0)
            result = db.update(DBContract.PackageServiceCart.TABLE_PACKAGE_SERVICE_CART, contentValues, DBContract.PackageServiceCart.COLUMN_LNK_MAPPING_ID + " = " + data.lnkmappingid, null)
        }
        // Closes the helper's shared connection; the next writableDatabase call in any method
        // opens it again.
        db.close()
        // True when at least one row changed; several rows with the same mapping id are all
        // updated and still give true.
        return result >= 1
    }

    @Throws(SQLiteConstraintException::class)
    fun removeItemPackageServiceCart(id: String, isProduct: Boolean): Boolean {
        val db = this.writableDatabase
        // The id is bound as a parameter to the LIKE pattern; with no % or _ in it, LIKE matches
        // the mapping id exactly, e.g. "12" removes rows with mapping id 12 only.
        val id_ = arrayOf(id)

        if(isProduct){
            // The number of deleted rows is ignored, so removing a missing id still notifies the
            // listener and returns true.
            db.delete(DBContract.PackageServiceCart.TABLE_PRODUCT_CART, "${DBContract.PackageServiceCart.COLUMN_LNK_MAPPING_ID} LIKE ?", id_)
        }else{
            db.delete(DBContract.PackageServiceCart.TABLE_PACKAGE_SERVICE_CART, "${DBContract.PackageServiceCart.COLUMN_LNK_MAPPING_ID} LIKE ?", id_)
        }
        if(cartCountRefreshListener!=null)
        cartCountRefreshListener?.onRefreshCart()
        return true
    }

    /**
     * Empties one cart table without dropping it and without notifying the cart count listener.
     */
    fun clearAllCartItem(isProduct: Boolean) {
        val db = this.writableDatabase
        if(isProduct){
            db.execSQL("DELETE FROM " + DBContract.PackageServiceCart.TABLE_PRODUCT_CART)
        }else{
            db.execSQL("DELETE FROM " + DBContract.PackageServiceCart.TABLE_PACKAGE_SERVICE_CART)
        }
    }

    /**
     * Compares the autoincrement row key with userid, so at most one package/service row comes
     * back; product rows are never read here.
     */
    fun readPackageServiceCart(userid: String): ArrayList<CartListData> {
        val packageServiceCartList = ArrayList<CartListData>()
        val sql = "select * from ${DBContract.PackageServiceCart.TABLE_PACKAGE_SERVICE_CART} WHERE ${DBContract.PackageServiceCart.COLUMN_P_ID}=?"
        val db = this.writableDatabase
        // A query failure, such as a missing table, is answered by creating the package/service
        // table and returning an empty list instead of throwing.
        val cursor :Cursor = try {
            db.rawQuery(sql, arrayOf(userid))
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_PACKAGE_SERVICE_ENTRIES)
            return ArrayList()
        }

        // moveToFirst returns false on an empty result, so the loop is skipped and an empty list
        // is returned.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val p_id = cursor.getInt(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_P_ID))
                val id = cursor.getInt(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_ID))
                val img = cursor.getString(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_IMG))
                val qty = cursor.getInt(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_QTY))
                val title = cursor.getString(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_TITLE))
                val type = cursor.getInt(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_TYPE))
                val lnk_mapping_id = cursor.getInt(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_LNK_MAPPING_ID))
                val product_id = cursor.getInt(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_PRODUCT_ID))
                // The DECIMAL(8,2) columns have numeric affinity in SQLite, so getDouble returns
                // the stored value, e.g. 12.5 for a price put as 12.5.
                val price = cursor.getDouble(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_PRICE))
                val sub_total = cursor.getDouble(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_SUB_TOTAL))

                // The row key p_id is read but not passed on; items carry only the link mapping id
                // for later update or removal.
                packageServiceCartList.add(CartListData(id, img, qty, title, type, lnk_mapping_id, product_id,price, sub_total))
                cursor.moveToNext()
            }
        }

        cursor.close()
        return packageServiceCartList
    }

    /**
     * Returns every row of the chosen cart table in the cursor's order, with the same column
     * mapping as readPackageServiceCart.
     */
    fun readAllPackageServiceCart(isProduct: Boolean): ArrayList<CartListData> {
        val packageServiceCartList = ArrayList<CartListData>()
        val db = this.writableDatabase
        val cursor :Cursor = try {
            if(isProduct){
                db.rawQuery("SELECT * FROM ${DBContract.PackageServiceCart.TABLE_PRODUCT_CART}", null)
            }else{
                db.rawQuery("select * from ${DBContract.PackageServiceCart.TABLE_PACKAGE_SERVICE_CART}", null)
            }
        } catch (e: SQLiteException) {
            // On a failed query both cart tables are created, whichever flag was given, and an
            // empty list is returned.
            db.execSQL(SQL_CREATE_PACKAGE_SERVICE_ENTRIES)
            db.execSQL(SQL_CREATE_PRODUCT_ENTRIES)
            return ArrayList()
        }

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val p_id = cursor.getInt(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_P_ID))
                val id = cursor.getInt(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_ID))
                val img = cursor.getString(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_IMG))
                val qty = cursor.getInt(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_QTY))
                val title = cursor.getString(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_TITLE))
                val type = cursor.getInt(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_TYPE))
                val lnk_mapping_id = cursor.getInt(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_LNK_MAPPING_ID))
                val product_id = cursor.getInt(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_PRODUCT_ID))
                val price = cursor.getDouble(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_PRICE))
                val sub_total = cursor.getDouble(cursor.getColumnIndex(DBContract.PackageServiceCart.COLUMN_SUB_TOTAL))

                packageServiceCartList.add(CartListData(id, img, qty, title, type, lnk_mapping_id, product_id,price, sub_total))
                cursor.moveToNext()
            }
        }

        cursor.close()
        return packageServiceCartList
    }

    // Cart count refresh listener start
    interface CartCountRefreshListener{
        fun onRefreshCart()
    }
    /**
     * A single slot: each call to the setter replaces any earlier listener, and null means no
     * notification.
     */
    private var cartCountRefreshListener: CartCountRefreshListener?=null
    /**
     * Must be called before insert or remove for the count refresh to fire; the listener is not
     * consulted for updates or clears.
     */
    fun setCartCountRefreshListener(view:CartCountRefreshListener){
        this.cartCountRefreshListener = view
    }
    // Cart count refresh listener end

    @Throws(SQLiteConstraintException::class)
    fun insertNotificationFeed(title: String, descriptionAsMessage: String, notification_type: String, detail_id:String,readOrNot:String): Boolean {
        // Stores the five strings as given, and the autoincrement notification id is assigned by
        // SQLite.
        val db = this.writableDatabase
        val contentValues = ContentValues()

        contentValues.put(DBContract.NotificationFeed.COLUMN_NOTIFICATION_TITLE, title)
        contentValues.put(DBContract.NotificationFeed.COLUMN_NOTIFICATION_DESC, descriptionAsMessage)
        contentValues.put(DBContract.NotificationFeed.COLUMN_NOTIFICATION_TYPE, notification_type)
        contentValues.put(DBContract.NotificationFeed.COLUMN_NOTIFICATION_DETAILS_ID, detail_id)
        contentValues.put(DBContract.NotificationFeed.COLUMN_NOTIFICATION_READ, readOrNot)

        // No listener is notified for feed changes, and the row id from insert is not checked.
        db.insert(DBContract.NotificationFeed.TABLE_NOTIFICATION_FEED, null, contentValues)

        // The result is true in every path.
        return true
    }
    /**
     * Returns all feed rows in the cursor's order; on a query failure the feed table is created
     * and an empty list is returned.
     */
    fun readAllNotificationFeed(): ArrayList<NotificationFeedList> {
        val notificationFeedList = ArrayList<NotificationFeedList>()
        val db = this.writableDatabase
        val cursor :Cursor = try {
            db.rawQuery("SELECT * FROM ${DBContract.NotificationFeed.TABLE_NOTIFICATION_FEED}", null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_NOTIFICATION_FEED)
            return ArrayList()
        }

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                // The INTEGER id is read with getString, which SQLite converts to its decimal
                // text, e.g. 5 becomes "5", matching the String ids used by remove and update.
                val notificationId = cursor.getString(cursor.getColumnIndex(DBContract.NotificationFeed.COLUMN_NOTIFICATION_ID))
                val title = cursor.getString(cursor.getColumnIndex(DBContract.NotificationFeed.COLUMN_NOTIFICATION_TITLE))
                val messageAsDescription = cursor.getString(cursor.getColumnIndex(DBContract.NotificationFeed.COLUMN_NOTIFICATION_DESC))
                val type = cursor.getString(cursor.getColumnIndex(DBContract.NotificationFeed.COLUMN_NOTIFICATION_TYPE))
                val detailId = cursor.getString(cursor.getColumnIndex(DBContract.NotificationFeed.COLUMN_NOTIFICATION_DETAILS_ID))
                val readOrNot = cursor.getString(cursor.getColumnIndex(DBContract.NotificationFeed.COLUMN_NOTIFICATION_READ))

                notificationFeedList.add(NotificationFeedList(notificationId,title,messageAsDescription,type,detailId,readOrNot))
                cursor.moveToNext()
            }
        }

        cursor.close()
        return notificationFeedList
    }

    /**
     * Deletes by notification id through a bound LIKE pattern; with no wildcard characters in id
     * this equals an exact match, and it returns true even when nothing was deleted.
     */
    fun removeItemNotificationFeed(id: String): Boolean {
        val db = this.writableDatabase
        val id_ = arrayOf(id)

        db.delete(DBContract.NotificationFeed.TABLE_NOTIFICATION_FEED, "${DBContract.NotificationFeed.COLUMN_NOTIFICATION_ID} LIKE ?", id_)

        return true
    }

    /**
     * Empties the feed table but keeps the table, so autoincrement ids continue from the last
     * value used.
     */
    fun clearAllFeedNotification() {
        val db = this.writableDatabase
        db.execSQL("DELETE FROM " + DBContract.NotificationFeed.TABLE_NOTIFICATION_FEED)
    }

    /**
     * Sets the read flag of one feed row; a feedId with no matching row changes nothing and
     * reports nothing.
     */
    fun updateReadFeed(readOrNot: String, feedId: String) {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(DBContract.NotificationFeed.COLUMN_NOTIFICATION_READ, readOrNot)
        // Here the id is bound as an argument, unlike the cart update, so any string is passed
        // safely as a value.
        db.update(DBContract.NotificationFeed.TABLE_NOTIFICATION_FEED, contentValues, DBContract.NotificationFeed.COLUMN_NOTIFICATION_ID + " = ?", arrayOf(feedId))
        // Closes the shared connection, as updatePackageServiceCart does; the next
        // writableDatabase call reopens it.
        db.close()
    }

    /**
     * Counts in Kotlin rather than SQL by scanning every feed row; a query failure creates the
     * table and gives 0.
     */
    fun unReadNotificationFeedCount(): Int {
        var unReadCount=0
        val db = this.writableDatabase
        val cursor :Cursor = try {
            db.rawQuery("SELECT * FROM ${DBContract.NotificationFeed.TABLE_NOTIFICATION_FEED}", null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_NOTIFICATION_FEED)
            return 0
        }

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                // Declared as a non-null String, so each stored flag is expected to be present.
                val readOrNot: String = cursor.getString(cursor.getColumnIndex(DBContract.NotificationFeed.COLUMN_NOTIFICATION_READ))

                // Only the exact text "0" counts, so flags "0", "1", "0" across three rows give 2,
                // while values like "00" or "false" are treated as read.
                if(TextUtils.equals("0",readOrNot)){
                    unReadCount++
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        return unReadCount
    }
}
