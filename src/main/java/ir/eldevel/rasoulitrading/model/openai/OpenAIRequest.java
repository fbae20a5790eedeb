/*
 * Maps a chat completion request onto JSON, and each SerializedName gives the wire key, so
 * maxTokens goes out as max_tokens and topP as top_p. The constructor takes every option at once.
 * temperature and maxTokens are primitives, so they always carry a number. topP and the two
 * penalties are boxed, so a caller can pass null to leave them unset. Message pairs a role word
 * with its text, and the messages list keeps the order the caller gave.
 */
package ir.eldevel.rasoulitrading.model.openai;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a chat completion request. Null options are left out of the JSON.
 */
public class OpenAIRequest {

    @SerializedName("model")
    private String model;
    @SerializedName("messages")
    private List<Message> messages;
    @SerializedName("temperature")
    private double temperature;
    @SerializedName("max_tokens")
    private int maxTokens;
    @SerializedName("top_p")
    private Double topP;
    @SerializedName("frequency_penalty")
    private Double frequencyPenalty;
    @SerializedName("presence_penalty")
    private Double presencePenalty;

    public OpenAIRequest(String model, List<Message> messages, double temperature, int maxTokens,
                         Double topP, Double frequencyPenalty, Double presencePenalty) {
        this.model = model;
        this.messages = messages;
        this.temperature = temperature;
        this.maxTokens = maxTokens;
        this.topP = topP;
        this.frequencyPenalty = frequencyPenalty;
        this.presencePenalty = presencePenalty;
    }

    public static class Message {
        @SerializedName("role")
        private String role;
        @SerializedName("content")
        private String content;

        public Message(String role, String content) {
            this.role = role;
            this.content = content;
        }
    }
}
