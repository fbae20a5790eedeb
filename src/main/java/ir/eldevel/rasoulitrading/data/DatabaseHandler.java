/*
 * Stores orders, cart lines and gallery entries in a local SQLite database through one helper
 * object. The constructor opens a writable connection once and keeps it in a field that nearly
 * every read and write uses. Cart rows link to orders through their order-id column, where -1
 * marks lines still in the open cart. Saving an order writes its row and then each of its lines
 * exactly as given, so the lines must already carry the order id. Reading an order rebuilds it
 * from its row and then queries its lines, and the list readers turn each cursor row into a model
 * object the same way.
 */
package ir.eldevel.rasoulitrading.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.Gallery;
import ir.eldevel.rasoulitrading.model.Order;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME = "store_3.db";
    /**
     * onUpgrade only logs, so raising this number leaves existing tables untouched. A column added
     * to the create statements would then be absent on devices that already hold the database.
     */
    private static final int DATABASE_VERSION = 1;

    private Context context;
    /**
     * Opened once in the constructor and reused by every method here except getActiveCartSize,
     * which asks the helper for its own handle.
     */
    private SQLiteDatabase db;

    // TABLE ORDER
    private static final String TABLE_ORDER = "table_order";
    /**
     * These strings are the real column names in the stored file, and readers look them up by
     * name. Renaming one means databases created earlier no longer have a column by that name.
     */
    private static final String COL_ORDER_ID = "COL_ORDER_ID";
    private static final String COL_ORDER_CODE = "COL_ORDER_CODE";
    private static final String COL_ORDER_TOTAL_FEES = "COL_ORDER_TOTAL_FEES";
    private static final String COL_ORDER_CREATED_AT = "COL_ORDER_CREATED_AT";


    // TABLE CART
    private static final String TABLE_CART = "cart";
    private static final String COL_CART_ID = "COL_CART_ID";
    private static final String COL_CART_ORDER_ID = "COL_CART_ORDER_ID";
    private static final String COL_CART_PRODUCT_ID = "COL_CART_PRODUCT_ID";
    private static final String COL_CART_PRODUCT_NAME = "COL_CART_PRODUCT_NAME";
    private static final String COL_CART_IMAGE = "COL_CART_IMAGE";
    private static final String COL_CART_AMOUNT = "COL_CART_AMOUNT";
    private static final String COL_CART_PRICE_ITEM = "COL_CART_PRICE_ITEM";
    private static final String COL_CART_OLDPRICE_ITEM = "COL_CART_OLDPRICE_ITEM";
    private static final String COL_CART_NAGHDPRICE_ITEM = "COL_CART_NAGHDPRICE_ITEM";
    private static final String COL_CART_CHEKPRICE_ITEM = "COL_CART_CHEKPRICE_ITEM";
    private static final String COL_CART_CREATED_AT = "COL_CART_CREATED_AT";
    private static final String COL_CART_QTY = "COL_CART_QTY";
    private static final String COL_CART_UNIT = "COL_CART_UNIT";
    private static final String COL_BARCODE_UNIT = "COL_BARCODE_UNIT";

    private static final String TABLE_GALLERY = "gallery";
    private static final String COL_GAL_ID = "COL_GAL_ID";
    private static final String COL_GAL_IMAGE = "COL_GAl_IMAGE";
    private static final String COL_GAL_PRICE_ITEM = "COL_GAL_PRICE_ITEM";
    private static final String COL_GAL_CHEKI_ITEM = "COL_GAL_CHEKI_ITEM";
    private static final String COL_GAL_BARCODE = "COL_GAL_BARCODE";

    public DatabaseHandler(Context con) {
        super(con, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = con;
        // Opening here runs onCreate on first use, so constructing the helper creates the tables
        // and does disk work on the calling thread.
        db = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        createTableOrder(sqLiteDatabase);
        createTableCart(sqLiteDatabase);
        createTableGallery(sqLiteDatabase);

    }

    private void createTableOrder(SQLiteDatabase sqLiteDatabase) {
        // There is no AUTOINCREMENT, so the id comes from the Order object, and saveOrder's
        // replace mode overwrites any row already using that id.
        String CREATE_ORDER_TABLE = "CREATE TABLE "
                + TABLE_ORDER + " ("
                + COL_ORDER_ID + " INTEGER PRIMARY KEY, "
                + COL_ORDER_CODE + " TEXT, "
                + COL_ORDER_TOTAL_FEES + " TEXT, "
                + COL_ORDER_CREATED_AT + " NUMERIC "
                + ")";
        sqLiteDatabase.execSQL(CREATE_ORDER_TABLE);
    }

    private void createTableCart(SQLiteDatabase sqLiteDatabase) {
        // Prices are NUMERIC and read back as doubles. The order-id column ties a line to
        // table_order, and getCartByOrderId and both deleteOrder variants select on it.
        String CREATE_CART_TABLE = "CREATE TABLE "
                + TABLE_CART + " ("
                + COL_CART_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_CART_ORDER_ID + " INTEGER, "
                + COL_CART_PRODUCT_ID + " INTEGER, "
                + COL_CART_PRODUCT_NAME + " TEXT, "
                + COL_CART_IMAGE + " TEXT, "
                + COL_CART_AMOUNT + " INTEGER, "
                + COL_CART_PRICE_ITEM + " NUMERIC, "
                + COL_CART_OLDPRICE_ITEM + " NUMERIC, "
                + COL_CART_NAGHDPRICE_ITEM + " NUMERIC, "
                + COL_CART_CHEKPRICE_ITEM + " NUMERIC, "
                + COL_CART_CREATED_AT + " NUMERIC, "

                + COL_CART_UNIT + " TEXT, "
                + COL_BARCODE_UNIT + " TEXT, "
                + COL_CART_QTY + " INTEGER "

                + ")";
        sqLiteDatabase.execSQL(CREATE_CART_TABLE);
    }

    private void createTableGallery(SQLiteDatabase sqLiteDatabase) {
        // The unique barcode combined with saveGallery's replace mode means saving a barcode
        // already present deletes the old row before inserting the new one.
        String CREATE_GALLERY_TABLE = "CREATE TABLE "
                + TABLE_GALLERY + " ("
                + COL_GAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_GAL_BARCODE + " TEXT UNIQUE, "
                + COL_GAL_IMAGE + " TEXT, "
                + COL_GAL_PRICE_ITEM + " NUMERIC, "
                + COL_GAL_CHEKI_ITEM + " NUMERIC "
                + ")";
        sqLiteDatabase.execSQL(CREATE_GALLERY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d("DB ", "onUpgrade " + oldVersion + " to " + newVersion);

    }

    /**
     * Drops all three tables and recreates them empty through onCreate, discarding every order,
     * cart line and gallery row. It works on the handle passed in, not the stored field.
     */
    public void truncateDB(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_GALLERY);
        this.onCreate(sqLiteDatabase);
    }

    public void saveOrder(Order order) {
        ContentValues values_order = getOrderValue(order);
        // Replace mode is keyed on the order id: saving an order whose id already exists
        // overwrites that row, while the lines below are written separately.
        db.insertWithOnConflict(TABLE_ORDER, null, values_order, SQLiteDatabase.CONFLICT_REPLACE);

        // Each line keeps whatever order id it already holds, because nothing here sets it. Lines
        // not set to this order's id are not returned by getOrder.
        for (Cart cart : order.cart_list){
            saveCart(cart);
        }
    }

    public void saveCart(Cart cart) {
        ContentValues values = getCartValue(cart);
        // If the line's id matches a stored row, replace mode deletes and reinserts it, so this
        // also acts as an update. A null id lets SQLite assign the next key.
        db.insertWithOnConflict(TABLE_CART, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes the row back under its own id, so a changed amount replaces the stored one.
     */
    public void updateCart(Cart cart) {
        // Unlike saveCart, this changes nothing when no row has that id. A null id throws while
        // the argument array is being built.
        db.update(TABLE_CART, getCartValue(cart), COL_CART_ID + " = ?", new String[]{cart.id.toString()});
    }

    public void saveGallery(Gallery gallery) {
        ContentValues values = getGalleryValue(gallery);
        db.insertWithOnConflict(TABLE_GALLERY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ContentValues getOrderValue(Order order) {
        ContentValues values = new ContentValues();
        values.put(COL_ORDER_ID, order.id);
        values.put(COL_ORDER_CODE, order.code);
        values.put(COL_ORDER_TOTAL_FEES, order.total_fees);
        values.put(COL_ORDER_CREATED_AT, order.created_at);

        return values;
    }

    private ContentValues getCartValue(Cart cart) {
        ContentValues values = new ContentValues();
        // The id is included, so the insert paths reuse the object's id instead of always
        // receiving a new one.
        values.put(COL_CART_ID, cart.id);
        values.put(COL_CART_ORDER_ID, cart.order_id);
        values.put(COL_CART_PRODUCT_ID, cart.product_id);
        values.put(COL_CART_PRODUCT_NAME, cart.product_name);
        values.put(COL_CART_IMAGE, cart.image);
        values.put(COL_CART_AMOUNT, cart.amount);
        values.put(COL_CART_PRICE_ITEM, cart.price_item);
        values.put(COL_CART_OLDPRICE_ITEM, cart.oldprice_item);
        values.put(COL_CART_NAGHDPRICE_ITEM, cart.naghdiprice);
        values.put(COL_CART_CHEKPRICE_ITEM, cart.chekprice);
        values.put(COL_CART_CREATED_AT, cart.created_at);
        values.put(COL_CART_QTY, cart.qty);
        values.put(COL_CART_UNIT, cart.unit);
        values.put(COL_BARCODE_UNIT, cart.barcode);

        return values;
    }

    private ContentValues getGalleryValue(Gallery gallery) {
        ContentValues values = new ContentValues();
        values.put(COL_GAL_ID, gallery.id);
        values.put(COL_GAL_IMAGE, gallery.image);
        // naghdiprice goes to the price column and chekiprice to the cheki column, matching how
        // getGalleryByCursor reads them back.
        values.put(COL_GAL_PRICE_ITEM, gallery.naghdiprice);
        values.put(COL_GAL_CHEKI_ITEM, gallery.chekiprice);
        values.put(COL_GAL_BARCODE, gallery.barcode);
        return values;
    }

    public Order getOrder(long order_id) {
        String selectQuery = "SELECT * FROM " + TABLE_ORDER + " o WHERE o." + COL_ORDER_ID + " = ?";

        // Returns null when no row matches, and closes the cursor on both paths.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{order_id+""});
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            Order order = getOrderByCursor(cursor);
            cursor.close();
            order.cart_list = getCartByOrderId(order_id);
            return order;
        }
        else {
            cursor.close();
            return null;
        }
    }

    public Cart getCart(long product_id) {
        // Only open-cart lines with order id -1 match, so a product that sits only inside a placed
        // order is not found. When several open lines share the product, the first row the query
        // yields is returned.
        String selectQuery = "SELECT * FROM " + TABLE_CART + " c WHERE "+ COL_CART_ORDER_ID +"=-1 AND c." + COL_CART_PRODUCT_ID + " = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{product_id+""});
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            Cart cart = getCartByCursor(cursor);
            cursor.close();
            return cart;
        }
        else {
            cursor.close();
            return null;
        }
    }

    /**
     * Columns are read by name, so their position in the table does not matter. Each call also
     * runs a cart query, so listing N orders issues N extra queries while the order cursor is
     * still open.
     */
    private Order getOrderByCursor(Cursor cursor) {
        Order order = new Order();
        order.id = cursor.getLong(cursor.getColumnIndex(COL_ORDER_ID));
        order.code = cursor.getString(cursor.getColumnIndex(COL_ORDER_CODE));
        order.total_fees = cursor.getString(cursor.getColumnIndex(COL_ORDER_TOTAL_FEES));
        order.created_at = cursor.getLong(cursor.getColumnIndex(COL_ORDER_CREATED_AT));

        order.cart_list = getCartByOrderId(order.id);

        return order;
    }

    private Cart getCartByCursor(Cursor cursor) {
        Cart cart = new Cart();
        // created_at and qty are read as longs, and the NUMERIC price columns as doubles.
        cart.id = cursor.getLong(cursor.getColumnIndex(COL_CART_ID));
        cart.order_id = cursor.getLong(cursor.getColumnIndex(COL_CART_ORDER_ID));
        cart.product_id = cursor.getLong(cursor.getColumnIndex(COL_CART_PRODUCT_ID));
        cart.product_name = cursor.getString(cursor.getColumnIndex(COL_CART_PRODUCT_NAME));
        cart.image = cursor.getString(cursor.getColumnIndex(COL_CART_IMAGE));
        cart.amount = cursor.getInt(cursor.getColumnIndex(COL_CART_AMOUNT));
        cart.price_item = cursor.getDouble(cursor.getColumnIndex(COL_CART_PRICE_ITEM));
        cart.oldprice_item = cursor.getDouble(cursor.getColumnIndex(COL_CART_OLDPRICE_ITEM));
        cart.naghdiprice = cursor.getDouble(cursor.getColumnIndex(COL_CART_NAGHDPRICE_ITEM));
        cart.chekprice = cursor.getDouble(cursor.getColumnIndex(COL_CART_CHEKPRICE_ITEM));
        cart.created_at = cursor.getLong(cursor.getColumnIndex(COL_CART_CREATED_AT));
        cart.qty = cursor.getLong(cursor.getColumnIndex(COL_CART_QTY));
        cart.unit = cursor.getString(cursor.getColumnIndex(COL_CART_UNIT));
        cart.barcode = cursor.getString(cursor.getColumnIndex(COL_BARCODE_UNIT));

        return cart;
    }

    private Gallery getGalleryByCursor(Cursor cursor) {
        Gallery gallery = new Gallery();
        gallery.id = cursor.getLong(cursor.getColumnIndex(COL_GAL_ID));
        gallery.image = cursor.getString(cursor.getColumnIndex(COL_GAL_IMAGE));
        gallery.naghdiprice = cursor.getDouble(cursor.getColumnIndex(COL_GAL_PRICE_ITEM));
        gallery.chekiprice = cursor.getDouble(cursor.getColumnIndex(COL_GAL_CHEKI_ITEM));
        gallery.barcode = cursor.getString(cursor.getColumnIndex(COL_GAL_BARCODE));

        return gallery;
    }

    public List<Order> getOrderList(){
        List<Order> order_list = new ArrayList<Order>();
        // Highest order id first.
        String selectQuery = " SELECT * FROM " + TABLE_ORDER + " o ORDER BY o." + COL_ORDER_ID + " DESC ";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            order_list = getListOrderByCursor(cursor);
        }
        cursor.close();
        return order_list;
    }

    // cart rows with order id -1 are the ones not yet attached to an order
    public List<Cart> getActiveCartList(){
        List<Cart> cart_list = new ArrayList<>();
        // Most recently created lines first.
        String selectQuery = " SELECT * FROM " + TABLE_CART + " c WHERE c." + COL_CART_ORDER_ID + "=-1 ORDER BY c." + COL_CART_CREATED_AT + " DESC ";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            cart_list = getListCartByCursor(cursor);
        }
        cursor.close();
        return cart_list;
    }

    public List<Gallery> getActiveGalleryList(){
        List<Gallery> gallery_item = new ArrayList<>();
        String selectQuery = " SELECT DISTINCT * FROM " + TABLE_GALLERY;

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            gallery_item = getListGalleryByCursor(cursor);
        }
        cursor.close();
        return gallery_item;
    }

    public List<Cart> getCartByOrderId(long order_id){
        List<Cart> cart_list = new ArrayList<>();
        // order_id is a long, so concatenating it cannot change the statement's shape. Passing -1
        // returns the open cart, with the same rows and order as getActiveCartList.
        String selectQuery = " SELECT * FROM " + TABLE_CART + " c WHERE c." + COL_CART_ORDER_ID + "=" + order_id +" ORDER BY c."+ COL_CART_CREATED_AT +" DESC ";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            cart_list = getListCartByCursor(cursor);
        }
        cursor.close();
        return cart_list;
    }


    /**
     * Rewinds to the first row itself, so the cursor's current position does not matter, and an
     * empty cursor yields an empty list. The caller keeps ownership of the cursor and closes it.
     */
    private List<Order> getListOrderByCursor(Cursor cursor) {
        List<Order> order_list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                order_list.add(getOrderByCursor(cursor));
            } while (cursor.moveToNext());
        }
        return order_list;
    }

    /**
     * Same rewind-and-walk pattern as the order version; the cursor stays open for the caller.
     */
    private List<Cart> getListCartByCursor(Cursor cursor) {
        List<Cart> cart_list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                cart_list.add(getCartByCursor(cursor));
            } while (cursor.moveToNext());
        }
        return cart_list;
    }

    /**
     * Same pattern for gallery rows.
     */
    private List<Gallery> getListGalleryByCursor(Cursor cursor) {
        List<Gallery> gallery_item = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                gallery_item.add(getGalleryByCursor(cursor));
            } while (cursor.moveToNext());
        }
        return gallery_item;
    }

    public void deleteOrder(Long id) {
        // Removes the order row and then every cart line tagged with its id, as two separate
        // statements. A null id throws before anything is deleted.
        db.delete(TABLE_ORDER, COL_ORDER_ID + " = ?",
                new String[] { id.toString() });

        db.delete(TABLE_CART, COL_CART_ORDER_ID + " = ?",
                new String[] { id.toString() });
    }

    public void deleteOrder() {
        // Clears all orders, then every line not in the open cart, including lines whose order row
        // was already gone. Open-cart lines at -1 are kept.
        db.execSQL("DELETE FROM "+ TABLE_ORDER);

        db.execSQL("DELETE FROM "+ TABLE_CART+" WHERE " + COL_CART_ORDER_ID + "<>-1");
    }

    public void deleteActiveCart(Long id) {
        // The id here is a product id, not a cart id. Every open-cart line for that product is
        // removed, while lines inside orders are kept.
        db.delete(TABLE_CART, COL_CART_ORDER_ID + " = ? AND "+ COL_CART_PRODUCT_ID + " = ?",
                new String[] { "-1", id.toString() });
    }

    public void deleteActiveCart() {
        // Empties the open cart only, leaving lines that belong to orders.
        db.execSQL("DELETE FROM "+ TABLE_CART +" WHERE "+COL_CART_ORDER_ID+"=-1");
    }


    public void deleteRowByBarcode(String barcode) {

        // Removes at most one row, because the barcode column is unique.
        db.delete(TABLE_GALLERY, COL_GAL_BARCODE + " = ?" , new String[] {barcode});
    }

    public void deleteActiveGallery() {
        // Removes every gallery row, but the table itself and its AUTOINCREMENT counter stay.
        db.execSQL("DELETE FROM "+ TABLE_GALLERY);
    }

    public int getOrderSize() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_ORDER);
    }
    public int getCartSize() {
        // Counts every cart row, including lines already inside orders; getActiveCartSize counts
        // only the open cart.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_CART);
    }
    public int getActiveCartSize() {
        // Fetches only the ids of open-cart lines and counts the cursor rows. For example, three
        // open lines and two ordered ones give 3 here and 5 from getCartSize.
        String countQuery = "SELECT c."+ COL_CART_ID +" FROM " + TABLE_CART +" c WHERE c." + COL_CART_ORDER_ID + "=-1";

        // This local handle shadows the db field for the rest of the method.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}
