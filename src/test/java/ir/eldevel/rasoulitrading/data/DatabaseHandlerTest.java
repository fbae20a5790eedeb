/*
 * Exercises the local database directly: cart lines saved, updated and deleted, orders that take
 * lines off the active cart, truncating every table, and gallery rows keyed by barcode. Each test
 * builds a handler on the Robolectric application, so the database starts empty. line builds a
 * cart line whose ninth value orders the active list, newest first.
 */
package ir.eldevel.rasoulitrading.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.Gallery;
import ir.eldevel.rasoulitrading.model.Order;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private DatabaseHandler db;

    @Before
    public void setUp() {
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    private Cart line(long productId, int amount, long createdAt) {
        // The product id also builds the name and barcode, so the lines stay distinguishable.
        return new Cart(productId, "product " + productId, "p.png", amount, 1000.0, 0.0, 900.0, 950.0,
                createdAt, 50L, "عدد", "bc" + productId);
    }

    @Test
    public void savedLineComesBackAndUpdateChangesThatRow() {
        db.saveCart(line(7, 2, 1));
        Cart cart = db.getCart(7);
        assertEquals(Integer.valueOf(2), cart.amount);
        assertEquals(1, db.getActiveCartList().size());

        cart.amount = 5;
        // Updating writes over the same row: the id stays the same and the active count is still
        // 1.
        db.updateCart(cart);

        assertEquals(Integer.valueOf(5), db.getCart(7).amount);
        assertEquals(cart.id, db.getCart(7).id);
        assertEquals(1, db.getActiveCartSize());
    }

    @Test
    public void deletingOneLineThenTheWholeActiveCart() {
        db.saveCart(line(1, 1, 1));
        db.saveCart(line(2, 1, 2));
        db.saveCart(line(3, 1, 3));
        assertEquals(3, db.getActiveCartSize());
        // Product 3 has the largest ninth value, 3, so it is listed first.
        assertEquals(Long.valueOf(3), db.getActiveCartList().get(0).product_id);

        // The argument is a product id: product 2's line is removed and the other two stay.
        db.deleteActiveCart(2L);
        assertNull(db.getCart(2));
        assertEquals(2, db.getActiveCartSize());

        db.deleteActiveCart();
        assertEquals(0, db.getActiveCartSize());
    }

    @Test
    public void saveOrderTakesItsLinesOffTheActiveCart() {
        db.saveCart(line(4, 3, 1));
        db.saveCart(line(5, 1, 2));
        Order order = new Order(12L, "R-12", "3000");
        for (Cart c : db.getActiveCartList()) {
            // Each line carries order id 12, so it can be read back through getCartByOrderId.
            c.order_id = order.id;
            order.cart_list.add(c);
        }

        db.saveOrder(order);

        assertEquals(0, db.getActiveCartSize());
        assertEquals(2, db.getCartByOrderId(12).size());
        assertEquals("R-12", db.getOrder(12).code);
        // Both lines are still stored, 2 in all, but they are no longer active.
        assertEquals(2, db.getCartSize());
    }

    @Test
    public void truncateEmptiesEveryTable() {
        db.saveCart(line(1, 1, 1));
        db.saveOrder(new Order(3L, "R-3", "100"));
        db.saveGallery(new Gallery("111", 100.0, 120.0, "a.png"));

        // Truncation is handed the writable database taken from the handler itself.
        db.truncateDB(db.getWritableDatabase());

        assertEquals(0, db.getCartSize());
        assertEquals(0, db.getOrderSize());
        assertEquals(0, db.getActiveGalleryList().size());
    }

    @Test
    public void galleryRowsStayUniqueByBarcode() {
        db.saveGallery(new Gallery("111", 100.0, 120.0, "a.png"));
        // A second gallery row with barcode 111 adds no row, so the three saves give two rows.
        db.saveGallery(new Gallery("111", 200.0, 220.0, "b.png"));
        db.saveGallery(new Gallery("222", 300.0, 320.0, "c.png"));

        assertEquals(2, db.getActiveGalleryList().size());
        db.deleteRowByBarcode("111");
        assertEquals(1, db.getActiveGalleryList().size());
        assertEquals("222", db.getActiveGalleryList().get(0).barcode);
    }
}
