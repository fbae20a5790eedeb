/*
 * Holds one cart line: the product's id and name, its prices, amount and qty, unit, barcode and
 * creation time, plus an optional order link.
 */
package ir.eldevel.rasoulitrading.model;

public class Cart {
    public Long id;
    public Long product_id;
    public String product_name;


    /**
     * The field initializers for order_id (-1) and amount (0) run before this body, so the result
     * has created_at 0 and every price, qty and text field null.
     */
    public Cart() {
        created_at = 0L;
    }



    /**
     * Defaults to -1 for both constructors, because neither of them assigns it.
     */
    public Long order_id =-1L;
    public String image;
    public Integer amount =0;
    public Double price_item;
    public Double oldprice_item;
    public Double naghdiprice;
    public Double chekprice;
    public Long qty;
    public String unit;
    public String barcode;
    public Long created_at;

    /**
     * The parameter order puts chekprice before naghdiprice, which is the reverse of the field
     * order, so positional callers must follow this signature.
     */
    public Cart(Long product_id, String product_name, String image, Integer amount, Double price_item,
                Double oldprice_item, Double chekprice, Double naghdiprice, Long created_at, Long qty, String unit,String barcode) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.image = image;
        this.amount = amount;
        this.price_item = price_item;
        this.oldprice_item = oldprice_item;
        this.naghdiprice = naghdiprice;
        this.chekprice = chekprice;
        this.created_at = created_at;
        this.qty = qty;
        this.unit = unit;
        this.barcode = barcode;
    }
}
