/*
 * Runs a Persian chat assistant screen. Typed text, spoken text and tapped suggestions all reach
 * handleUserMessageai, which asks a chat-completion model to label the text with a
 * Message.ConversationType and then dispatches to a handler for that label. Each handler calls a
 * backend endpoint through RestAdapter.createAPI(), or falls back to a free-form model reply
 * through sendToOpenAI. Two pieces of state are shared: chatAdapter holds the visible bubbles plus
 * a typing placeholder, and conversationHistory collects user and bot messages that
 * createOpenAIRequest replays as context. onCreate must apply the locale and create sharedPref
 * before initializeComponents builds the API client, history and views in a fixed order.
 */
package ir.eldevel.rasoulitrading.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.adapter.ChatAdapter;
import ir.eldevel.rasoulitrading.adapter.SuggestionAdapter;
import ir.eldevel.rasoulitrading.connection.API;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackClassify;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Message;
import ir.eldevel.rasoulitrading.model.Product;
import ir.eldevel.rasoulitrading.utils.MessageClassifier;
import ir.eldevel.rasoulitrading.model.openai.OpenAIRequest;
import ir.eldevel.rasoulitrading.model.openai.OpenAIResponse;
import ir.eldevel.rasoulitrading.utils.Tools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The activity owns every callback it creates. Retrofit's enqueue delivers onResponse and
 * onFailure on the Android main thread, so the handlers below touch views and conversationHistory
 * directly without posting to the UI thread.
 */
public class BACKUP extends AppCompatActivity {
    private RecyclerView chatRecyclerView;
    private EditText messageEditText;
    private ImageButton sendButton;
    private ChatAdapter chatAdapter;
    /**
     * Index 0 starts as the seeded system message. After that the list mixes user messages,
     * trimmed by addToConversationHistory, with bot and welcome messages, which are appended
     * without trimming. createOpenAIRequest sends every non-typing entry to the model.
     */
    private List<Message> conversationHistory;
    /**
     * Built once by initOpenAIApi against Constant.CHAT_URL and used for every model call:
     * classification, name extraction, ranking extraction and free replies. Backend lookups
     * instead create a fresh client through RestAdapter.createAPI() on each call.
     */
    private API openAIApiService;
    private static final String TAG = "BACKUP";
    private TextToSpeech textToSpeech;
    private SpeechRecognizer speechRecognizer;
    private ImageButton micButton;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * any value works as long as both places use this constant.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 1;
    private MediaPlayer beepPlayer;
    /**
     * Fixed-size list from Arrays.asList. It feeds both the horizontal strip and the dialog, and
     * the dialog's clicked index is looked up in this same list, so the two always show the same
     * order.
     */
    private List<String> suggestionList = Arrays.asList(
        "چقدر زومبا خریدم؟",
        "آخرین خرید من چی بوده؟",
        "گران ترین محصولات"
    );
    private RecyclerView suggestionsRecyclerView;
    private Button suggestionsButton;

    /**
     * Checked both by addToConversationHistory and by createOpenAIRequest; when false, user
     * messages are not stored and each model request carries only the system prompt and the
     * current text.
     */
    private boolean enableConversationHistory = true;
    /**
     * Set on each press and cleared by whichever delayed stop runs first, so stopListening is
     * issued at most once per press even when both a drag and a release schedule a stop.
     */
    private boolean isListening = false;
    /**
     * Latest partial transcription of the current press. Cleared on ACTION_DOWN so that text from
     * an earlier press can never be used as the fallback in onResults.
     */
    private String lastPartialResult = null;
    private boolean isTTSInitialized = false;
    private SharedPref sharedPref;

