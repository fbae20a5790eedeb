/*
 * Keeps the conversation in its own list, fed by addMessage and trimmed by removeTypingIndicator.
 * getItemViewType sorts each Message into one of four kinds, which picks both the layout inflated
 * and the branch used to bind it. Product rows read the user type and currency from SharedPref on
 * every bind, so they follow the current settings.
 */
package ir.eldevel.rasoulitrading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Message;
import ir.eldevel.rasoulitrading.model.Product;
import ir.eldevel.rasoulitrading.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Chat rows: the user's messages, the bot's replies (errors in red), the typing placeholder and
 * products (image, name and the price for this user type).
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * getItemViewType checks typing first, then product, then the bot flag, so a typing message
     * that also carries a product still shows as the typing placeholder.
     */
    private static final int USER = 0, BOT = 1, TYPING = 2, PRODUCT = 3;
    private final List<Message> messages = new ArrayList<>();

    /**
     * Appends at the end and notifies only that new position, so existing rows are not rebound.
     */
    public void addMessage(Message message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    public void removeTypingIndicator() {
        // Walks from the end so that removing index i cannot shift indexes still to visit; every
        // typing entry goes, e.g. with typing rows at 2 and 5, 5 is removed first, then 2.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).isTyping()) {
                messages.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Message m = messages.get(position);
        if (m.isTyping()) return TYPING;
        if (m.getProduct() != null) return PRODUCT;
        return m.isBotMessage() ? BOT : USER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == USER ? R.layout.item_user_message
                : viewType == BOT ? R.layout.item_bot_message
                : viewType == TYPING ? R.layout.item_typing_indicator : R.layout.item_bot_product;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Message m = messages.get(position);
        Context ctx = holder.itemView.getContext();
        if (holder.getItemViewType() == PRODUCT) {
            Product p = m.getProduct();
            SharedPref sharedPref = new SharedPref(ctx);
            Double price = sharedPref.ishamkar() ? p.hamprice : p.price;
            holder.productName.setText(p.name);
            holder.price.setText(String.format(Locale.US, "%,.0f", price) + " " + sharedPref.getInfoData().currency);
            Tools.displayImageOriginal(ctx, holder.productImage, Constant.getURLimgProduct(p.image));
        } else if (holder.messageText != null) {
            holder.messageText.setText(m.getText());
            if (m.isBotMessage()) {
                // Only bot rows get a colour; user and bot rows have different view types, so a
                // recycled bot holder always gets its colour reset here.
                holder.messageText.setTextColor(ContextCompat.getColor(ctx, m.isError() ? R.color.colorred : R.color.font));
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView messageText, productName, price;
        ImageView productImage;

        /**
         * Each holder looks up all four ids; those absent in the inflated layout stay null.
         */
        ViewHolder(View v) {
            super(v);
            messageText = v.findViewById(R.id.messageText);
            productName = v.findViewById(R.id.productName);
            price = v.findViewById(R.id.price);
            productImage = v.findViewById(R.id.productImage);
        }
    }
}
