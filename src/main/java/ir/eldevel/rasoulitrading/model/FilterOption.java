/*
 * Represents one choice in a filter list, such as a category, brand or group, and builds the label
 * shown for it from the name plus an optional group and product count. The display methods hide a
 * group that is null, empty or the placeholder "بدون گروه", and hide a count that is null or "0".
 * The Parcel constructor and writeToParcel move the four strings in the same order, so the object
 * can pass between Android components.
 */
package ir.eldevel.rasoulitrading.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * کلاس مدل برای گزینه‌های فیلتر (دسته‌بندی، برند، گروه)
 */
public class FilterOption implements Parcelable, Serializable {
    public String id;
    public String name;
    public String productCount;
    public String groupName;     // نام گروه

    // Constructor اول - بدون groupName
    public FilterOption(String id, String name, String productCount) {
        this.id = id;
        this.name = name;
        // A null count is stored as "0", which the display methods treat as no count, so the label
        // shows the name alone.
        this.productCount = productCount != null ? productCount : "0";
        this.groupName = null;
    }

    // Constructor دوم - با groupName
    public FilterOption(String id, String name, String productCount, String groupName) {
        this.id = id;
        this.name = name;
        this.productCount = productCount != null ? productCount : "0";
        this.groupName = groupName;
    }

    // Constructor با تعداد محصول به صورت int
    public FilterOption(String id, String name, int productCount) {
        // The int count is turned into text, so 0 becomes "0" and is likewise hidden when
        // displayed.
        this(id, name, String.valueOf(productCount));
    }

    // Constructor با تعداد محصول به صورت int و groupName
    public FilterOption(String id, String name, int productCount, String groupName) {
        this(id, name, String.valueOf(productCount), groupName);
    }

    @Override
    public String toString() {
        // اگر groupName دارد آن را اضافه کن
        if (groupName != null && !groupName.isEmpty() && !groupName.equals("بدون گروه")) {
            return name + " (" + groupName + ")" +
                    (productCount != null && !productCount.equals("0") ? " - " + productCount : "");
        } else {
            return name +
                    (productCount != null && !productCount.equals("0") ? " (" + productCount + ")" : "");
        }
    }

    // نمایش با نام گروه
    public String getDisplayNameWithGroup() {
        if (groupName != null && !groupName.isEmpty() && !groupName.equals("بدون گروه")) {
            return name + " (" + groupName + ")";
        }
        return name;
    }

    // فقط نمایش با تعداد محصول
    public String getDisplayNameWithCount() {
        if (productCount != null && !productCount.equals("0")) {
            return name + " (" + productCount + ")";
        }
        return name;
    }

    // نمایش کامل (نام + گروه + تعداد)
    public String getFullDisplayName() {
        // Unlike toString, the count always follows a dash, so with no group "Tea" and "5" give
        // "Tea - 5".
        StringBuilder sb = new StringBuilder();
        sb.append(name);

        if (groupName != null && !groupName.isEmpty() && !groupName.equals("بدون گروه")) {
            sb.append(" (").append(groupName).append(")");
        }

        if (productCount != null && !productCount.equals("0")) {
            sb.append(" - ").append(productCount);
        }

        return sb.toString();
    }

    // دریافت تعداد محصول به صورت عدد
    public int getProductCountAsInt() {
        // A null or non-numeric count such as "12a" makes parseInt throw NumberFormatException,
        // and the method returns 0.
        try {
            return Integer.parseInt(productCount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Parcelable implementation
    protected FilterOption(Parcel in) {
        // Reads in exactly the order writeToParcel writes; changing one side without the other
        // scrambles the fields.
        id = in.readString();
        name = in.readString();
        productCount = in.readString();
        groupName = in.readString();
    }

    public static final Creator<FilterOption> CREATOR = new Creator<FilterOption>() {
        @Override
        public FilterOption createFromParcel(Parcel in) {
            return new FilterOption(in);
        }

        @Override
        public FilterOption[] newArray(int size) {
            return new FilterOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(productCount);
        dest.writeString(groupName);
    }
}
