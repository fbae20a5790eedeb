/*
 * Drives the assistant chat screen against the test server and, where a test needs it, a local
 * HttpServer that imitates a chat-completions endpoint. Covered: greetings, product lookup and
 * similar products, rankings, partner account queries, suggestion and voice input, fallbacks when
 * calls fail, parsing of the classification reply, and the history sent. Most tests call open and
 * then ask. ask fills the edit text, clicks send, waits on answered and returns the rows it added
 * as read by rows. answered uses typingType, read before each test, to tell whether a typing
 * placeholder is still showing. chatReplying starts the fake service and rewrites
 * Constant.CHAT_URL to point at it; stopChat stops it after each test.
 */
package ir.eldevel.rasoulitrading.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;
import ir.eldevel.rasoulitrading.adapter.ChatAdapter;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.model.Message;
import ir.eldevel.rasoulitrading.utils.MessageClassifier;
import ir.eldevel.rasoulitrading.utils.VoiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSpeechRecognizerImpl;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;


public class ActivityAiTest extends ServerTest {

    /**
     * Text that rows() reports for a row that has neither a message nor a product name.
     */
    private static final String TYPING = "typing";
    private ActivityAi ai;
    /**
     * The adapter's view type for the typing placeholder; answered uses it to see whether a reply
     * is still pending.
     */
    private int typingType;
    /**
     * The fake chat service, if a test started one; stopped after each test and whenever
     * chatReplying starts a new one.
     */
    private HttpServer chat;

    @Before
    public void readTypingRowType() {
        ChatAdapter typing = new ChatAdapter();
        typing.addMessage(Message.createTyping(0));
        // The type is read from a real adapter holding one typing message, so answered keeps
        // working if ChatAdapter renumbers its view types.
        typingType = typing.getItemViewType(0);
    }

    @After
    public void stopChat() {
        // stop(0) closes the server at once without waiting for open exchanges.
        if (chat != null) chat.stop(0);
    }

    @Test
    public void drawerOpensAssistantAndGreetingGetsGreeting() throws Exception {
        loginAs(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.home_nav)).getMenu().performIdentifierAction(R.id.nav_ai, 0);
        ai = Robolectric.buildActivity(ActivityAi.class, nextStarted(main)).setup().get();

        List<String> reply = ask("سلام");