    /**
     * Wraps the base context in ViewPump before the activity uses it, so that every view inflated
     * by this activity passes through ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * The locale is applied before super.onCreate and setContentView so the layout inflates with
     * Persian resources and right-to-left direction. sharedPref must exist before
     * initializeComponents, because showWelcomeMessage reads the customer code during that call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPersianLocale();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        sharedPref = new SharedPref(this);
        initializeComponents();
    }

    /**
     * Sets both the JVM default locale and the resource configuration to "fa". Because the layout
     * direction is derived from that locale, views use right-to-left layout.
     */
    private void setPersianLocale() {
        Locale locale = new Locale("fa");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        config.setLayoutDirection(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Order matters. conversationHistory must exist before showWelcomeMessage appends to it.
     * initViews must run before voice and suggestion setup, because their listeners write to
     * messageEditText, and before showWelcomeMessage, which needs chatAdapter and
     * chatRecyclerView.
     */
    private void initializeComponents() {
        initOpenAIApi();
        initConversationHistory(); // Initialize conversation history
        initToolbar();
        initViews();
        initVoiceRecognition();
        initSuggestionViews();
        showWelcomeMessage();
    }

    /**
     * The permission request is not awaited. The recognizer and the touch listener are wired up
     * regardless, so a press before the grant ends in onError, which shows the
     * insufficient-permission text.
     */
    private void initVoiceRecognition() {
        beepPlayer = MediaPlayer.create(this, R.raw.beep);
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                REQUEST_RECORD_AUDIO_PERMISSION);
        }

        micButton = findViewById(R.id.micButton);
        // One recognizer is reused for every press. It is cancelled at each new press and
        // destroyed in onDestroy.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);

        // The intent is built once and captured by the touch listener, so every press starts
        // recognition with the same Persian, free-form, partial-results settings.
        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR");
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

        // Enhanced configuration for better Persian speech recognition
        speechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);
        speechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);
        speechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 3000);

        // Both onReadyForSpeech and onEndOfSpeech restore the same white mic icon. Final text goes
        // through handleFinalResult, and errors go through onError, which also resets the button.
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                Log.d(TAG, "Ready for speech");
                runOnUiThread(() -> {
                    micButton.setImageResource(R.drawable.ic_mic);
                    micButton.setColorFilter(ContextCompat.getColor(BACKUP.this, R.color.white));
                });
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.d(TAG, "Beginning of speech detected");
            }

            @Override
            public void onEndOfSpeech() {
                Log.d(TAG, "onEndOfSpeech");
                runOnUiThread(() -> {
                    micButton.setImageResource(R.drawable.ic_mic);
                    micButton.setColorFilter(ContextCompat.getColor(BACKUP.this, R.color.white));
                });
            }

            @Override
            public void onResults(Bundle results) {
                // A null bundle ends the session silently: no toast and no send.
                if (results == null) {
                    Log.e(TAG, "Null results bundle");
                    return;
                }

                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // If the final list is empty but partials arrived, the last partial is sent as if
                // it were final. For example, partials that ended at "سلام" followed by an empty
                // final result still send "سلام".
                if (matches == null || matches.isEmpty()) {
                    if (lastPartialResult != null && !lastPartialResult.isEmpty()) {
                        Log.w(TAG, "Using partial result as fallback: " + lastPartialResult);
                        handleFinalResult(lastPartialResult);
                    } else {
                        Log.d(TAG, "No speech detected");
                        runOnUiThread(() -> Toast.makeText(BACKUP.this, "No speech detected", Toast.LENGTH_SHORT).show());
                    }
                    return;
                }

                // Only the first candidate is used; the recognizer returns candidates best match
                // first. Trimming strips spaces around the spoken text before it is shown and
                // sent.
                String spokenText = matches.get(0).trim();
                Log.d(TAG, "Final result: " + spokenText);
                handleFinalResult(spokenText);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                ArrayList<String> partialMatches = partialResults.getStringArrayList(
                    SpeechRecognizer.RESULTS_RECOGNITION);
                if (partialMatches != null && !partialMatches.isEmpty()) {
                    // Each partial overwrites the input field, so the user sees the transcription
                    // grow while speaking, and the newest partial is kept for the fallback in
                    // onResults.
                    lastPartialResult = partialMatches.get(0);
                    runOnUiThread(() -> messageEditText.setText(lastPartialResult));
                }
            }

            @Override
            public void onError(int error) {
                runOnUiThread(() -> {
                    // No-match and speech-timeout, the usual codes when nothing was said, only
                    // reset the button. Every other code shows its text from getErrorText.
                    if (error != SpeechRecognizer.ERROR_NO_MATCH &&
                        error != SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                        Toast.makeText(BACKUP.this, getErrorText(error), Toast.LENGTH_SHORT).show();
                    }
                    resetMicButton();
                });
            }

            @Override public void onRmsChanged(float rmsdB) { }
            @Override public void onBufferReceived(byte[] buffer) { }
            @Override public void onEvent(int eventType, Bundle params) { }
        });

        // Press-to-talk. Touching down starts listening; lifting the finger, or dragging past the
        // touch slop, stops it after a delay. Returning true from ACTION_DOWN is what makes the
        // view deliver the later MOVE and UP events to this listener.
        micButton.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            // Distance in pixels, scaled for the screen density, that a finger may drift before
            // the gesture counts as a drag. It is read once when the listener is created.
            private final int TOUCH_SLOP = ViewConfiguration.get(BACKUP.this).getScaledTouchSlop();
            private boolean isMoving = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        isMoving = false;

                        // Cancel any ongoing recognition
                        if (speechRecognizer != null) {
                            // Cancelling first discards any session still running from a previous
                            // press, so the startListening below does not collide with it.
                            speechRecognizer.cancel();
                        }

                        performHapticFeedback();
                        playBeepSound();

                        // Order matters. The partial fallback is cleared and isListening is set
                        // before startListening, so callbacks from this session see fresh state.
                        lastPartialResult = null;
                        isListening = true;
                        speechRecognizer.startListening(speechRecognizerIntent);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        if (!isMoving) {
                            // Movement along either axis counts on its own. With a slop of 16 px,
                            // a 20 px horizontal drag sets isMoving and schedules one stop 500 ms
                            // later; further moves in the same press schedule nothing more.
                            float deltaX = Math.abs(event.getX() - startX);
                            float deltaY = Math.abs(event.getY() - startY);
                            if (deltaX > TOUCH_SLOP || deltaY > TOUCH_SLOP) {
                                isMoving = true;
                                // Give a bit more time before stopping
                                new Handler().postDelayed(() -> {
                                    if (isListening) {
                                        isListening = false;
                                        speechRecognizer.stopListening();
                                    }
                                }, 500);
                            }
                        }
                        return true;

                    // If a drag already scheduled a stop, releasing adds none. Otherwise stopping
                    // waits 1000 ms so the end of the last word is still captured. ACTION_CANCEL
                    // and other actions fall through to return false and schedule no stop.
                    case MotionEvent.ACTION_UP:
                        if (!isMoving) {
                            // Delay stopping to capture the end of the utterance
                            new Handler().postDelayed(() -> {
                                if (isListening) {
                                    isListening = false;
                                    speechRecognizer.stopListening();
                                }
                            }, 1000);
                        }
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the final text, restores the mic icon, and 300 ms later sends the text and clears the
     * field. Anything typed during that 300 ms is wiped by the clear, but it is not what gets
     * sent.
     */
    private void handleFinalResult(String spokenText) {
        runOnUiThread(() -> {
            messageEditText.setText(spokenText);
            resetMicButton();

            // Small delay before sending to let user see the text
            new Handler().postDelayed(() -> {
                handleUserMessageai(spokenText);
                messageEditText.setText("");
            }, 300);
        });
    }

    /**
     * Posts to the UI thread, so it is safe to call from recognizer callbacks as well as from code
     * already on the main thread.
     */
    private void resetMicButton() {
        runOnUiThread(() -> {
            micButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
            micButton.setImageResource(R.drawable.ic_mic);
        });
    }

    /**
     * Runs only on Android 8.0 (API 26) and above. FLAG_IGNORE_GLOBAL_SETTING asks for the
     * vibration even when the user has turned off touch feedback system-wide.
     */
    private void performHapticFeedback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            micButton.performHapticFeedback(
                HapticFeedbackConstants.VIRTUAL_KEY,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            );
        }
    }

    /**
     * seekTo(0) restarts the clip from the beginning on every press, even if the previous beep is
     * still playing. beepPlayer is null when MediaPlayer.create failed or after onDestroy;
     * exceptions from a player in a bad state are only logged.
     */
    private void playBeepSound() {
        try {
            if (beepPlayer != null) {
                beepPlayer.seekTo(0);
                beepPlayer.start();
            }
        } catch (Exception e) {
            Log.e("VoiceRecognition", "Error playing beep sound", e);
        }
    }

    /**
     * Maps SpeechRecognizer error codes to Persian text for the toast. Unknown codes fall to the
     * default, which appends the numeric code so it can still be identified.
     */
    private String getErrorText(int errorCode) {
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                return "خطا در ضبط صدا";
            case SpeechRecognizer.ERROR_CLIENT:
                return "خطای کلاینت";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "مجوز ناکافی";
            case SpeechRecognizer.ERROR_NETWORK:
                return "خطای شبکه";
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "اتصال شبکه قطع شد";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "متوجه نشدم، لطفا دوباره تلاش کنید";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "سرویس تشخیص مشغول است";
            case SpeechRecognizer.ERROR_SERVER:
                return "خطای سرور";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "صدایی تشخیص داده نشد";
            default:
                return "خطا در تشخیص صدا: کد " + errorCode;
        }
    }

    /**
     * Releases the recognizer, speech engine and media player. beepPlayer is set to null so any
     * later playBeepSound call skips it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    /**
     * Only a grant is acknowledged, with a toast. A denial, or an empty result array from an
     * interrupted request, shows nothing, and the next press ends in a recognizer error instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "مجوز ضبط صدا فعال شد", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The horizontal strip and the "more" dialog both route taps through onSuggestionClicked, so a
     * suggestion follows exactly the same path as typed text.
     */
    private void initSuggestionViews() {
        suggestionsRecyclerView = findViewById(R.id.suggestionsRecyclerView);
        suggestionsButton = findViewById(R.id.suggestionsButton);

        // تنظیم Adapter برای پیشنهادها
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        suggestionsRecyclerView.setLayoutManager(layoutManager);

        SuggestionAdapter adapter = new SuggestionAdapter(
            suggestionList,
            suggestion -> onSuggestionClicked(suggestion)
        );
        suggestionsRecyclerView.setAdapter(adapter);

        // دکمه پیشنهادهای بیشتر
        suggestionsButton.setOnClickListener(v -> {
            // نمایش Dialog با تمام پیشنهادها
            showAllSuggestionsDialog();
        });
    }

    /**
     * handleUserMessageai only starts the asynchronous classification and returns, so the field is
     * cleared immediately after the text was set. The sent text is the captured suggestion, not
     * the field's contents.
     */
    private void onSuggestionClicked(String suggestion) {
        messageEditText.setText(suggestion);
        handleUserMessageai(suggestion);
        messageEditText.setText("");
    }

    /**
     * The dialog's which index is looked up in suggestionList, the same list whose array built the
     * items, so index 2 always selects the third suggestion.
     */
    private void showAllSuggestionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("پیشنهادهای بیشتر")
            .setItems(suggestionList.toArray(new String[0]),
                (dialog, which) -> onSuggestionClicked(suggestionList.get(which)))
            .show();
    }

    /**
     * The read timeout is 180 s, longer than the 60 s connect and write timeouts, so slow model
     * replies are awaited. BODY-level logging writes full request and response bodies to logcat.
     */
    private void initOpenAIApi() {
        OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(180, TimeUnit.SECONDS)
            .addInterceptor(new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY))
            .build();

        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Constant.CHAT_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

        openAIApiService = retrofit.create(API.class);
    }

    /**
     * Seeds index 0 with an English instruction to answer in Persian. addToConversationHistory
     * removes it first once user messages start arriving.
     */
    private void initConversationHistory() {
        conversationHistory = new ArrayList<>();
        // Add system message at the beginning
        conversationHistory.add(Message.createSystemMessage("You are a helpful assistant that responds in Persian.", System.currentTimeMillis()));
    }

    /**
     * Worked example: history [system, welcome, user1, bot1, bot2] has size 5, so three entries
     * are removed, leaving [bot1, bot2], and user2 is appended. The list holds 3 entries until the
     * next bot reply is added.
     */
    private void addToConversationHistory(Message message) {
        if (enableConversationHistory) {
            // Keep only the last 3 messages
            while (conversationHistory.size() >= 3) {
                // Entries are dropped from the front until two are left, and index 0 is the
                // seeded system message, so that goes first. addBotMessage and addWelcomeMessage
                // append without this check, so the list grows past 3 until the next call.
                conversationHistory.remove(0); // Remove oldest message
            }
            conversationHistory.add(message);
        }
    }

    /**
     * Sets the toolbar as the action bar, shows the up arrow with a Persian title, then applies
     * Tools.systemBarLolipop styling to this activity.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle("دستیار هوش مصنوعی");
        }
        Tools.systemBarLolipop(this);
    }

    /**
     * stackFromEnd anchors the list at the bottom, so new bubbles appear above the input field.
     * The send button trims input first, so text of only spaces such as "   " sends nothing.
     */
    private void initViews() {
        chatRecyclerView = findViewById(R.id.chatRecyclerView);
        messageEditText = findViewById(R.id.messageEditText);
        sendButton = findViewById(R.id.sendButton);

        chatAdapter = new ChatAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);

        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setAdapter(chatAdapter);

        sendButton.setOnClickListener(v -> {
            String messageText = messageEditText.getText().toString().trim();
            if (!messageText.isEmpty()) {
                handleUserMessageai(messageText);
                messageEditText.setText("");
            }
        });
    }

    /**
     * The typing placeholder covers the classification round-trip. The user's bubble is added only
     * after the label arrives, and the chosen handler then shows its own placeholder for its own
     * request.
     */
    private void handleUserMessageai(String messageText) {
        showTypingIndicator();

        classifyMessageWithAI(messageText, new ConversationTypeCallback() {
            @Override
            public void onTypeDetermined(Message.ConversationType type, String originalMessage) {
                hideTypingIndicator();

                Message message = new Message(
                    originalMessage,
                    false,
                    System.currentTimeMillis(),
                    type
                );

                // The user message enters history before the handler runs. That is why
                // createOpenAIRequest finds the same text as the last entry on the GENERAL path
                // and does not send it twice.
                chatAdapter.addMessage(message);
                if(enableConversationHistory) {
                    addToConversationHistory(message);
                }

                Log.d(TAG, "AI Classified Type: " + type.name()); // Log the classified type

                // Handle different types based on classification
                switch (type) {
                    case GREETING:
                        Toast.makeText(BACKUP.this, "AI: GREETING", Toast.LENGTH_SHORT).show();
                        handleGreeting(message.getText());
                        break;
                    case PRODUCT_INQUIRY:
                        Toast.makeText(BACKUP.this, "AI: PRODUCT_INQUIRY", Toast.LENGTH_SHORT).show();
                        handleProductInquiry(message.getText());
                        break;
                    case PURCHASE_INQUIRY:
                        Toast.makeText(BACKUP.this, "AI: PURCHASE_INQUIRY", Toast.LENGTH_SHORT).show();
                        handlePurchaseInquiry(message.getText());
                        break;
                    case ACCOUNT_INQUIRY:
                        Toast.makeText(BACKUP.this, "AI: ACCOUNT_INQUIRY", Toast.LENGTH_SHORT).show();
                        handleAccountInquiry(message.getText());
                        break;
                    case HISTORY_INQUIRY:
                        Toast.makeText(BACKUP.this, "AI: HISTORY_INQUIRY", Toast.LENGTH_SHORT).show();
                        handleHistoryInquiry(message.getText());
                        break;
                    case PRODUCT_RANKING_UNFILTERED:
                        Toast.makeText(BACKUP.this, "AI: PRODUCT_RANKING_UNFILTERED", Toast.LENGTH_SHORT).show();
                        handleProductRankingUnfiltered(message.getText());
                        break;
                    case PRODUCT_RANKING_FILTERED:
                        Toast.makeText(BACKUP.this, "AI: PRODUCT_RANKING_FILTERED", Toast.LENGTH_SHORT).show();
                        handleProductRankingFiltered(message.getText());
                        break;
                    case ORDER_INQUIRY:
                        Toast.makeText(BACKUP.this, "AI: ORDER_INQUIRY", Toast.LENGTH_SHORT).show();
                        handleLastOrder(message.getText());
                        break;
                    case GENERAL:
                    default:
                        Log.w(TAG, "AI Classified as an unexpected type or fell through to default: " + type);
                        Toast.makeText(BACKUP.this, "AI: DEFAULT - " + type, Toast.LENGTH_SHORT).show(); // Toast for default
                        sendToOpenAI(message.getText(), type);
                        break;
                }
            }

            @Override
            public void onError(String errorMessage) {
                hideTypingIndicator();
                Log.e(TAG, "Error in AI classification: " + errorMessage);
                Toast.makeText(BACKUP.this, "Error classifying message. Please try again.", Toast.LENGTH_LONG).show();
                // Add the user message to chat as a fallback, as if it's a general message
                Message message = new Message(messageText, false, System.currentTimeMillis(), Message.ConversationType.GENERAL);
                chatAdapter.addMessage(message);
            }
        });
    }

    private void classifyMessageWithAI(String messageText, ConversationTypeCallback callback) {
        // Empty or null text fails synchronously through onError before any request is made.
        if (TextUtils.isEmpty(messageText)) {
            callback.onError("Message text cannot be empty");
            return;
        }

        String availableTypes = Arrays.stream(Message.ConversationType.values())
            .filter(t -> t != Message.ConversationType.GENERAL)
            .map(Enum::name)
            .collect(Collectors.joining(", "));

        // The category names in this prompt must match Message.ConversationType constant names
        // exactly, because the reply is passed to valueOf. A label the model invents maps to
        // GENERAL.
        String systemPrompt = "لطفا پیام کاربر را در یکی از گروه های زیر قرار بده:\n" +
                "- PRODUCT_INQUIRY:  هر نوع سوال در مورد قیمت کالا،ویژگی های کالا، با عباراتی نظیر چند/چنده/چه قیمته/یا در آخر جمله کلماتی مثل چی داری؟/موجود دارید؟/ موجود هست  \n" +
                "- PRODUCT_INQUIRY:   اگر پیام کاربر مانند عباراتی همچون لیست انواع بطری ، لیست بطری شیشه ای ، لیست جاروبرقی و هرگون ترکیب کلمه لیست به همراه نام محصول \n" +
                "- PRODUCT_RANKING_UNFILTERED: برای درخواست‌های رتبه‌بندی کلی (مثال: 'گران ترین اجناس فروشگاه چی هست؟', 'پرفروش ترین محصولات')\n" +
                "- PRODUCT_RANKING_FILTERED: برای رتبه‌بندی در یک دسته خاص (مثال: 'گران ترین لپ تاپ ها')\n" +
                "- PURCHASE_INQUIRY: برای دریافت حجم خرید کاربر از محصول خاص (مثال: 'چقدر زومبا خریدم؟')\n" +
                "- ORDER_INQUIRY: برای دریافت لیست سفارشات قبلی یا اینکه آخرین خرید من چی بوده و نشان دادن آخرین خرید کاربر (مثال: 'سفارش قبلی من را نشان بده')\n" +
                "- HISTORY_INQUIRY: برای پیگیری وضعیت حواله های مشتری،پیگیری وضعیت سفارش، پیگیری بار (به عنوان مثال وضعیت بار من ، وضعیت حواله های من، وضعیت حواله من ، وضعیت سفارش من )\n" +
                "- ACCOUNT_INQUIRY: جملاتی با معنای آخرین فاکتور خرید من،سفارش من در چه مرحله ای است، مانده حساب من چقدر است، درصد تخفیف من چقدر است، مبلغ ارسال رایگان من چقدر است در این دسته قرار بده\n"
                + "فقط نام دسته را برگردانید. اگر پیام در هیچ دسته‌ای قرار نمی‌گیرد، GENERAL را برگردانید.";

        // The user's text is wrapped in quotes inside a Persian instruction. Quotes inside the
        // message are not escaped.
        String userPrompt = "این پیام را دسته‌بندی کن: \"" + messageText + "\"";

        // Low temperature (0.4) and a 10-token cap keep the reply down to a single label.
        OpenAIRequest request = new OpenAIRequest(
            "gpt-3.5-turbo",
            Arrays.asList(
                new OpenAIRequest.Message("system", systemPrompt),
                new OpenAIRequest.Message("user", userPrompt)
            ),
            0.4,
            10,  // very short response
            null,
            null,
            null
        );

        Log.d(TAG, "Classifying message with OpenAI: " + messageText);
        openAIApiService.chatCompletion(request).enqueue(new Callback<OpenAIResponse>() {
            @Override
            public void onResponse(Call<OpenAIResponse> call, Response<OpenAIResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        OpenAIResponse apiResponse = response.body();
                        if (apiResponse.getChoices() == null || apiResponse.getChoices().isEmpty()) {
                            callback.onError("No classification choices returned");
                            return;
                        }

                        // A missing message or content object raises inside this try block, and
                        // the catch below turns it into onError instead of crashing the callback.
                        String classification = apiResponse.getChoices().get(0)
                            .getMessage().getContent().trim();
                        Log.d(TAG, "Raw classification response: " + classification);

                        // Clean up the response (keep only uppercase letters and underscores)
                        classification = classification.toUpperCase().replaceAll("[^A-Z_]", "");

                        Message.ConversationType type;
                        try {
                            type = Message.ConversationType.valueOf(classification);
                        } catch (IllegalArgumentException e) {
                            Log.w(TAG, "Unknown classification type received: " + classification);
                            type = Message.ConversationType.GENERAL;
                        }
                        // The original messageText is passed on, not the model's output, so
                        // handlers always work on what the user actually sent.
                        callback.onTypeDetermined(type, messageText); // Pass original messageText here

                    } catch (Exception e) {
                        Log.e(TAG, "Error processing classification response", e);
                        callback.onError("Processing error: " + e.getMessage());
                    }
                } else {
                    handleApiError(response, callback);
                }
            }

            @Override
            public void onFailure(Call<OpenAIResponse> call, Throwable t) {
                Log.e(TAG, "Classification API call failed", t);
                callback.onError("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * Builds "API error: <code>" and appends the error body text when there is one, for example
     * "API error: 429". Reading the body consumes it; a read failure is logged, and the message is
     * sent without the body.
     */
    private void handleApiError(Response<OpenAIResponse> response, ConversationTypeCallback callback) {
        String errorMsg = "API error: " + response.code();
        try {
            if (response.errorBody() != null) {
                errorMsg += " - " + response.errorBody().string();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading error body", e);
        }
        Log.e(TAG, errorMsg);
        callback.onError(errorMsg);
    }

    /**
     * Alternative path in which the backend does the classification. A non-success reply or a
     * network failure falls back to MessageClassifier. A successful reply whose status is false
     * adds nothing after the placeholder is removed.
     */
    private void handleUserMessageapi(String messageText) {
        showTypingIndicator();

        API api = RestAdapter.createAPI();
        Call<CallbackClassify> call = api.classifyMessage(messageText);

        call.enqueue(new Callback<CallbackClassify>() {
            @Override
            public void onResponse(Call<CallbackClassify> call, Response<CallbackClassify> response) {
                hideTypingIndicator();
                if (response.isSuccessful() && response.body() != null) {
                    CallbackClassify classifyResponse = response.body();
                    Log.d("Classify", "Raw response: " + new Gson().toJson(classifyResponse));

                    if (classifyResponse.isStatus()) {
                        // Use server-provided type directly
                        Message.ConversationType type = classifyResponse.getData().getConversationType();
                        Log.d("Classify", "Converted type: " + type.name());

                        Message message = new Message(
                            classifyResponse.getData().getOriginalMessage(),
                            false,
                            System.currentTimeMillis(),
                            type
                        );

                        chatAdapter.addMessage(message);
                        addToConversationHistory(message);

                        // Handle different message types using the server-provided type
                        switch (type) {
                            case GREETING:
                                Toast.makeText(BACKUP.this, "GREETING", Toast.LENGTH_SHORT).show();
                                handleGreeting(message.getText());
                                break;
                            case PRODUCT_INQUIRY:
                                Toast.makeText(BACKUP.this, "PRODUCT_INQUIRY", Toast.LENGTH_SHORT).show();
                                handleProductInquiry(message.getText());
                                break;
                            case PURCHASE_INQUIRY:
                                Toast.makeText(BACKUP.this, "PURCHASE_INQUIRY", Toast.LENGTH_SHORT).show();
                                handlePurchaseInquiry(message.getText());
                                break;
                            case ACCOUNT_INQUIRY:
                                Toast.makeText(BACKUP.this, "ACCOUNT_INQUIRY", Toast.LENGTH_SHORT).show();
                                handleAccountInquiry(message.getText());
                                break;
                            // On this path HISTORY_INQUIRY is routed to handleAccountInquiry.
                            // ORDER_INQUIRY is not listed, so it falls to the default free reply.
                            case HISTORY_INQUIRY:
                                Toast.makeText(BACKUP.this, "HISTORY_INQUIRY", Toast.LENGTH_SHORT).show();
                                handleAccountInquiry(message.getText());
                                break;
                            case PRODUCT_RANKING_UNFILTERED:
                                Toast.makeText(BACKUP.this, "PRODUCT_RANKING_UNFILTERED", Toast.LENGTH_SHORT).show();
                                handleProductRankingUnfiltered(message.getText());
                                break;
                            case PRODUCT_RANKING_FILTERED:
                                Toast.makeText(BACKUP.this, "PRODUCT_RANKING_FILTERED", Toast.LENGTH_SHORT).show();
                                handleProductRankingFiltered(message.getText());
                                break;
                            case GENERAL:
                            default:
                                Log.w("Classify", "Fell through to default for type: " + type);
                                Toast.makeText(BACKUP.this, "DEFAULT: " + type, Toast.LENGTH_SHORT).show();
                                sendToOpenAI(message.getText(), type);
                                break;
                        }
                    }
                } else {
                    fallbackToLocalClassification(messageText);
                }
            }

            @Override
            public void onFailure(Call<CallbackClassify> call, Throwable t) {
                hideTypingIndicator();
                fallbackToLocalClassification(messageText);
            }
        });
    }

    /**
     * Classifies on the device and dispatches like the model path. SYSTEM shows the bubble without
     * any reply, and ORDER_INQUIRY gets a model reply whose system prompt carries the customer
     * code.
     */
    private void fallbackToLocalClassification(String messageText) {
        Message.ConversationType type = MessageClassifier.classifyMessage(messageText);
        Message message = new Message(messageText, false, System.currentTimeMillis(), type);

        chatAdapter.addMessage(message);
        addToConversationHistory(message);

        switch (type) {
            case GREETING:
                handleGreeting(messageText);
                break;
            case PRODUCT_INQUIRY:
                handleProductInquiry(messageText);
                break;
            case PURCHASE_INQUIRY:
                handlePurchaseInquiry(message.getText());
                break;
            case ACCOUNT_INQUIRY:
                handleAccountInquiry(messageText);
                break;
            case HISTORY_INQUIRY:
                handleAccountInquiry(messageText);
                break;
            case PRODUCT_RANKING_UNFILTERED:
                handleProductRankingUnfiltered(message.getText());
                break;
            case PRODUCT_RANKING_FILTERED:
                handleProductRankingFiltered(message.getText());
                break;
            case ORDER_INQUIRY:
                sendToOpenAI(messageText, type);
                break;
            case SYSTEM:
                break;

            default:
                sendToOpenAI(messageText, type);
                break;
        }
    }

    /**
     * Answers locally without any network call. nextInt(3) returns 0 to 2, so each of the three
     * Persian replies is picked with equal chance.
     */
    private void handleGreeting(String messageText) {
        String[] greetings = {
            "سلام! چطور می‌تونم کمکتون کنم؟",
            "درود! چه کمکی از دستم برمیاد؟",
            "سلام عزیز! چه سوالی دارید؟"
        };

        Random random = new Random();
        String response = greetings[random.nextInt(greetings.length)];
        Message botMessage = new Message(response, true, System.currentTimeMillis(),
            Message.ConversationType.GREETING);
        addBotMessage(botMessage);
    }

    /**
     * First narrows the sentence to a product name with the model, then searches the backend with
     * that name. An empty list, an error status or a network failure all lead to the dialog that
     * offers similar products.
     */
    private void handleProductInquiry(String messageText) {
        showTypingIndicator();

        extractProductNameWithAI(messageText, extractedName -> {
            // extractProductNameWithAI falls back to messageText on failure, so this branch is
            // skipped only when the extraction and the original text are both empty.
            if (extractedName != null && !extractedName.isEmpty()) {
                API api = RestAdapter.createAPI();
                Call<List<Product>> call = api.searchProducts(extractedName);

                call.enqueue(new Callback<List<Product>>() {
                    @Override
                    public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                        hideTypingIndicator();
                        if (response.isSuccessful()) {
                            List<Product> products = response.body();
                            if (products != null && !products.isEmpty()) {
                                showProducts(products, extractedName);
                            } else {
                                showCustomNotFoundMessage(extractedName);
                            }
                        } else {
                            showCustomNotFoundMessage(extractedName);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Product>> call, Throwable t) {
                        hideTypingIndicator();
                        showCustomNotFoundMessage(extractedName);
                    }
                });
            } else {
                Toast.makeText(this, "متاسفانه محصولی یافت نشد", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The name is quoted inside a Persian sentence asking whether to show similar items. "Yes"
     * starts searchSimilarProducts; "No" has a null listener and just dismisses the dialog.
     */
    private void showCustomNotFoundMessage(String productName) {
        String message = String.format(
            "متاسفانه محصول \"%s\" در فروشگاه موجود نیست.\n\n" +
                "آیا مایلید محصولات مشابه را ببینید؟",
            productName
        );

        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("بله", (dialog, which) -> {
                searchSimilarProducts(productName);
            })
            .setNegativeButton("خیر", null)
            .show();
    }

    /**
     * Runs a second, looser extraction, which asks for only the bare generic noun, and queries the
     * similar-products endpoint. Results are headed with the original name; nothing found, or a
     * failed call, adds an error bubble.
     */
    private void searchSimilarProducts(String productName) {
        showTypingIndicator();

        // استفاده از OpenAI برای استخراج نام مشابه
        extractProductSimilarNameWithAI(productName, similarName -> {
            if (similarName != null && !similarName.isEmpty()) {
                API api = RestAdapter.createAPI();
                Call<List<Product>> call = api.searchSimilarProducts(similarName);

                call.enqueue(new Callback<List<Product>>() {
                    @Override
                    public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                        hideTypingIndicator();
                        if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                            showProducts(response.body(), "محصولات مشابه " + productName);
                        } else {
                            showError("محصول مشابهی یافت نشد");
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Product>> call, Throwable t) {
                        hideTypingIndicator();
                        showError("خطا در جستجوی محصولات مشابه");
                    }
                });
            } else {
                Toast.makeText(this, "متاسفانه محصولی یافت نشد", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Receives the extracted name. Extractors in this class pass either the model's trimmed reply
     * or the input text unchanged.
     */
    interface ProductNameExtractedCallback {
        void onExtracted(String productName);
    }

    /**
     * Asks for the generic product name plus brand, in the singular, without adjectives, and only
     * the first product if several appear. Temperature 0.2 keeps replies consistent. An empty
     * reply, an error status or a network failure all hand back the original text.
     */
    private void extractProductNameWithAI(String messageText, ProductNameExtractedCallback callback) {
        String systemPrompt = "شما یک استخراج کننده نام پایه محصولات هستید. " +
            "تنها و تنها نام عمومی محصول (مثل: جاروبرقی، یخچال، تلویزیون) را به زبان فارسی به همراه نام برند و بدون صفتی برگردانید. " +
            "قوانین:\n" +
            "1. هر گونه صفت (ارزان، گران، نو، دست دوم، لوکس و...) حذف شود.\n" +
            "2. همیشه مفرد و استاندارد بنویسید (جاروبرقی، نه جاروبرقی ها).\n" +
            "3. اگر چند محصول در متن بود، فقط اولین مورد را استخراج کنید.\n" +
            "مثال:\n" +
            "- ورودی: 'جاروبرقی ارزان سامسونگ مدل 123'\n" +
            "- خروجی: 'جاروبرقی سامسونگ'";

        String userPrompt = "نام کامل محصول را از این جمله استخراج کن:\n" + messageText;

        OpenAIRequest request = new OpenAIRequest(
            "gpt-3.5-turbo",
            List.of(
                new OpenAIRequest.Message("system", systemPrompt),
                new OpenAIRequest.Message("user", userPrompt)
            ),
            0.2,
            50,
            null,
            null,
            null
        );

        openAIApiService.chatCompletion(request).enqueue(new Callback<OpenAIResponse>() {
            @Override
            public void onResponse(Call<OpenAIResponse> call, Response<OpenAIResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String extractedName = response.body()
                        .getChoices().get(0).getMessage().getContent().trim();
                    // Fallback to original message if extraction fails
                    callback.onExtracted(extractedName.isEmpty() ? messageText : extractedName);
                } else {
                    callback.onExtracted(messageText);
                }
            }

            @Override
            public void onFailure(Call<OpenAIResponse> call, Throwable t) {
                callback.onExtracted(messageText); // Fallback
            }
        });
    }

    /**
     * Receives the ranking key and the category. The key may be one of the four keys that
     * extractRankingType returns, or free text from the model.
     */
    interface ProductRankingInfoCallback {
        void onExtracted(String rankingType, String productCategory);
    }

    /**
     * Same request and fallbacks as extractProductNameWithAI, but the prompt asks for the shortest
     * base noun and temperature is 0.3, so searches cast a wider net.
     */
    private void extractProductSimilarNameWithAI(String messageText, ProductNameExtractedCallback callback) {
        String systemPrompt = "شما یک استخراج کننده نام محصول هستید. " +
            "همیشه فقط نام اصلی محصول را بدون صفات یا توصیفات اضافی به فارسی برگردانید. " +
            "مثلاً برای 'ساعت دیواری' فقط 'ساعت' را برگردانید.";

        String userPrompt = "نام اصلی محصول را از این جمله استخراج کن:\n" + messageText;

        OpenAIRequest request = new OpenAIRequest(
            "gpt-3.5-turbo",
            List.of(
                new OpenAIRequest.Message("system", systemPrompt),
                new OpenAIRequest.Message("user", userPrompt)
            ),
            0.3,
            50,
            null,
            null,
            null
        );

        openAIApiService.chatCompletion(request).enqueue(new Callback<OpenAIResponse>() {
            @Override
            public void onResponse(Call<OpenAIResponse> call, Response<OpenAIResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String extractedName = response.body()
                        .getChoices().get(0).getMessage().getContent().trim();
                    // Fallback to original message if extraction fails
                    callback.onExtracted(extractedName.isEmpty() ? messageText : extractedName);
                } else {
                    callback.onExtracted(messageText);
                }
            }

            @Override
            public void onFailure(Call<OpenAIResponse> call, Throwable t) {
                callback.onExtracted(messageText); // Fallback
            }
        });
    }


    /**
     * Unfiltered ranking needs no model call. The ranking key comes from keyword matching, and the
     * category is sent as null. An empty or failed result is answered by a general model reply
     * instead.
     */
    private void handleProductRankingUnfiltered(String messageText) {
        showTypingIndicator();

        // Simple string matching to find the ranking type
        String rankingType = extractRankingType(messageText);

        // Call API with rankingType and null category
        API api = RestAdapter.createAPI();
        Call<List<Product>> call = api.getRankedProducts(rankingType, null);

        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                hideTypingIndicator();
                if (response.isSuccessful() && response.body() != null) {
                    List<Product> products = response.body();
                    if (!products.isEmpty()) {
                        showRankedProducts(products, rankingType, null);
                    } else {
                        fallbackToOpenAI(messageText);
                    }
                } else {
                    fallbackToOpenAI(messageText);
                }
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                hideTypingIndicator();
                fallbackToOpenAI(messageText);
            }
        });
    }

    /**
     * Looks up the last order by the stored customer code. The products found are listed under a
     * fixed header; an empty list or a failure gets a general model reply.
     */
    private void handleLastOrder(String messageText) {
        showTypingIndicator();
        API api = RestAdapter.createAPI();
        Call<List<Product>> call = api.getmylastorder(sharedPref.getcode());

        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                hideTypingIndicator();
                if (response.isSuccessful() && response.body() != null) {
                    List<Product> products = response.body();
                    if (!products.isEmpty()) {
                        showmylastorder(products);
                    } else {
                        fallbackToOpenAI(messageText);
                    }
                } else {
                    fallbackToOpenAI(messageText);
                }
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                hideTypingIndicator();
                fallbackToOpenAI(messageText);
            }
        });
    }

    /**
     * The model splits the request into a ranking key and a category. Without a category, a fixed
     * Persian request to name the product type is sent to the model instead of calling the
     * backend.
     */
    private void handleProductRankingFiltered(String messageText) {
        showTypingIndicator();

        // Extract ranking type and category with OpenAI
        extractProductRankingInfo(messageText, (rankingType, productCategory) -> {
            // Example: for "گران ترین" alone, the keyword fallback strips the phrase and leaves an
            // empty category, so this branch runs.
            if (productCategory == null || productCategory.isEmpty()) {
                hideTypingIndicator();
                sendToOpenAI("نوع محصول را مشخص کنید", Message.ConversationType.PRODUCT_RANKING_FILTERED);
                return;
            }

            // Call API with actual parameters
            API api = RestAdapter.createAPI();
            // The ranking key can be free text from the model here. The backend receives it as is,
            // and showRankedProducts gives such keys the generic header.
            Call<List<Product>> call = api.getRankedProducts(rankingType, productCategory);

            call.enqueue(new Callback<List<Product>>() {
                @Override
                public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                    hideTypingIndicator();
                    if (response.isSuccessful() && response.body() != null) {
                        List<Product> products = response.body();
                        if (!products.isEmpty()) {
                            showRankedProducts(products, rankingType, productCategory);
                        } else {
                            fallbackToOpenAI(messageText);
                        }
                    } else {
                        fallbackToOpenAI(messageText);
                    }
                }

                @Override
                public void onFailure(Call<List<Product>> call, Throwable t) {
                    hideTypingIndicator();
                    fallbackToOpenAI(messageText);
                }
            });
        });
    }

    /**
     * Checks run in a fixed order and the first match wins: cheap, then expensive, then
     * best-selling, then popular. "ارزان ترین یخچال" gives "cheapest". Text with no keyword at all
     * also gives "cheapest". toLowerCase has no effect on Persian letters.
     */
    private String extractRankingType(String message) {
        message = message.toLowerCase();
        if (message.contains("ارزان ترین") || message.contains("ارزان") ||
            message.contains("ارزانتر") || message.contains("ارزان چی") ||
            message.contains("کم قیمت") || message.contains("قیمت پایین")) return "cheapest";

        if (message.contains("گران ترین") || message.contains("گران") ||
            message.contains("گرانتر") || message.contains("قیمت بالا") ||
            message.contains("لوکس")) return "most_expensive";

        if (message.contains("پرفروش ترین") || message.contains("پرفروش") ||
            message.contains("پر فروش") || message.contains("بیشترین فروش")) return "best_selling";

        if (message.contains("پرطرفدار ترین") || message.contains("پرطرفدار") ||
            message.contains("پر طرفدار") || message.contains("محبوب") ||
            message.contains("پیشنهاد شما")) return "most_popular";

        return "cheapest"; // Default fallback
    }

    /**
     * Expects a "ranking|category" reply, for example "cheapest|لپ تاپ", which gives ("cheapest",
     * "لپ تاپ"). A reply without '|', an error status or a failure uses the keyword ranking and
     * strips the four superlative phrases from the text. For example, "ارزان ترین لپ تاپ" gives
     * ("cheapest", "لپ تاپ").
     */
    private void extractProductRankingInfo(String messageText, ProductRankingInfoCallback callback) {
        String systemPrompt = "شما یک استخراج کننده اطلاعات هستید. نوع رتبه بندی (ارزان ترین، پرفروش ترین و...) و دسته محصول را از جمله کاربر استخراج کنید.";

        String userPrompt = "از این جمله نوع رتبه بندی و دسته محصول را استخراج کن:\n" + messageText;

        OpenAIRequest request = new OpenAIRequest(
            "gpt-3.5-turbo",
            List.of(
                new OpenAIRequest.Message("system", systemPrompt),
                new OpenAIRequest.Message("user", userPrompt)
            ),
            0.3,
            50,
            null,
            null,
            null
        );

        openAIApiService.chatCompletion(request).enqueue(new Callback<OpenAIResponse>() {
            @Override
            public void onResponse(Call<OpenAIResponse> call, Response<OpenAIResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body().getChoices().get(0).getMessage().getContent().trim();
                    // split takes a regex, so the pipe is escaped; an unescaped "|" would split
                    // between every character.
                    String[] parts = result.split("\\|");
                    if (parts.length >= 2) {
                        callback.onExtracted(parts[0].trim(), parts[1].trim());
                    } else {
                        callback.onExtracted(extractRankingType(messageText), messageText.replaceAll("(ارزان ترین|گران ترین|پرفروش ترین|پرطرفدار ترین)\\s*", "").trim());
                    }
                } else {
                    callback.onExtracted(extractRankingType(messageText), messageText.replaceAll("(ارزان ترین|گران ترین|پرفروش ترین|پرطرفدار ترین)\\s*", "").trim());
                }
            }

            @Override
            public void onFailure(Call<OpenAIResponse> call, Throwable t) {
                callback.onExtracted(extractRankingType(messageText), messageText.replaceAll("(ارزان ترین|گران ترین|پرفروش ترین|پرطرفدار ترین)\\s*", "").trim());
            }
        });
    }

    /**
     * Picks a Persian header from the ranking key and from whether a category is present. Keys
     * outside the four known ones get the generic header. Then one bot bubble is added per
     * product, in the order the server returned them.
     */
    private void showRankedProducts(List<Product> products, String rankingType, String category) {
        String responseHeader;
        switch (rankingType) {
            case "cheapest":
                responseHeader = category != null ? "ارزان ترین محصولات در دسته " + category : "ارزان ترین محصولات ما";
                break;
            case "most_expensive":
                responseHeader = category != null ? "گران ترین محصولات در دسته " + category : "گران ترین محصولات ما";
                break;
            case "best_selling":
                responseHeader = category != null ? "پرفروش ترین محصولات در دسته " + category : "پرفروش ترین محصولات ما";
                break;
            case "most_popular":
                responseHeader = category != null ? "پرطرفدار ترین محصولات در دسته " + category : "پرطرفدار ترین محصولات ما";
                break;
            default:
                responseHeader = "محصولات پیشنهادی";
        }

        // The header's type records whether the list was filtered: a null category marks it as
        // unfiltered.
        Message headerMessage = new Message(responseHeader, true, System.currentTimeMillis(),
            category != null ? Message.ConversationType.PRODUCT_RANKING_FILTERED :
                Message.ConversationType.PRODUCT_RANKING_UNFILTERED);
        addBotMessage(headerMessage);

        for (Product product : products) {
            addBotMessage(new Message(product, true, System.currentTimeMillis()));
        }
    }

    /**
     * Same layout as showRankedProducts: one fixed header tagged ORDER_INQUIRY, then one bubble
     * per product in server order.
     */
    private void showmylastorder(List<Product> products) {
        String responseHeader = "شما در آخرین سفارش محصولات زیر را از ما خریداری کرده اید";
        Message headerMessage = new Message(responseHeader, true, System.currentTimeMillis(), Message.ConversationType.ORDER_INQUIRY);
        addBotMessage(headerMessage);

        for (Product product : products) {
            addBotMessage(new Message(product, true, System.currentTimeMillis()));
        }
    }

    /**
     * Extracts the product name, URL-encodes it as UTF-8 and asks the backend for this customer's
     * total purchases of it. An empty name sends a fixed Persian request to the model asking which
     * product is meant.
     */
    private void handlePurchaseInquiry(String messageText) {
        showTypingIndicator();
        extractProductNameWithAI(messageText, extractedName -> {
            if (extractedName != null && !extractedName.isEmpty()) {
                String correctedName = extractedName;
                Log.d("ProductExtraction", "Original: " + messageText + " | Extracted: " + correctedName);

                // Encode for URL safety if needed
                try {
                    // UTF-8 is a charset every JVM must support, so the catch is not expected to
                    // run; if it did, the unencoded name would be sent.
                    correctedName = URLEncoder.encode(correctedName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Fallback to unencoded name if encoding fails
                }

                fetchPurchaseTotal(sharedPref.getcode(), correctedName);
            } else {
                hideTypingIndicator();
                sendToOpenAI("نام محصول را مشخص کنید", Message.ConversationType.PURCHASE_INQUIRY);
            }
        });
    }

    /**
     * Shows the server's reply text as a single bot bubble. A non-success reply sends a fixed "no
     * purchase history" line to the model tagged PURCHASE_INQUIRY, and a network failure sends an
     * error line tagged ERROR.
     */
    private void fetchPurchaseTotal(String code, String productName) {
        API api = RestAdapter.createAPI();
        Call<String> call = api.getTotalPurchase(code, productName);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideTypingIndicator();
                if (response.isSuccessful() && response.body() != null) {
                    Message message = new Message(
                        response.body(), // Server's Persian response
                        true,
                        System.currentTimeMillis(),
                        Message.ConversationType.PURCHASE_INQUIRY
                    );
                    addBotMessage(message);
                } else {
                    sendToOpenAI("هیچ سابقه خریدی برای این محصول یافت نشد", Message.ConversationType.PURCHASE_INQUIRY);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideTypingIndicator();
                sendToOpenAI("خطا در ارتباط با سرور", Message.ConversationType.ERROR);
            }
        });
    }

    /**
     * Fetches status lines for the customer's shipments by stored code and lists them through
     * showHistory. An empty list or any failure is answered by a general model reply instead.
     */
    private void handleHistoryInquiry(String messageText) {
        showTypingIndicator();
        API api = RestAdapter.createAPI();
        Call<List<String>> call = api.gethavaleinfo(sharedPref.getcode());

        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                hideTypingIndicator();
                if (response.isSuccessful() && response.body() != null) {
                    List<String> results = response.body();
                    if (!results.isEmpty()) {
                        showHistory(results);
                    } else {
                        fallbackToOpenAI(messageText);
                    }
                } else {
                    fallbackToOpenAI(messageText);
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                hideTypingIndicator();
                fallbackToOpenAI(messageText);
            }
        });
    }

    /**
     * Same pattern as handleHistoryInquiry, but against the account endpoint, and the lines are
     * shown through showAccount.
     */
    private void handleAccountInquiry(String messageText) {
        showTypingIndicator();
        API api = RestAdapter.createAPI();
        Call<List<String>> call = api.getaccountinfo(sharedPref.getcode());

        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                hideTypingIndicator();
                if (response.isSuccessful() && response.body() != null) {
                    List<String> results = response.body();
                    if (!results.isEmpty()) {
                        showAccount(results);
                    } else {
                        fallbackToOpenAI(messageText);
                    }
                } else {
                    fallbackToOpenAI(messageText);
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                hideTypingIndicator();
                fallbackToOpenAI(messageText);
            }
        });
    }

    /**
     * handleHistoryInquiry only calls this with a non-empty list, so there it always adds a header
     * followed by one bubble per line. The empty branch covers other callers.
     */
    private void showHistory(List<String> entries) {
        if (entries.isEmpty()) {
            Message message = new Message(
                "متاسفانه اطلاعاتی یافت نشد",
                true,
                System.currentTimeMillis(),
                Message.ConversationType.HISTORY_INQUIRY
            );
            addBotMessage(message);
            return;
        }

        // Add header message
        Message headerMessage = new Message(
            "آخرین وضعیت حواله های شما ",
            true,
            System.currentTimeMillis(),
            Message.ConversationType.HISTORY_INQUIRY
        );
        addBotMessage(headerMessage);

        // Add each order item
        for (String entry : entries) {
            Message message = new Message(
                entry,
                true,
                System.currentTimeMillis(),
                Message.ConversationType.HISTORY_INQUIRY
            );
            addBotMessage(message);
        }
    }

    /**
     * Mirrors showHistory for account and invoice lines, with the same empty-list message and the
     * ACCOUNT_INQUIRY tag.
     */
    private void showAccount(List<String> entries) {
        if (entries.isEmpty()) {
            Message message = new Message(
                "متاسفانه اطلاعاتی یافت نشد",
                true,
                System.currentTimeMillis(),
                Message.ConversationType.ACCOUNT_INQUIRY
            );
            addBotMessage(message);
            return;
        }

        // Add header message
        Message headerMessage = new Message(
            "اطلاعات حساب و فاکتور های شما ",
            true,
            System.currentTimeMillis(),
            Message.ConversationType.ACCOUNT_INQUIRY
        );
        addBotMessage(headerMessage);

        // Add each account item
        for (String entry : entries) {
            Message message = new Message(
                entry,
                true,
                System.currentTimeMillis(),
                Message.ConversationType.ACCOUNT_INQUIRY
            );
            addBotMessage(message);
        }
    }

    /**
     * The query text goes into the header. For similar searches the caller has already prefixed it
     * with the Persian word for "similar products".
     */
    private void showProducts(List<Product> products, String query) {
        if (products.isEmpty()) {
            addBotMessage(new Message(
                "محصولی با این مشخصات یافت نشد",
                true,
                System.currentTimeMillis(),
                Message.ConversationType.PRODUCT_INQUIRY
            ));
            return;
        }

        Message headerMessage = new Message(
            "محصولات یافت شده برای جستجوی " + query,
            true,
            System.currentTimeMillis(),
            Message.ConversationType.PRODUCT_INQUIRY
        );
        addBotMessage(headerMessage);

        for (Product product : products) {
            addBotMessage(new Message(product, true, System.currentTimeMillis()));
        }
    }

    /**
     * Routes the text to sendToOpenAI, which tags it GENERAL, so the reply uses the default system
     * prompt personalised with the customer's name.
     */
    private void fallbackToOpenAI(String query) {
        // Fallback to OpenAI if API fails
        sendToOpenAI(query);
    }

    /**
     * A stored code of "0" gets the generic greeting; any other code gets the name-and-code
     * greeting. Both are added through addWelcomeMessage.
     */
    private void showWelcomeMessage() {
        if (sharedPref.getcode().equals("0")) {
            // Show generic welcome
            Message welcomeMessage = new Message(
                "سلام! من دستیار هوشمند شما هستم. چطور می‌توانم کمک‌تان کنم؟",
                true,
                System.currentTimeMillis(),
                Message.ConversationType.GREETING
            );
            addWelcomeMessage(welcomeMessage);
        } else {
            // Show personalized welcome
            String personalizedWelcome = createPersonalizedWelcome();
            Message welcomeMessage = new Message(
                personalizedWelcome,
                true,
                System.currentTimeMillis(),
                Message.ConversationType.GREETING
            );
            addWelcomeMessage(welcomeMessage);
        }
    }

    /**
     * The first %s is the stored full name and the second is the customer code.
     */
    private String createPersonalizedWelcome() {
        return String.format(
            "سلام %s عزیز! 👋\n" +
                "کد حساب شما: %s\n" +
                "من دستیار هوشمند شما هستم.",
            sharedPref.getloginfullname(),
            sharedPref.getcode()
        );
    }

    /**
     * The welcome is the first item in the chat, so the list scrolls to position 0. It also goes
     * into history without a trim, so it is sent as assistant context until a user message pushes
     * it out.
     */
    private void addWelcomeMessage(Message message) {
        chatAdapter.addMessage(message);
        conversationHistory.add(message);
        chatRecyclerView.scrollToPosition(0);
    }

    /**
     * Scrolls to the last item so each new reply is visible. When several products are added in a
     * row, each call moves the view further down.
     */
    private void addBotMessage(Message message) {
        chatAdapter.addMessage(message);
        // This also bypasses the trim. Bot replies are kept and go out with later model requests
        // until the next user message trims the history.
        conversationHistory.add(message);
        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
    }

    /**
     * The placeholder is an ordinary adapter message, which chatAdapter.removeTypingIndicator
     * takes out again. It never enters conversationHistory, and createOpenAIRequest skips typing
     * entries anyway.
     */
    private void showTypingIndicator() {
        chatAdapter.addMessage(Message.createTyping(System.currentTimeMillis()));
        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
    }

    private void hideTypingIndicator() {
        chatAdapter.removeTypingIndicator();
    }

    /**
     * Shortcut used by the fallbacks; the GENERAL type selects the default, personalised system
     * prompt.
     */
    private void sendToOpenAI(String messageText) {
        sendToOpenAI(messageText, Message.ConversationType.GENERAL);
    }

    /**
     * Both outcomes remove the typing placeholder. A successful reply goes through
     * handleBotResponse, which appends it to the chat and to history; any failure adds a Persian
     * error bubble instead.
     */
    private void sendToOpenAI(String messageText, Message.ConversationType type) {
        OpenAIRequest request = createOpenAIRequest(messageText, type);

        openAIApiService.chatCompletion(request).enqueue(new Callback<OpenAIResponse>() {
            @Override
            public void onResponse(Call<OpenAIResponse> call, Response<OpenAIResponse> response) {
                hideTypingIndicator();
                if (response.isSuccessful() && response.body() != null) {
                    handleBotResponse(response.body(), type);
                } else {
                    showError("خطا در دریافت پاسخ");
                }
            }

            @Override
            public void onFailure(Call<OpenAIResponse> call, Throwable t) {
                hideTypingIndicator();
                showError("خطا در ارتباط با سرور");
            }
        });
    }

    /**
     * Builds the message list in this order: a type-specific system prompt, then the history, then
     * the current text. Temperature 0.7 and a 200-token cap give short, varied answers, unlike the
     * near-deterministic extraction calls.
     */
    private OpenAIRequest createOpenAIRequest(String messageText, Message.ConversationType type) {
        List<OpenAIRequest.Message> messages = new ArrayList<>();

        // Add system prompt based on conversation type
        String systemPrompt = getSystemPrompt(type);
        messages.add(new OpenAIRequest.Message("system", systemPrompt));

        // With history enabled, the request carries the system prompt plus every non-typing entry
        // of conversationHistory, then messageText unless it is the text of the last entry (the
        // user's message, already added), so a fixed prompt string a caller passes is sent too.
        if (enableConversationHistory) {
            // Include conversation history (excluding typing indicators)
            for (Message msg : conversationHistory) {
                if (!msg.isTyping()) {
                    messages.add(new OpenAIRequest.Message(
                        msg.isBotMessage() ? "assistant" : "user",
                        msg.getText()
                    ));
                }
            }
            // Example: history [system, welcome, "سلام"] with messageText "سلام" sends the system
            // prompt, the three history entries and nothing more. With messageText "نوع محصول را
            // مشخص کنید", that text does not match the last entry, so it is appended as an extra
            // user turn.
            if (conversationHistory.isEmpty() || !messageText.equals(conversationHistory.get(conversationHistory.size() - 1).getText())) {
                messages.add(new OpenAIRequest.Message("user", messageText));
            }
        } else {
            // Only send current message
            messages.add(new OpenAIRequest.Message("user", messageText));
        }

        return new OpenAIRequest("gpt-3.5-turbo", messages, 0.7, 200, null, null, null);
    }

    /**
     * Only PRODUCT_INQUIRY, ACCOUNT_INQUIRY and ORDER_INQUIRY have their own prompts, and
     * ORDER_INQUIRY includes the customer code. Every other type, including GENERAL, GREETING and
     * ERROR, uses the default. The default adds the customer's name and code unless the stored
     * code is "0".
     */
    private String getSystemPrompt(Message.ConversationType type) {
        switch (type) {
            case PRODUCT_INQUIRY:
                return "You are a product specialist. Provide detailed product information in Persian.";
            case ACCOUNT_INQUIRY:
                return "You are a customer service representative. Help with account issues in Persian.";
            case ORDER_INQUIRY:
                return "You are an order assistant. User's customer code is " + sharedPref.getcode() +
                    ". Respond in Persian.";
            default:
                String baseSystemPrompt = "You are a helpful assistant that responds in Persian.";
                if (sharedPref.getcode().equals("0")) {
                    return baseSystemPrompt;
                } else {
                    return String.format("You are assisting %s (Customer ID: %s). " +
                            "Respond in friendly Persian.",
                        sharedPref.getloginfullname(),
                        sharedPref.getcode());
                }
        }
    }

    /**
     * Only the first choice is used, and the reply keeps the type that triggered the request. With
     * no choices, nothing is added, so the user sees no reply.
     */
    private void handleBotResponse(OpenAIResponse response, Message.ConversationType conversationType) {
        if (response.getChoices() != null && !response.getChoices().isEmpty()) {
            String botReply = response.getChoices().get(0).getMessage().getContent();
            Message botMessage = new Message(botReply, true, System.currentTimeMillis(), conversationType);
            addBotMessage(botMessage);
        }
    }

    /**
     * Error bubbles go only to the adapter, never into conversationHistory, so they are not sent
     * to the model as context.
     */
    private void showError(String errorMessage) {
        chatAdapter.addMessage(Message.createError(errorMessage, System.currentTimeMillis()));
        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
    }

    /**
     * Result channel for classifyMessageWithAI. onTypeDetermined carries the label and the user's
     * original text; onError carries a readable reason such as a network or processing message.
     */
    interface ConversationTypeCallback {
        void onError(String errorMessage);

        void onTypeDetermined(Message.ConversationType type, String originalMessage);
    }
}
