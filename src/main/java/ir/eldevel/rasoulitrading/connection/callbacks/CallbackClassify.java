/*
 * Gson fills a boolean status and a nested Data object from the JSON keys named in
 * @SerializedName, and Data turns its free-text type into a Message.ConversationType value.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import com.google.gson.annotations.SerializedName;

import ir.eldevel.rasoulitrading.model.Message;

public class CallbackClassify {

    @SerializedName("status")
    private boolean status;

    /**
     * Stays null when the reply has no data key, so callers must check getData() before reading
     * from it.
     */
    @SerializedName("data")
    private Data data;

    /**
     * Returns false when the status key is missing, because Gson leaves an absent boolean at its
     * default.
     */
    public boolean isStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("type")
        private String type;          // GREETING, PRODUCT_INQUIRY, ...

        @SerializedName("processed_message")
        private String processedMessage;

        @SerializedName("original_message")
        private String originalMessage;

        /**
         * Trims and upper-cases the type before matching, so " product_inquiry " maps to
         * PRODUCT_INQUIRY. A null or unrecognized type falls back to GENERAL instead of throwing.
         */
        public Message.ConversationType getConversationType() {
            if (type == null) return Message.ConversationType.GENERAL;
            switch (type.trim().toUpperCase()) {
                case "GREETING": return Message.ConversationType.GREETING;
                case "PRODUCT_INQUIRY": return Message.ConversationType.PRODUCT_INQUIRY;
                case "PRODUCT_RANKING_FILTERED": return Message.ConversationType.PRODUCT_RANKING_FILTERED;
                case "PRODUCT_RANKING_UNFILTERED": return Message.ConversationType.PRODUCT_RANKING_UNFILTERED;
                case "ACCOUNT_INQUIRY": return Message.ConversationType.ACCOUNT_INQUIRY;
                case "ORDER_INQUIRY": return Message.ConversationType.ORDER_INQUIRY;
                case "SYSTEM": return Message.ConversationType.SYSTEM;
                case "TYPING": return Message.ConversationType.TYPING;
                case "ERROR": return Message.ConversationType.ERROR;
                default: return Message.ConversationType.GENERAL;
            }
        }

        public String getType() { return type; }
        public String getOriginalMessage() { return originalMessage; }
        public String getProcessedMessage() { return processedMessage; }
    }
}