        assertEquals("سلام", reply.get(0));
        // Any of the three greetings counts, since the reply to a greeting is picked from this
        // set.
        assertTrue(List.of("سلام! چطور می‌تونم کمکتون کنم؟", "درود! چه کمکی از دستم برمیاد؟", "سلام عزیز! چه سوالی دارید؟")
                .contains(reply.get(1)));
    }

    @Test
    public void productQuestionShowsFoundProducts() throws Exception {
        open(false);
        List<String> reply = ask("قیمت یخچال چنده؟");

        assertEquals(List.of("قیمت یخچال چنده؟", "لیستی از محصولات که مرتبط با  یخچال می باشد را به شما نشان میدهم",
                "یخچال ساید بای ساید سامان", "یخچال تک درب آریا"), reply);
    }

    @Test
    public void productNotFoundOffersSimilarProducts() throws Exception {
        open(false);
        send("قیمت یخچال تک درب سامان چنده؟");
        // A product that is not found brings up a confirmation AlertDialog; the row count is taken
        // before its positive button is clicked, so the answer's rows can be cut off afterwards.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        int before = rows().size();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> answered(before));

        List<String> shown = rows().subList(before, rows().size());
        // The first new row is a header naming the missing product, and the rows after it are the
        // similar products.
        assertTrue(shown.get(0).contains("محصولات مشابه یخچال تک درب سامان"));
        assertEquals(List.of("یخچال ساید بای ساید سامان", "یخچال تک درب آریا"), shown.subList(1, shown.size()));
    }

    @Test
    public void rankingQuestionsWithoutAndWithCategory() throws Exception {
        open(false);
        List<String> all = ask("گران ترین محصولات فروشگاه");
        assertEquals("گران ترین محصولات ما", all.get(1));
        assertEquals("یخچال ساید بای ساید سامان", all.get(2));
        // Seven rows: the user's message, the header and five product rows.
        assertEquals(7, all.size());

        List<String> bottles = ask("ارزان ترین بطری ها");
        assertEquals("ارزان ترین محصولات در دسته بطری", bottles.get(1));
        assertEquals("بطری پلاستیکی ورزشی آریا", bottles.get(2));
    }

    @Test
    public void rankingKeywordsPickTheRanking() throws Exception {
        open(false);
        assertEquals("ارزان ترین محصولات ما", ask("ارزان ترین محصولات").get(1));
        assertEquals("پرفروش ترین محصولات ما", ask("پرفروش ترین محصولات").get(1));
        // The keyword in this question differs from the word in the reply's header, so the check
        // also covers a keyword that maps to a differently named ranking.
        assertEquals("پرطرفدار ترین محصولات ما", ask("محبوب ترین محصولات").get(1));
    }

    @Test
    public void partnerGetsPurchaseTotalLastOrderHavaleAndAccount() throws Exception {
        open(true);
        assertTrue(ask("چقدر بطری شیشه ای خریدم؟").get(1).startsWith("شما تاکنون 36 عدد «بطری شیشه ای» به مبلغ "));

        List<String> last = ask("آخرین خرید من چی بوده؟");
        assertEquals(List.of("شما در آخرین سفارش محصولات زیر را از ما خریداری کرده اید", "مخلوط کن زرین"), last.subList(1, 3));

        List<String> havale = ask("وضعیت حواله های من");
        assertEquals("آخرین وضعیت حواله های شما ", havale.get(1));
        assertTrue(havale.get(2).startsWith("حواله "));

        List<String> account = ask("مانده حساب من چقدر است");
        assertEquals("اطلاعات حساب و فاکتور های شما ", account.get(1));
        assertTrue(account.get(2).startsWith("مانده حساب: "));
    }

    @Test
    public void suggestionButtonAndVoiceSendTheirText() throws Exception {
        open(false);
        RecyclerView suggestions = ai.findViewById(R.id.suggestionsRecyclerView);
        int before = rows().size();
        // Tapping the first suggestion sends its text as a message, which becomes the first new
        // row.
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> answered(before));
        assertEquals("چقدر زومبا خریدم؟", rows().get(before));

        ai.findViewById(R.id.micButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Running the main looper lets the work posted by the touch finish before the recognition
        // result is injected.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("سلام")));
        ((ShadowSpeechRecognizer) Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())).triggerOnResults(heard);
        int spoken = rows().size();
        waitFor(() -> answered(spoken));
        assertEquals("سلام", rows().get(spoken));
    }

    @Test
    @Config(shadows = StopCountingRecognizer.class)
    public void liftingOrDraggingTheFingerOffTheMicStopsListening() throws Exception {
        open(false);
        // stops is static and survives between tests, so it is reset before counting.
        StopCountingRecognizer.stops = 0;
        View mic = ai.findViewById(R.id.micButton);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Lifting the finger leads to exactly one stop call within a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, StopCountingRecognizer.stops);

        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Moving 200 pixels to the side takes the finger off the mic, and that must stop listening
        // as lifting does, bringing the count to 2.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, StopCountingRecognizer.stops);
    }

    @Test
    public void localClassifierKnowsPurchasesAndFilteredRankings() {
        // The local classifier is called directly, with no activity or server.
        assertEquals(Message.ConversationType.PURCHASE_INQUIRY, MessageClassifier.classifyMessage("چقدر زومبا خریدم؟"));
        assertEquals(Message.ConversationType.PURCHASE_INQUIRY, MessageClassifier.classifyMessage("تعداد خرید من از بطری"));
        assertEquals(Message.ConversationType.PRODUCT_RANKING_FILTERED, MessageClassifier.classifyMessage("گران ترین محصولات برند سامان"));
        assertEquals(Message.ConversationType.PRODUCT_RANKING_FILTERED, MessageClassifier.classifyMessage("ارزان ترین ها در دسته آشپزخانه"));
    }

    @Test
    public void voiceHelperSessionsEndWithTheButtonResetAndNoStaleText() throws Exception {
        open(false);
        Intent service = new Intent(RecognitionService.SERVICE_INTERFACE);
        // Registering a resolve info for the recognition-service intent makes the package manager
        // find a recognition service when asked.
        shadowOf(ai.getPackageManager()).addResolveInfoForIntent(service, new ResolveInfo());
        ImageButton mic = ai.findViewById(R.id.micButton);
        List<String> heard = new ArrayList<>();
        // Both callbacks append to the same list, so heard records recognised text and messages in
        // the order they arrive.
        VoiceHelper voice = new VoiceHelper(ai, mic, ai.findViewById(R.id.messageEditText), heard::add, heard::add);
        // Read after the helper is built, so it is the recognizer created most recently.
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        voice.startListening();
        recognizer.triggerOnPartialResults(words("سلام"));
        recognizer.triggerOnResults(words("سلام"));
        shadowOf(Looper.getMainLooper()).idle();
        // After a final result the mic button is back on its normal background.
        assertEquals(R.drawable.btn_mic_background, shadowOf(mic.getBackground()).getCreatedFromResId());

        voice.startListening();
        recognizer.triggerOnResults(words(""));
        // heard holds one "سلام" even though a partial and a final result were both sent, so
        // partial results don't reach the callbacks; the empty result then adds the no-speech
        // message.
        assertEquals(List.of("سلام", "No speech detected"), heard);

        voice.startListening();
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();
        // A recognition error also puts the button back on its normal background.
        assertEquals(R.drawable.btn_mic_background, shadowOf(mic.getBackground()).getCreatedFromResId());
    }

    private static Bundle words(String text) {
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        return heard;
    }

    @Test
    public void failedServerCallFallsBackToChat() throws Exception {
        open(true);
        // The web URL is closed after the screen opens, so the havale lookup fails and the reply
        // that echoes the user's message is shown instead.
        Constant.WEB_URL = CLOSED_URL;

        List<String> reply = ask("وضعیت حواله های من");

        assertTrue(reply.get(1).startsWith("پیام شما رسید: «وضعیت حواله های من»"));
    }

    @Test
    public void failedChatCallShowsMessageAndError() throws Exception {
        // The chat URL is closed before the screen opens, so classification fails: only the user's
        // message is added, and a toast reports the error.
        Constant.CHAT_URL = CLOSED_URL;
        open(false);
        int before = rows().size();

        send("سلام");
        waitFor(() -> "Error classifying message. Please try again.".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(List.of("سلام"), rows().subList(before, rows().size()));
    }

    @Test
    public void classificationReplyIsParsedToItsType() throws Exception {
        // The reply has a leading space, lower case and a trailing period and newline, and must
        // still parse to PURCHASE_INQUIRY; the unrecognised reply below falls back to DEFAULT -
        // GENERAL, which the screen shows as a toast.
        chatReplying(" purchase_inquiry.\n");
        open(false);
        ask("هر چیزی");
        assertTrue(ShadowToast.showedToast("AI: PURCHASE_INQUIRY"));

        // Calling chatReplying again stops the first fake service, and open builds a fresh
        // activity that uses the new URL.
        chatReplying("دسته: نامشخص");
        open(false);
        ask("هر چیزی");
        assertTrue(ShadowToast.showedToast("AI: DEFAULT - GENERAL"));
    }

    @Test
    public void historyKeepsSystemMessageAndLatestFour() throws Exception {
        List<String> requests = chatReplying("GENERAL");
        open(false);
        ask("پیام اول");
        ask("پیام دوم");
        ask("پیام سوم");

        List<String> sent = new ArrayList<>();
        // Only the last request body is parsed, and its first message is skipped. "پیام اول" is
        // absent from what is left, so older turns were dropped; the latest message appears twice
        // at the end.
        for (JsonElement m : JsonParser.parseString(requests.get(requests.size() - 1)).getAsJsonObject().getAsJsonArray("messages")) {
            sent.add(m.getAsJsonObject().get("content").getAsString());
        }
        assertEquals(List.of("You are a helpful assistant that responds in Persian.", "GENERAL", "پیام دوم", "GENERAL",
                "پیام سوم", "پیام سوم"), sent.subList(1, sent.size()));
    }

    /**
     * Logs in as a partner or not and builds a fresh ActivityAi into ai.
     */
    private void open(boolean partner) throws Exception {
        loginAs(partner);
        ai = Robolectric.buildActivity(ActivityAi.class).setup().get();
    }

    private void send(String text) {
        ((EditText) ai.findViewById(R.id.messageEditText)).setText(text);
        ai.findViewById(R.id.sendButton).performClick();
    }

    /** Sends a message and returns the rows it added: the user's message and the replies. */
    private List<String> ask(String text) {
        // Counted before sending, so the returned sublist starts at the user's own row.
        int before = rows().size();
        send(text);
        waitFor(() -> answered(before));
        return rows().subList(before, rows().size());
    }

    /** True when rows after the first `before` hold a message and its reply, and none is typing. */
    private boolean answered(int before) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) ai.findViewById(R.id.chatRecyclerView)).getAdapter();
        // At least two rows must follow before, the message and a reply; with before = 3 the
        // adapter needs 5 or more items.
        if (adapter.getItemCount() <= before + 1) return false;
        // A typing row anywhere in the list means the reply is still being produced.
        for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getItemViewType(i) == typingType) return false;
        return true;
    }

    /** The chat's rows as shown: the message text, a product's name, or TYPING. */
    @SuppressWarnings("unchecked")
    private List<String> rows() {
        RecyclerView list = ai.findViewById(R.id.chatRecyclerView);
        // The raw adapter is cast so createViewHolder and bindViewHolder can be called with its
        // own holder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so the text can be read
            // without the list being laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(R.id.messageText);
            // Product rows carry productName instead of messageText; a row with neither is
            // reported as TYPING.
            if (text == null) text = holder.itemView.findViewById(R.id.productName);
            out.add(text == null ? TYPING : text.getText().toString());
        }
        return out;
    }

    /**
     * Points the chat at a service that answers every request with one fixed reply, worded as a
     * language model might word it; returns the request bodies it receives.
     */
    private List<String> chatReplying(String content) throws Exception {
        if (chat != null) chat.stop(0);
        // Synchronized because the server's handler threads add to the list while the test thread
        // reads it.
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port on the loopback address.
        chat = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chat.createContext("/", ex -> {
            requests.add(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            // The body has the shape
            // {"choices":[{"message":{"role":"assistant","content":content}}]}, the shape of a
            // chat-completions reply.
            byte[] out = new Gson().toJson(Map.of("choices", List.of(Map.of("message", Map.of("role", "assistant",
                    "content", content))))).getBytes(UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // The exact body length is sent so the client reads a fixed-length response.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        chat.start();
        // The URL is built from the port actually bound, since port 0 was requested.
        Constant.CHAT_URL = "http://127.0.0.1:" + chat.getAddress().getPort() + "/";
        return requests;
    }

    /** The recognizer as Robolectric gives it, counting the calls to stop listening. */
    @Implements(className = "android.speech.SpeechRecognizerImpl", isInAndroidSdk = false)
    public static class StopCountingRecognizer extends ShadowSpeechRecognizerImpl {
        /**
         * Static because Robolectric creates the shadow instance itself, so the test reaches the
         * count only through the class.
         */
        static int stops;

        @Implementation
        protected void stopListening() {
            // super is not called, so only the count changes when listening is stopped.
            stops++;
        }
    }
}
