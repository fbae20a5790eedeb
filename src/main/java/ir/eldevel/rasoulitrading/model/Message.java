/*
 * Chat message model that records the text, the role sent with it, whether a bot wrote it, a
 * timestamp, status flags and a ConversationType. It can also hold a Product for product cards.
 * The main constructor null-checks the text and type and derives the role from the bot flag. The
 * factory methods build error, typing and system messages with the matching type and flags.
 * toOpenAIMessage hands the role and text to OpenAIRequest.Message, and the typing and error
 * setters keep conversationType in step with their flags.
 */
package ir.eldevel.rasoulitrading.model;

import ir.eldevel.rasoulitrading.model.openai.OpenAIRequest;

import java.io.Serializable;
import java.util.Objects;

public class Message implements Serializable {
    private String text;
    private String role;
    private boolean isBotMessage;
    private long timestamp;
    private boolean isTyping;
    private boolean isError;
    private boolean isPersonalized;
    private ConversationType conversationType;
    private Product product;

    /**
     * A null text or type throws NullPointerException; role becomes "assistant" for bot messages
     * and "user" for all others.
     */
    public Message(String text, boolean isBotMessage, long timestamp, ConversationType conversationType) {
        this.text = Objects.requireNonNull(text);
        this.isBotMessage = isBotMessage;
        this.timestamp = timestamp;
        this.conversationType = Objects.requireNonNull(conversationType);
        this.role = isBotMessage ? "assistant" : "user";
    }

    public Message(String text, boolean isBotMessage, long timestamp, boolean isPersonalized, ConversationType conversationType) {
        this(text, isBotMessage, timestamp, conversationType);
        this.isPersonalized = isPersonalized;
    }

    /**
     * Role-based form: the message counts as a bot message only when role equals "assistant", and
     * its type is always GENERAL. The given role then replaces the derived one, so ("system",
     * "hi", t) keeps role "system" with isBotMessage false.
     */
    @Deprecated
    public Message(String role, String content, long timestamp) {
        this(content, "assistant".equals(role), timestamp, ConversationType.GENERAL);
        this.role = role;
    }

    /**
     * Bypasses the main constructor, so no null check runs here, and the text becomes a fixed
     * marker instead of the message content.
     */
    public Message(Product product, boolean isBotMessage, long timestamp) {
        this.product = product;
        this.isBotMessage = isBotMessage;
        this.timestamp = timestamp;
        this.conversationType = ConversationType.PRODUCT_INQUIRY;
        this.text = "PRODUCT_OBJECT"; // Special marker for product messages
    }

    public Product getProduct() {
        return product;
    }

    /**
     * True when a Product object is attached, or for a PRODUCT_INQUIRY message whose text starts
     * with "PRODUCT:".
     */
    public boolean isProductMessage() {
        return product != null || (conversationType == ConversationType.PRODUCT_INQUIRY && text != null && text.startsWith("PRODUCT:"));
    }

    /**
     * Chains to the main constructor as a bot message typed ERROR, then raises the isError flag.
     */
    public static Message createError(String text, long timestamp) {
        Message message = new Message(Objects.requireNonNull(text), true, timestamp, ConversationType.ERROR);
        message.isError = true;
        return message;
    }

    /**
     * Builds a bot message with text "..." typed TYPING and with the isTyping flag raised.
     */
    public static Message createTyping(long timestamp) {
        Message message = new Message("...", true, timestamp, ConversationType.TYPING);
        message.isTyping = true;
        return message;
    }

    public static Message createSystemMessage(String text, long timestamp) {
        return new Message(Objects.requireNonNull(text), true, timestamp, ConversationType.SYSTEM);
    }


    public String getText() {
        return text;
    }

    public String getRole() {
        return role;
    }

    public boolean isBotMessage() {
        return isBotMessage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isTyping() {
        return isTyping;
    }

    public boolean isError() {
        return isError;
    }

    public boolean isPersonalized() {
        return isPersonalized;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    /**
     * Setting typing switches the type to TYPING, but clearing it leaves the current type
     * unchanged.
     */
    public void setTyping(boolean typing) {
        isTyping = typing;
        if (typing) {
            conversationType = ConversationType.TYPING;
        }
    }

    /**
     * Setting error switches the type to ERROR, but clearing it leaves the current type unchanged.
     */
    public void setError(boolean error) {
        isError = error;
        if (error) {
            conversationType = ConversationType.ERROR;
        }
    }

    public OpenAIRequest.Message toOpenAIMessage() {
        return new OpenAIRequest.Message(role, text);
    }

    /**
     * The attached product is not included in this string.
     */
    @Override
    public String toString() {
        return "Message{text='" + text + "', role='" + role + "'" +
                ", isBotMessage=" + isBotMessage + ", timestamp=" + timestamp +
                ", isTyping=" + isTyping + ", isError=" + isError +
                ", isPersonalized=" + isPersonalized + ", conversationType=" + conversationType + "}";
    }

    public enum ConversationType {
        SYSTEM,
        GREETING,
        PRODUCT_INQUIRY,
        ORDER_INQUIRY,
        HISTORY_INQUIRY,
        ACCOUNT_INQUIRY,
        PRODUCT_RANKING_UNFILTERED,
        PRODUCT_RANKING_FILTERED,
        PURCHASE_INQUIRY,
        GENERAL,
        ERROR,
        TYPING,
        STOCK_INQUIRY,
        CATEGORY_INQUIRY,
        BRAND_INQUIRY
    }
}
