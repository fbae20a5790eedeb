/*
 * Models one product as Gson reads it from JSON and lets it travel between Android components as a
 * Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * so both must change together. The price helpers use only hamprice and hamprice_discount:
 * hasDiscount decides whether a discount applies, and the formatted-price and percent methods rely
 * on it to choose between the two prices.
 */
package ir.eldevel.rasoulitrading.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Products implements Parcelable, Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("code")
    public String code;

    @SerializedName("title")
    public String title;

    @SerializedName("brand_id")
    public String brandId;

    @SerializedName("brand_name")
    public String brandName;

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("category_name")
    public String categoryName;

    @SerializedName("image")
    public String image;

    @SerializedName("attributes")
    public List<ProductAttribute> attributes;

    @SerializedName("barcode")
    public String barcode;

    @SerializedName("qty")
    public Long qty;

    @SerializedName("price")
    public Double price;

    @SerializedName("price_discount")
    public Double price_discount;

    @SerializedName("hamprice")
    public Double hamprice;

    @SerializedName("hamprice_discount")
    public Double hamprice_discount;

    @SerializedName("pack")
    public String pack;

    @SerializedName("is_pack")
    public String is_pack;

    @SerializedName("unit")
    public String unit;

    @SerializedName("status")
    public String status;

    @SerializedName("description")
    public String description;

    /**
     * Defaults to "1", and because the class has a no-argument constructor, a JSON record without
     * a vitrin key keeps that value.
     */
    @SerializedName("vitrin")
    public String vitrin = "1";

    /**
     * Must start as a list, because readList in the Parcel constructor adds items into this
     * existing list rather than creating one.
     */
    @SerializedName("product_images")
    public List<ProductImage> product_images = new ArrayList<>();

    // Constructor ها
    public Products() {}

    /**
     * Every field travels in the Parcel, read in the order writeToParcel writes them.
     */
    protected Products(Parcel in) {
        id = in.readString();
        code = in.readString();
        title = in.readString();
        brandId = in.readString();
        brandName = in.readString();
        categoryId = in.readString();
        categoryName = in.readString();
        image = in.readString();
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        attributes = in.createTypedArrayList(ProductAttribute.CREATOR);
        barcode = in.readString();
        // readValue restores null as null, so missing numbers stay missing after the round trip
        // instead of becoming 0.
        qty = (Long) in.readValue(Long.class.getClassLoader());
        price = (Double) in.readValue(Double.class.getClassLoader());
        price_discount = (Double) in.readValue(Double.class.getClassLoader());
        hamprice = (Double) in.readValue(Double.class.getClassLoader());
        hamprice_discount = (Double) in.readValue(Double.class.getClassLoader());
        pack = in.readString();
        is_pack = in.readString();
        unit = in.readString();
        status = in.readString();
        description = in.readString();
        vitrin = in.readString();
        in.readList(product_images, ProductImage.class.getClassLoader());
    }

    public static final Creator<Products> CREATOR = new Creator<Products>() {
        @Override
        public Products createFromParcel(Parcel in) {
            return new Products(in);
        }

        @Override
        public Products[] newArray(int size) {
            return new Products[size];
        }
    };

    // متدهای کمکی
    public boolean hasDiscount() {
        // True only when both values exist and the discount lies strictly between 0 and the full
        // price: 100000 and 80000 qualify, while a discount of 0 or of 100000 does not.
        return hamprice_discount != null && hamprice != null &&
                hamprice_discount > 0 && hamprice_discount < hamprice;
    }

    public String getFormattedPrice() {
        if (hamprice != null) {
            // longValue drops any fraction and %,d groups digits by the default locale, so
            // 1250000.7 becomes "1,250,000 ریال" in an English locale.
            return String.format("%,d", hamprice.longValue()) + " ریال";
        }
        return "۰ ریال";
    }

    public String getFormattedDiscountPrice() {
        // Without a valid discount this falls back to the full price, so callers always get a
        // price to show.
        if (hasDiscount() && hamprice_discount != null) {
            return String.format("%,d", hamprice_discount.longValue()) + " ریال";
        }
        return getFormattedPrice();
    }

    public int getDiscountPercent() {
        if (hasDiscount() && hamprice != null && hamprice > 0) {
            // Percent off, truncated by the int cast: 200000 and 150000 give 25, and 300000 and
            // 200000 give 33 rather than 33.3.
            return (int) ((hamprice - hamprice_discount) / hamprice * 100);
        }
        return 0;
    }

    private String formatPrice(double price) {
        NumberFormat formatter = NumberFormat.getInstance(new Locale("fa", "IR"));
        formatter.setMaximumFractionDigits(0);
        return formatter.format(price) + " ریال";
    }

    // Getter ها
    public String getFormattedTitle() {
        return title != null ? title : "";
    }

    public String getBrandName() {
        // A null or empty brand name shows the placeholder "بدون برند" instead.
        return (brandName != null && !brandName.isEmpty()) ? brandName : "بدون برند";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the read order of the Parcel constructor, so a new field needs a matching
        // line in both.
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(brandId);
        dest.writeString(brandName);
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        dest.writeString(image);
        dest.writeTypedList(attributes);
        dest.writeString(barcode);
        dest.writeValue(qty);
        dest.writeValue(price);
        dest.writeValue(price_discount);
        dest.writeValue(hamprice);
        dest.writeValue(hamprice_discount);
        dest.writeString(pack);
        dest.writeString(is_pack);
        dest.writeString(unit);
        dest.writeString(status);
        dest.writeString(description);
        dest.writeString(vitrin);
        dest.writeList(product_images);
    }

    // کلاس داخلی ProductAttribute
    public static class ProductAttribute implements Parcelable, Serializable {
        @SerializedName("name")
        public String name;

        @SerializedName("slug")
        public String slug;

        @SerializedName("value")
        public String value;

        public ProductAttribute() {}

        protected ProductAttribute(Parcel in) {
            name = in.readString();
            slug = in.readString();
            value = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(slug);
            dest.writeString(value);
        }

        public static final Creator<ProductAttribute> CREATOR = new Creator<ProductAttribute>() {
            @Override
            public ProductAttribute createFromParcel(Parcel in) {
                return new ProductAttribute(in);
            }

            @Override
            public ProductAttribute[] newArray(int size) {
                return new ProductAttribute[size];
            }
        };
    }
}
