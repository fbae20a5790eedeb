/*
 * An order record with the fee total kept as a string. The three-argument constructor stamps
 * created_at with the current epoch milliseconds; the empty one leaves it null. cart_list starts
 * empty.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Order implements Serializable {
    public Long id;
    public String code;
    public String total_fees;
    public Long created_at;
    public List<Cart> cart_list = new ArrayList<>();

    public Order() {
    }

    public Order(Long id, String code, String total_fees) {
        this.id = id;
        this.code = code;
        this.total_fees = total_fees;
        this.created_at = System.currentTimeMillis();
    }
}
