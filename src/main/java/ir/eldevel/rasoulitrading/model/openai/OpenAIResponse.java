/*
 * Reads only the choices array of a reply, each choice holding a message with its content; Gson
 * ignores every other key. When the JSON has no choices key, getChoices returns null, not an empty
 * list.
 */
package ir.eldevel.rasoulitrading.model.openai;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a chat completion; the answer text is choices[0].message.content.
 */
public class OpenAIResponse {

    @SerializedName("choices")
    private List<Choice> choices;

    public List<Choice> getChoices() {
        return choices;
    }

    public static class Choice {
        @SerializedName("message")
        private Message message;

        public Message getMessage() {
            return message;
        }
    }

    public static class Message {
        @SerializedName("content")
        private String content;

        public String getContent() {
            return content;
        }
    }
}
