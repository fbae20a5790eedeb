/*
 * Runs a Persian chat screen in which typed text, tapped suggestions or held-to-talk speech are
 * classified by a chat-completion model into a Message.ConversationType and then routed to a
 * handler. Each handler either queries the store server through RestAdapter or asks the model for
 * a free reply. Each path adds a typing placeholder to chatAdapter, then removes it and appends
 * bot messages through addBotMessage, which also grows conversationHistory. conversationHistory is
 * shared by every request builder; it starts with a system entry and is trimmed only by
 * addToConversationHistory. initializeComponents sets things up in an order the welcome message
 * depends on.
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
import android.os.Looper;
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

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivityAi extends AppCompatActivity {
    private static final String TAG = "ActivityAi";
    private RecyclerView chatRecyclerView, suggestionsRecyclerView;
    private EditText messageEditText;
    private ImageButton sendButton;
    private Button suggestionsButton;
    private ChatAdapter chatAdapter;
    private API openAIApiService;
    /**
     * Chat turns replayed to the model. Index 0 holds the entry made by initConversationHistory,
     * which the trimming in addToConversationHistory always keeps. addBotMessage and
     * addWelcomeMessage append without trimming, so between user messages the list can grow well
     * past five entries.
     */
    private List<Message> conversationHistory;
    /**
     * Fixed-size list from Arrays.asList. It feeds both the horizontal chip row and the
     * all-suggestions dialog, and the dialog maps a tapped row index straight back into this list.
     */
    private List<String> suggestionList = Arrays.asList(
            "چقدر زومبا خریدم؟",
            "آخرین خرید من چی بوده؟",
    "گران ترین محصولات"
    );
    /**
     * Gates both storing turns in conversationHistory and replaying them in requests. Nothing in
     * this class sets it to false.
     */
    private boolean enableConversationHistory = true;
    private ImageButton micButton;
    private SpeechRecognizer speechRecognizer;
    /**
     * Set on finger down and cleared by whichever delayed stop runs first, so a second scheduled
     * runnable finds it false and does not call stopListening again.
     */
    private boolean isListening = false;
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 1;
    private TextToSpeech textToSpeech;
    /**
     * Holds the latest partial transcript. It is reset to null on each press, so a phrase from an
     * earlier press cannot be sent when onResults arrives with no matches.
     */
    private String lastPartialResult = null;
    private boolean isTTSInitialized = false;

/**
 * System prompt for classifyMessageWithAI. It asks for a category name only. The reply is
 * upper-cased, stripped to A-Z and underscore and passed to ConversationType.valueOf, so each name
 * listed here must match an enum constant exactly, or the message is treated as GENERAL.
 */
private static final String CLASSIFICATION_PROMPT =
    "لطفا پیام کاربر را در یکی از گروه های زیر قرار بده:\n" +
            "- PRODUCT_INQUIRY:  هر نوع سوال در مورد قیمت کالا،ویژگی های کالا، با عباراتی نظیر چند/چنده/چه قیمته/یا در آخر جمله کلماتی مثل چی داری؟/موجود دارید؟/ موجود هست  \n" +
        "- PRODUCT_INQUIRY:   اگر پیام کاربر مانند عباراتی همچون لیست انواع بطری ، لیست بطری شیشه ای ، لیست جاروبرقی و هرگون ترکیب کلمه لیست به همراه نام محصول \n" +

        "- PRODUCT_RANKING_UNFILTERED: برای درخواست‌های رتبه‌بندی کلی (مثال: 'گران ترین اجناس فروشگاه چی هست؟', 'پرفروش ترین محصولات')\n" +
        "- PRODUCT_RANKING_FILTERED: برای رتبه‌بندی در یک دسته خاص (مثال: 'گران ترین لپ تاپ ها')\n" +
        "- PURCHASE_INQUIRY: برای دریافت حجم خرید کاربر از محصول خاص (مثال: 'چقدر زومبا خریدم؟')\n" +
        "- ORDER_INQUIRY: برای دریافت لیست سفارشات قبلی یا اینکه آخرین خرید من چی بوده و نشان دادن آخرین خرید کاربر (مثال: 'سفارش قبلی من را نشان بده')\n" +
        "- HISTORY_INQUIRY: برای پیگیری وضعیت حواله های مشتری،پیگیری وضعیت سفارش، پیگیری بار (به عنوان مثال وضعیت بار من ، وضعیت حواله های من، وضعیت حواله من ، وضعیت سفارش من )\n" +
        "- ACCOUNT_INQUIRY: جملاتی با معنای آخرین فاکتور خرید من،سفارش من در چه مرحله ای است، مانده حساب من چقدر است، درصد تخفیف من چقدر است، مبلغ ارسال رایگان من چقدر است در این دسته قرار بده\n" +
        "فقط نام دسته را برگردانید. اگر پیام در هیچ دسته‌ای قرار نمی‌گیرد، GENERAL را برگردانید.";
    /**
     * Created in onCreate before initializeComponents, because showWelcomeMessage and the prompt
     * builders read the stored customer code and name from it.
     */
    private SharedPref sharedPref;



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is changed before super.onCreate and setContentView, so the layout inflates
        // with Persian resources and right-to-left direction from the first frame.
        setPersianLocale();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        sharedPref = new SharedPref(this);

        initializeComponents();

    }


/**
 * Changes the process-wide default locale as well as this activity's resources. Later calls that
 * use the default locale, such as toUpperCase and String.format elsewhere in this class, therefore
 * run under the Persian locale.
 */
private void setPersianLocale() {
    // Create the locale
    Locale persianLocale = new Locale("fa");

    // Set the default locale globally
    Locale.setDefault(persianLocale);

    // Update configuration
    Configuration config = new Configuration();
    config.locale = persianLocale;
    config.setLayoutDirection(persianLocale); // This is the key for RTL

    // Apply the configuration to the resources
    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
}
    /**
     * showWelcomeMessage must run after initConversationHistory and initViews, because it writes
     * to conversationHistory, chatAdapter and chatRecyclerView. The API service is built first so
     * that no later step can trigger a request before it exists.
     */
    private void initializeComponents() {
        initOpenAIApi();
        initConversationHistory();
        initToolbar();
        initViews();
        initVoiceRecognition();
        initSuggestionViews();
        showWelcomeMessage();
    }

    private void initVoiceRecognition() {
        // MediaPlayer.create returns null when the raw resource cannot be prepared, and
        // playBeepSound checks for that before playing.
        beepPlayer = MediaPlayer.create(this, R.raw.beep);
        // 1. Check and request permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // The permission request is asynchronous and setup continues without waiting.
            // onRequestPermissionsResult only shows a toast on a grant, so nothing here blocks
            // until the answer arrives.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD_AUDIO_PERMISSION);
        }

        // 2. Initialize views
        micButton = findViewById(R.id.micButton);

        // 3. Initialize speech recognizer
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);

        // 4. Configure recognition intent with all necessary parameters
        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR");
        // Partial results let onPartialResults mirror the text into the input field while the user
        // speaks. They also leave lastPartialResult as a fallback when the final result is empty.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
// How long to wait after speech ends to finalize results (4 seconds)
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);

// How long to wait for possible speech to continue (4 seconds)
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 4000);

// Minimum duration of speech required before considering it a valid phrase (3 seconds)
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 3000);

        // 5. Set up recognition listener
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
                // Restores the idle mic icon and white tint once the recognizer is ready.
                // onEndOfSpeech does the same, so the look is consistent whichever callback
                // arrives.
                Log.d(TAG, "Ready for speech");
                runOnUiThread(() -> {
                    micButton.setImageResource(R.drawable.ic_mic);
                    micButton.setColorFilter(ContextCompat.getColor(ActivityAi.this, R.color.white));
                });
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.d(TAG, "Beginning of speech detected");
            }

            @Override
            public void onRmsChanged(float rmsDB) {
                // Can be used to visualize sound level
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                // Can be used for audio visualization
            }

            @Override
            public void onEndOfSpeech() {
                // Logging only. The text is sent from onResults, which carries the final
                // candidates.
                Log.d(TAG, "onEndOfSpeech");
                runOnUiThread(() -> {
                    micButton.setImageResource(R.drawable.ic_mic);
                    micButton.setColorFilter(ContextCompat.getColor(ActivityAi.this, R.color.white));
                });
                // Don't process here - wait for onResults
            }

            @Override
            public void onError(int error) {
                runOnUiThread(() -> {
                    // Timeouts and unmatched speech are not reported to the user
                    if (error != SpeechRecognizer.ERROR_NO_MATCH &&
                            error != SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                        Toast.makeText(ActivityAi.this, getErrorText(error), Toast.LENGTH_SHORT).show();
                    }
                    // The button is reset for every error code, including the two codes that show
                    // no toast, so the next press starts from the idle look.
                    resetMicButton();
                });
            }

            @Override
            public void onResults(Bundle results) {
                // A null bundle ends the attempt without resetting the mic button or showing a
                // message.
                if (results == null) {
                    Log.e(TAG, "Null results bundle");
                    return;
                }

                ArrayList<String> matches = results.getStringArrayList(
                        SpeechRecognizer.RESULTS_RECOGNITION);

                if (matches != null && !matches.isEmpty()) {
                    // Only the first candidate is used. It is trimmed before being shown and sent.
                    String finalResult = matches.get(0).trim();
                    Log.d(TAG, "Final result: " + finalResult);
                    handleFinalResult(finalResult);
                } else {
                    // Try to use partial results if final results are empty
                    if (lastPartialResult != null && !lastPartialResult.isEmpty()) {
                        // The partial text is sent untrimmed, unlike the final result above, and
                        // it goes through the same handleFinalResult path.
                        Log.w(TAG, "Using partial result as fallback: " + lastPartialResult);
                        handleFinalResult(lastPartialResult);
                    } else {
                        Log.d(TAG, "No speech detected");
                        // Unlike the two branches above, this path does not call resetMicButton.
                        runOnUiThread(() ->
                                Toast.makeText(ActivityAi.this, "No speech detected", Toast.LENGTH_SHORT).show());
                    }
                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                ArrayList<String> partialMatches = partialResults.getStringArrayList(
                        SpeechRecognizer.RESULTS_RECOGNITION);

                if (partialMatches != null && !partialMatches.isEmpty()) {
                    // Each partial result overwrites both the field text and the stored fallback
                    // rather than appending to them.
                    lastPartialResult = partialMatches.get(0);
                    runOnUiThread(() -> messageEditText.setText(lastPartialResult));
                }
            }

            @Override
            public void onEvent(int i, Bundle bundle) {
                // Reserved for future use
            }
        });

        // 6. Press-and-hold handling
        micButton.setOnTouchListener(new View.OnTouchListener() {
            private float startX, startY;
            // Touch slop in pixels for this display. Movement beyond it on either axis counts as a
            // drag that ends listening early.
            private final int TOUCH_SLOP = ViewConfiguration.get(ActivityAi.this).getScaledTouchSlop();
            private boolean isMoving = false;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getAction is compared directly, so ACTION_CANCEL and other actions fall through
                // to return false, and no delayed stop is scheduled for them.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Store initial position and reset movement flag
                        startX = motionEvent.getX();
                        startY = motionEvent.getY();
                        isMoving = false;

                        // Cancel any existing speech recognition
                        if (speechRecognizer != null) {
                            // Cancelling first discards any session still running from a previous
                            // press, so its late results are not sent after the new session
                            // starts.
                            speechRecognizer.cancel();
                        }

                        // Provide feedback and start listening
                        performHapticFeedback();
                        playBeepSound();
                        // Cleared before startListening, so onResults cannot fall back to text
                        // from an earlier press.
                        lastPartialResult = null;
                        isListening = true;
                        // The intent is built once in initVoiceRecognition and reused for every
                        // press, so its language and silence settings apply to every session.
                        speechRecognizer.startListening(speechRecognizerIntent);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Only track movement if not already moving
                        if (!isMoving) {
                            float deltaX = Math.abs(motionEvent.getX() - startX);
                            float deltaY = Math.abs(motionEvent.getY() - startY);

                            // Example: with a slop of 16 px, a finger that starts at x=100 and
                            // reaches x=117 sets isMoving and schedules a stop after 500 ms, while
                            // a move of 10 px on both axes changes nothing.
                            if (deltaX > TOUCH_SLOP || deltaY > TOUCH_SLOP) {
                                isMoving = true;

                                // Add delay before stopping to allow partial results
                                new Handler().postDelayed(() -> {
                                    // Only the first scheduled stop sees isListening as true.
                                    // Later ones, including a pending ACTION_UP stop from the same
                                    // press, do nothing.
                                    if (isListening) {
                                        isListening = false;
                                        speechRecognizer.stopListening();
                                    }
                                }, 500); // 500ms delay
                            }
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Only stop if we were still listening
                        if (!isMoving) {
                            new Handler().postDelayed(() -> {
                                if (isListening) {
                                    isListening = false;
                                    speechRecognizer.stopListening();
                                }
                            }, 1000); // 1 second delay
                        }
                        return true;
                }
                return false;
            }
        });
    }
    /**
     * Shows the recognized text and resets the mic, then after 300 ms sends the text through the
     * same classification path as typed text and clears the field. The runnable sends the captured
     * result, not the field contents, so edits made during the delay are ignored and then wiped.
     */
    private void handleFinalResult(String result) {
        runOnUiThread(() -> {
            messageEditText.setText(result);
            resetMicButton();

            // Small delay to prevent rapid re-triggering
            new Handler().postDelayed(() -> {
                handleUserMessageai(result);
                messageEditText.setText(""); // Clear after processing
            }, 300); // 300ms debounce
        });
    }
    /**
     * Created in initVoiceRecognition, then released and set to null in onDestroy.
     */
    private MediaPlayer beepPlayer;

    private void resetMicButton() {
        // runOnUiThread runs the update immediately when already on the UI thread and posts it
        // otherwise, so this is safe to call from both recognizer callbacks and UI handlers.
        runOnUiThread(() -> {
            micButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
            micButton.setImageResource(R.drawable.ic_mic);
        });
    }

    private void performHapticFeedback() {
        // FLAG_IGNORE_GLOBAL_SETTING makes the vibration play even when the user has turned touch
        // feedback off. Below Android O no feedback is given at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            micButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void playBeepSound() {
        try {
            // Use MediaPlayer for better control
            if (beepPlayer != null) {
                // Rewinding to zero makes a quick second press replay the beep from the start
                // instead of continuing the previous playback.
                beepPlayer.seekTo(0);
                beepPlayer.start();
            }
        } catch (Exception e) {
            // MediaPlayer throws IllegalStateException when it is in the wrong state. The beep is
            // optional, so any error is only logged and listening still starts.
            Log.e("VoiceRecognition", "Error playing beep sound", e);
        }
    }


    /**
     * Maps SpeechRecognizer error codes to Persian messages for the toast in onError. Any code not
     * listed, for example 42, gives the generic text followed by that number.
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



    @Override
    protected void onDestroy() {
        // The recognizer, the speech engine and the beep player are released here. beepPlayer is
        // set to null so a later playBeepSound call finds nothing to play.
        super.onDestroy();
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        // Clean up TTS
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        // Clean up MediaPlayer
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant is acknowledged. A denial shows no message and leaves the mic button
        // enabled.
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "مجوز ضبط صدا فعال شد", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The suggestions are offered in two places, a horizontal chip row and a dialog listing all of
     * them, and both end in onSuggestionClicked.
     */
    private void initSuggestionViews() {
        suggestionsRecyclerView = findViewById(R.id.suggestionsRecyclerView);
        suggestionsButton = findViewById(R.id.suggestionsButton);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        suggestionsRecyclerView.setLayoutManager(layoutManager);

        SuggestionAdapter adapter = new SuggestionAdapter(suggestionList, this::onSuggestionClicked);
        suggestionsRecyclerView.setAdapter(adapter);


        suggestionsButton.setOnClickListener(v -> showAllSuggestionsDialog());
    }

    /**
     * The field is set and cleared around a call that only starts asynchronous work, so it is
     * empty again before classification returns. What is sent is the suggestion argument, not the
     * field contents.
     */
    private void onSuggestionClicked(String suggestion) {
        messageEditText.setText(suggestion);

        handleUserMessageai(suggestion);

        messageEditText.setText("");
    }

    private void showAllSuggestionsDialog() {
        // which is the tapped row index. It equals the position in suggestionList because the item
        // array is built from that same list.
        new AlertDialog.Builder(this)
                .setTitle("پیشنهادهای بیشتر")
                .setItems(suggestionList.toArray(new String[0]),
                        (dialog, which) -> onSuggestionClicked(suggestionList.get(which)))
                .show();
    }

    /**
     * Builds the Retrofit service used for every chat-completion call in this class; store server
     * calls go through RestAdapter.createAPI instead. BODY-level logging writes full request and
     * response bodies, including prompts, to the log.
     */
    private void initOpenAIApi() {
        // Keep the API key out of the request logs
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");

        // Create OkHttpClient with timeout settings
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();

        // Callbacks are delivered on the main looper, so every onResponse and onFailure on this
        // service can touch views and chatAdapter directly. With a 180 s read timeout, a stalled
        // reply can leave the typing placeholder visible that long before onFailure runs.
        openAIApiService = new Retrofit.Builder()
                .baseUrl(Constant.CHAT_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(API.class);

    }

    /**
     * Seeds index 0 with an entry that the trimming in addToConversationHistory always keeps.
     * sendToOpenAI replays it like any other turn, mapping it to assistant or user according to
     * isBotMessage, because that loop has no system role.
     */
    private void initConversationHistory() {
        conversationHistory = new ArrayList<>();
        // Add system message to set the bot's behavior
        conversationHistory.add(Message.createSystemMessage(
                "You are a helpful assistant that responds in Persian.",
                System.currentTimeMillis()
        ));
    }

    /**
     * Keeps at most five entries after the add. Example: [system, a, b, c, d] has size 5, so one
     * removal at index 1 leaves [system, b, c, d], and the add gives [system, b, c, d, e]. Typing
     * entries are dropped first, so they never count toward the limit.
     */
    private void addToConversationHistory(Message message) {
        if (enableConversationHistory) {
            // Remove loading messages before adding new ones
            conversationHistory.removeIf(Message::isTyping);

            // Keep the system message plus the latest four messages
            while (conversationHistory.size() > 4) { // 4 = system + 3 before the new one
                conversationHistory.remove(1); // Remove oldest (but keep system message at 0)
            }
            conversationHistory.add(message);
        }
    }

    /**
     * Request builder that skips the stored entry at index 0 and puts getEnhancedSystemPrompt in
     * its place, using temperature 0.5 and 150 max tokens. Example: history [system, u1, b1] and
     * input x produce the messages system prompt, user u1, assistant b1, user x.
     */
    private OpenAIRequest buildOptimizedRequest(String userInput, Message.ConversationType type) {
        List<OpenAIRequest.Message> messages = new ArrayList<>();

        // 1. System prompt with context
        messages.add(new OpenAIRequest.Message(
                "system",
                getEnhancedSystemPrompt(type)
        ));

        // 2. Conversation history
        if (enableConversationHistory && conversationHistory.size() > 1) {
            // Start from index 1 to skip system message
            for (int i = 1; i < conversationHistory.size(); i++) {
                Message msg = conversationHistory.get(i);
                if (!msg.isTyping()) {
                    String role = msg.isBotMessage() ? "assistant" : "user";
                    messages.add(new OpenAIRequest.Message(role, msg.getText()));
                }
            }
        }

        // 3. Current user input
        messages.add(new OpenAIRequest.Message("user", userInput));

        return new OpenAIRequest(
                "gpt-3.5-turbo",
                messages,
                0.5,  // Balanced creativity
                150,  // Limit response length
                null,
                null,
                null
        );

    }

    /**
     * Builds the system text in three parts. First comes a fixed instruction, then the customer
     * name and code unless the stored code is the string "0", then one type-specific line. Types
     * without a case here, such as PURCHASE_INQUIRY, get the general line, and the closing style
     * rules are always appended.
     */
    private String getEnhancedSystemPrompt(Message.ConversationType type) {
        StringBuilder prompt = new StringBuilder();

        // Base system prompt
        prompt.append("شما دستیار هوشمند فروشگاه هستید. همیشه به زبان فارسی پاسخ دهید.\n");

        // Add customer context automatically
        if (!sharedPref.getcode().equals("0")) {
            prompt.append(String.format("کاربر: %s\nکد مشتری: %s\n",
                    sharedPref.getloginfullname(),
                    sharedPref.getcode()));
        }

        // Add conversation-specific instructions
        switch (type) {
            case PRODUCT_INQUIRY:
                prompt.append("تخصص شما پاسخ به سوالات محصولات است. مشخصات فنی و قیمت را دقیق بیان کنید.");
                break;
            case ORDER_INQUIRY:
                prompt.append("شما می‌توانید به سوالات مربوط به سفارشات پاسخ دهید.");
                break;
            case ACCOUNT_INQUIRY:
                prompt.append("شما به سوالات حسابی کاربر پاسخ می‌دهید.");
                break;
            case GENERAL:
            default:
                prompt.append("به سوالات عمومی کاربر پاسخ دهید.");
                break;
        }

        prompt.append("\n\nسبک پاسخگویی:\n");
        prompt.append("- همیشه مودب و مفید باشید\n");
        prompt.append("- پاسخ‌ها را خلاصه و کاربردی ارائه دهید\n");
        prompt.append("- از اصطلاحات فنی غیرضروری پرهیز کنید");

        return prompt.toString();
    }

    /**
     * Must run after setContentView because it looks up R.id.toolbar in the inflated layout. The
     * title is set on the support action bar only when one exists.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); // Set the Toolbar as the Action Bar

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // Enable the "Back" button
            actionBar.setHomeButtonEnabled(true); // Enable the home button behavior
            actionBar.setTitle("دستیار هوش مصنوعی"); // Set the title of the Toolbar
        }

        Tools.systemBarLolipop(this); // Adjust system bar colors
    }

    /**
     * setStackFromEnd keeps the newest messages anchored at the bottom of the list. The send
     * button ignores input that is empty after trimming, so three spaces send nothing.
     */
    private void initViews() {
        chatRecyclerView = findViewById(R.id.chatRecyclerView);
        messageEditText = findViewById(R.id.messageEditText);
        sendButton = findViewById(R.id.sendButton);

        chatAdapter = new ChatAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true); // Start scrolling from bottom

        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setAdapter(chatAdapter);

        sendButton.setOnClickListener(v -> {
            String message = messageEditText.getText().toString().trim();
            if (!message.isEmpty()) {
                handleUserMessageai(message);
                messageEditText.setText("");
            }
        });
    }

    /**
     * Main routing path for typed, spoken and suggested text. A placeholder is shown and the model
     * classifies the text. Only then is the user's own message added to the chat, so it appears
     * after the wait rather than at send time. Each type goes to its handler, and any type without
     * a case goes to sendToOpenAI with that type.
     */
    private void handleUserMessageai(String messageText) {
        showTypingIndicator();

        // Use AI to classify the message
        classifyMessageWithAI(messageText, new ConversationTypeCallback() {
            @Override
            public void onTypeDetermined(Message.ConversationType type, String originalMessage) {
                // The placeholder is removed before the user message is added. Most handlers below
                // then add a fresh placeholder for their own request.
                hideTypingIndicator();
                Message message = new Message(originalMessage, false, System.currentTimeMillis(), type);

                // Add message to chat
                chatAdapter.addMessage(message);

                // addToConversationHistory checks the same flag itself, so this outer check only
                // skips the call.
                if (enableConversationHistory) {
                    addToConversationHistory(message);
                }

                Log.d(TAG, "AI Classified Type: " + type.name());

                // Each routed message also shows a short toast with the raw type name.
                switch (type) {
                    case PRODUCT_INQUIRY:
                        Toast.makeText(ActivityAi.this,"AI: PRODUCT_INQUIRY", Toast.LENGTH_SHORT).show();
                        handleProductInquiry(message.getText());
                        break;
                    case PRODUCT_RANKING_UNFILTERED:
                        Toast.makeText(ActivityAi.this, "AI: PRODUCT_RANKING_UNFILTERED", Toast.LENGTH_SHORT).show();
                        handleProductRankingUnfiltered(message.getText());
                        break;
                    case PRODUCT_RANKING_FILTERED:
                        Toast.makeText(ActivityAi.this, "AI: PRODUCT_RANKING_FILTERED", Toast.LENGTH_SHORT).show();
                        handleProductRankingFiltered(message.getText());
                        break;
                    case PURCHASE_INQUIRY:
                        Toast.makeText(ActivityAi.this, "AI: PURCHASE_INQUIRY", Toast.LENGTH_SHORT).show();
                        handlePurchaseInquiry(message.getText());
                        break;
                    case ORDER_INQUIRY:
                        Toast.makeText(ActivityAi.this,"AI: ORDER_INQUIRY", Toast.LENGTH_SHORT).show();
                        handleLastOrder(message.getText());
                        break;
                    case ACCOUNT_INQUIRY:
                        Toast.makeText(ActivityAi.this, "AI: ACCOUNT_INQUIRY", Toast.LENGTH_SHORT).show();
                        handleAccountInquiry(message.getText());
                        break;
                    case HISTORY_INQUIRY:
                        Toast.makeText(ActivityAi.this, "AI: HISTORY_INQUIRY", Toast.LENGTH_SHORT).show();
                        handleHistoryInquiry(message.getText());
                        break;
                    case GREETING:
                        Toast.makeText(ActivityAi.this, "AI: GREETING", Toast.LENGTH_SHORT).show();
                        handleGreeting(message.getText());
                        break;
                    // Every constant without its own case, GENERAL among them, lands here.
                    // sendToOpenAI then uses getSystemPrompt's default text for it.
                    default:
                        Log.w(TAG, "AI Classified as an unexpected type or fell through to default: " + type);
                        Toast.makeText(ActivityAi.this, "AI: DEFAULT - " + type, Toast.LENGTH_SHORT).show();
                        sendToOpenAI(message.getText(), type);
                        break;
                }
            }

            @Override
            public void onError(String error) {
                hideTypingIndicator();
                Log.e(TAG, "Error in AI classification: " + error);
                Toast.makeText(ActivityAi.this, "Error classifying message. Please try again.", Toast.LENGTH_LONG).show();

                // On failure the user's text is still shown, tagged GENERAL, but it is not added
                // to conversationHistory and no reply is requested.
                Message message = new Message(messageText, false, System.currentTimeMillis(), Message.ConversationType.GENERAL);  // Create message with GENERAL
                chatAdapter.addMessage(message);
            }
        });
    }


/**
 * Result sink for classifyMessageWithAI. Network outcomes arrive on the main thread through the
 * service's callback executor, while empty text is reported synchronously before any request is
 * made.
 */
interface ConversationTypeCallback {
    void onTypeDetermined(Message.ConversationType type, String originalMessage);
    void onError(String error);
}
    /**
     * Asks the model for a single category name with temperature 0.1 and 20 max tokens, then maps
     * the reply to a ConversationType. The user text is wrapped in double quotes inside the
     * request, and quotes inside it are sent unchanged.
     */
    private void classifyMessageWithAI(String messageText, ConversationTypeCallback callback) {
        if (TextUtils.isEmpty(messageText)) {
            callback.onError("Message text cannot be empty");
            return;
        }

        // Create request with simple and direct instructions
        OpenAIRequest request = new OpenAIRequest(
                "gpt-3.5-turbo",
                Arrays.asList(
                        new OpenAIRequest.Message("system", CLASSIFICATION_PROMPT),
                        new OpenAIRequest.Message("user", "این پیام را دسته‌بندی کن: \"" + messageText + "\"")
                ),
                0.1,   // Temperature - lowered for more predictable output
                20,    // Max tokens - we only need a short response
                null,
                null,
                null
        );

        // Make the API call
        openAIApiService.chatCompletion(request).enqueue(new Callback<OpenAIResponse>() {
            @Override
            public void onResponse(Call<OpenAIResponse> call, Response<OpenAIResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        OpenAIResponse openAIResponse = response.body();
                        if (openAIResponse.getChoices() != null && !openAIResponse.getChoices().isEmpty()) {
                            String rawResponse = openAIResponse.getChoices().get(0)
                                    .getMessage().getContent().trim();
                            Log.d(TAG, "Raw classification response: " + rawResponse);

                            // Clean the response - remove any non-alphabetic characters except underscore
                            String cleanedResponse = rawResponse.toUpperCase().replaceAll("[^A-Z_]", "");

                            Message.ConversationType type;
                            try {
                                // Convert to ConversationType enum
                                type = Message.ConversationType.valueOf(cleanedResponse);
                            } catch (IllegalArgumentException e) {
                                Log.w(TAG, "Unknown classification type received: " + cleanedResponse);
                                type = Message.ConversationType.GENERAL;
                            }
                            // messageText is passed back so the caller builds the chat message
                            // from the exact text it sent, not from the model reply.
                            callback.onTypeDetermined(type, messageText);
                        } else {
                            callback.onError("No classification choices returned");
                        }
                    } catch (Exception e) {
                        // A null message or null content in the first choice throws inside the try
                        // and is reported through onError instead of escaping the callback.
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
     * Builds "API error: <code>" and appends the error body text when there is one; a 401 with a
     * JSON body gives "API error: 401 - {...}". string() consumes the body, and a read failure
     * leaves only the code.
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
     * Variant in which the store server classifies the text and echoes back the type and the
     * original message. An HTTP failure or a network error falls back to MessageClassifier on the
     * device. A successful response whose status flag is false only removes the placeholder and
     * shows nothing.
     */
    private void handleUserMessageapi(String messageText) {
        showTypingIndicator();

        API api = RestAdapter.createAPI();
        Call<CallbackClassify> call = api.classifyMessage(messageText); // Use API server for classification

        call.enqueue(new Callback<CallbackClassify>() {
            @Override
            public void onResponse(Call<CallbackClassify> call, Response<CallbackClassify> response) {
                hideTypingIndicator();

                if (response.isSuccessful() && response.body() != null) {
                    CallbackClassify callback = response.body();
                    // The body is turned back into JSON only so it can be logged.
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(callback);
                    Log.d("Classify", "Raw response: " + jsonString);

                    if (callback.isStatus()) {
                        // Conversation type as resolved by the server
                        Message.ConversationType type = callback.getData().getConversationType();
                        Log.d("Classify", "Converted type: " + type.name());

                        // Create and add message
                        Message message = new Message(
                                callback.getData().getOriginalMessage(),
                                false,
                                System.currentTimeMillis(),
                                type
                        );

                        chatAdapter.addMessage(message);
                        addToConversationHistory(message);

                        // Process based on message type
                        switch (type) {
                            case PRODUCT_INQUIRY:
                                Toast.makeText(ActivityAi.this, "PRODUCT_INQUIRY", Toast.LENGTH_SHORT).show();
                                handleProductInquiry(message.getText());
                                break;
                            case ACCOUNT_INQUIRY:
                               Toast.makeText(ActivityAi.this, "ACCOUNT_INQUIRY", Toast.LENGTH_SHORT).show();
                               handleAccountInquiry(message.getText());
                                break;
                            case GREETING:
                                Toast.makeText(ActivityAi.this, "GREETING", Toast.LENGTH_SHORT).show();
                                handleGreeting(message.getText());
                                break;
                            case PURCHASE_INQUIRY:
                                Toast.makeText(ActivityAi.this, "PURCHASE_INQUIRY", Toast.LENGTH_SHORT).show();
                                handlePurchaseInquiry(message.getText());
                                break;

                            case HISTORY_INQUIRY:
                                Toast.makeText(ActivityAi.this, "HISTORY_INQUIRY", Toast.LENGTH_SHORT).show();
                                handleAccountInquiry(message.getText());
                                break;
                            case PRODUCT_RANKING_UNFILTERED:
                                Toast.makeText(ActivityAi.this, "PRODUCT_RANKING_UNFILTERED", Toast.LENGTH_SHORT).show();
                                handleProductRankingUnfiltered(message.getText());
                                break;
                            case PRODUCT_RANKING_FILTERED:
                                Toast.makeText(ActivityAi.this, "PRODUCT_RANKING_FILTERED", Toast.LENGTH_SHORT).show();
                                handleProductRankingFiltered(message.getText());
                                break;
                            // ORDER_INQUIRY has no case in this switch, so it comes here and goes
                            // to sendToOpenAI with its type.
                            default:
                                Log.w("Classify", "Fell through to default for type: " + type);
                                Toast.makeText(ActivityAi.this, "DEFAULT: " + type, Toast.LENGTH_SHORT).show();
                                sendToOpenAI(message.getText(), type);
                                break;
                        }
                    }
                } else {
                    // Fallback when API fails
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
     * Classifies on the device with MessageClassifier and dispatches much like the server path,
     * but without toasts. ORDER_INQUIRY goes to the model rather than handleLastOrder, and SYSTEM
     * produces no reply. The caller has already removed the placeholder, and the handlers add
     * their own.
     */
    private void fallbackToLocalClassification(String messageText) {
        // Classify the message locally if API call fails
        Message.ConversationType type = MessageClassifier.classifyMessage(messageText);
        Message message = new Message(messageText, false, System.currentTimeMillis(), type);
        chatAdapter.addMessage(message);
        addToConversationHistory(message);

        // Process based on the classification in the local classifier
        switch (type) {
            case PRODUCT_INQUIRY:
                handleProductInquiry(messageText);
                break;
            case ORDER_INQUIRY:
                sendToOpenAI(messageText, type);
                break;
            case ACCOUNT_INQUIRY:
                handleAccountInquiry(messageText);
                break;
            case GREETING:
                handleGreeting(messageText);
                break;
            case PURCHASE_INQUIRY:
                    handlePurchaseInquiry(message.getText());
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
            case SYSTEM:
                // Ignore SYSTEM messages
                break;
            default:
                sendToOpenAI(messageText, type);
                break;
        }
    }

    // Replies to a greeting with a random canned response
    private void handleGreeting(String greetingMessage) {
        // nextInt(3) returns 0, 1 or 2, one index for each canned reply, and a new Random is
        // created on every call.
        String[] greetingResponses = {
                "سلام! چطور می‌تونم کمکتون کنم؟",
                "درود! چه کمکی از دستم برمیاد؟",
                "سلام عزیز! چه سوالی دارید؟"
        };

        // Choose a random response
        String response = greetingResponses[new Random().nextInt(greetingResponses.length)];

        // The reply goes through addBotMessage, so it also lands in conversationHistory without
        // trimming.
        Message botMessage = new Message(response, true, System.currentTimeMillis(), Message.ConversationType.GREETING);
        addBotMessage(botMessage);
    }

    /**
     * Two-step lookup: the model reduces the question to a product name, then the store server is
     * searched with it. An empty result, an HTTP error or a network failure opens the
     * similar-products dialog. The extractor falls back to the raw query when its reply is empty,
     * unsuccessful or failed, so the return below fires mainly when the query itself was empty.
     */
    private void handleProductInquiry(String query) {

        showTypingIndicator();

        // Step 1: Extract clean product name using AI
        extractProductNameWithAI(query, extractedName -> {
            if (extractedName == null || extractedName.isEmpty()) {
                Toast.makeText(this, "متاسفانه محصولی یافت نشد", Toast.LENGTH_SHORT).show();
                return;
            }

            // Step 2: Search products with extracted name
            RestAdapter.createAPI().searchProducts(extractedName).enqueue(new Callback<List<Product>>() {
                @Override
                public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                    hideTypingIndicator();
                    if (response.isSuccessful()) {
                        List<Product> products = response.body();
                        if (products != null && !products.isEmpty()) {
                            showProducts(products, extractedName); // Pass extracted name
                        } else {
                            // Show custom message when no products found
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
        });
    }

    /**
     * Asks in a dialog rather than in the chat. Yes starts searchSimilarProducts with the same
     * name, and No only closes the dialog. The name is placed inside quotes in the message through
     * %s.
     */
    private void showCustomNotFoundMessage(String searchedProductName) {
        String message = String.format(
                "متاسفانه محصول \"%s\" در فروشگاه موجود نیست.\n\n"
                        + "آیا مایلید محصولات مشابه را ببینید؟",
                searchedProductName);

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("بله", (dialog, which) -> {
                    // Use AI to suggest similar products
                    searchSimilarProducts(searchedProductName);
                })
                .setNegativeButton("خیر", null)
                .show();
    }

    // Enhanced search that uses AI to find similar products
    private void searchSimilarProducts(String productName) {
        // The similar search first asks the model to strip the already-extracted name down to its
        // core noun, then calls a separate server endpoint with that shorter term.
        showTypingIndicator();

        extractProductSimilarNameWithAI(productName, similarName -> {
            if (similarName == null || similarName.isEmpty()) {
                Toast.makeText(this, "متاسفانه محصولی یافت نشد", Toast.LENGTH_SHORT).show();
                return;
            }

            RestAdapter.createAPI().searchSimilarProducts(similarName).enqueue(new Callback<List<Product>>() {
                @Override
                public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                    hideTypingIndicator();
                    if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                        // The title uses the name from the first search, not the shortened term
                        // that was actually sent.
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
        });
    }

    /**
     * The prompt asks for the generic product name plus brand, singular and without adjectives,
     * keeping only the first product mentioned. Temperature 0.2 and 50 tokens keep the reply
     * short. An empty reply, an unsuccessful response and a network failure all fall back to the
     * raw query.
     */
    private void extractProductNameWithAI(String rawQuery, ProductNameExtractedCallback callback) {
        String prompt = "نام کامل محصول را از این جمله استخراج کن:\n" + rawQuery;

        // Create AI request
        OpenAIRequest request = new OpenAIRequest(
                "gpt-3.5-turbo", // model
                List.of(
                        new OpenAIRequest.Message("system", "شما یک استخراج کننده نام پایه محصولات هستید. تنها و تنها نام عمومی محصول (مثل: جاروبرقی، یخچال، تلویزیون) را به زبان فارسی به همراه نام برند و بدون صفتی برگردانید. قوانین:\n" +
                                "1. هر گونه صفت (ارزان، گران، نو، دست دوم، لوکس و...) حذف شود.\n" +
                                "2. همیشه مفرد و استاندارد بنویسید (جاروبرقی، نه جاروبرقی ها).\n" +
                                "3. اگر چند محصول در متن بود، فقط اولین مورد را استخراج کنید.\n" +
                                "مثال:\n" +
                                "- ورودی: 'جاروبرقی ارزان سامسونگ مدل 123'\n" +
                                "- خروجی: 'جاروبرقی سامسونگ'"),
                        new OpenAIRequest.Message("user", prompt)
                ),
                0.2, // Low temperature for precise output
                50,  // Short response length
                null,
                null,
                null
        );

        openAIApiService.chatCompletion(request).enqueue(new Callback<OpenAIResponse>() {
            @Override
            public void onResponse(Call<OpenAIResponse> call, Response<OpenAIResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Only the first choice is read, and only outer whitespace is trimmed before
                    // the reply becomes the search term.
                    String extracted = response.body().getChoices().get(0).getMessage().getContent().trim();
                    callback.onExtracted(extracted.isEmpty() ? rawQuery : extracted); // Fallback to raw query if empty
                } else {
                    callback.onExtracted(rawQuery); // Fallback to raw query on API error
                }
            }

            @Override
            public void onFailure(Call<OpenAIResponse> call, Throwable t) {
                callback.onExtracted(rawQuery); // Fallback to raw query on network error
            }
        });
    }

    /**
     * Same flow and fallbacks as extractProductNameWithAI, but the prompt asks for only the main
     * noun without any qualifier, and temperature is 0.3.
     */
    private void extractProductSimilarNameWithAI(String rawQuery, ProductNameExtractedCallback callback) {
        String prompt = "نام اصلی محصول را از این جمله استخراج کن:\n" + rawQuery;

        OpenAIRequest request = new OpenAIRequest(
                "gpt-3.5-turbo",
                List.of(
                        new OpenAIRequest.Message("system", "شما یک استخراج کننده نام محصول هستید. "
                                + "همیشه فقط نام اصلی محصول را بدون صفات یا توصیفات اضافی به فارسی برگردانید. "
                                + "مثلاً برای 'ساعت دیواری' فقط 'ساعت' را برگردانید."),
                        new OpenAIRequest.Message("user", prompt)
                ),
                0.3,
                50,  // Short response length
                null,
                null,
                null
        );

        openAIApiService.chatCompletion(request).enqueue(new Callback<OpenAIResponse>() {
            @Override
            public void onResponse(Call<OpenAIResponse> call, Response<OpenAIResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String extracted = response.body().getChoices().get(0).getMessage().getContent().trim();
                    callback.onExtracted(extracted.isEmpty() ? rawQuery : extracted);
                } else {
                    callback.onExtracted(rawQuery);
                }
            }

            @Override
            public void onFailure(Call<OpenAIResponse> call, Throwable t) {
                callback.onExtracted(rawQuery);
            }
        });
    }

    /**
     * Shared by both name extractors. Callers pass lambdas that run on the main thread, because
     * the service's callback executor posts there.
     */
    interface ProductNameExtractedCallback {
        void onExtracted(String productName);
    }

    /**
     * Picks the ranking by keyword matching, with no model call, and asks the server for the whole
     * catalogue ranked that way by passing null as the category. An empty list, an HTTP error or a
     * network failure falls back to a general model reply to the original query.
     */
    private void handleProductRankingUnfiltered(String query) {
        showTypingIndicator();
        String rankingType = extractRankingType(query);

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
                        fallbackToOpenAI(query);
                    }
                } else {
                    fallbackToOpenAI(query);
                }
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                hideTypingIndicator();
                fallbackToOpenAI(query);
            }
        });
    }

    /**
     * Fetches the products of the last order for the stored customer code. An empty list or any
     * failure falls back to a general model reply instead.
     */
    private void handleLastOrder(String query) {
        showTypingIndicator();

        API api = RestAdapter.createAPI();
        String code = sharedPref.getcode();
        Call<List<Product>> call = api.getmylastorder(code);

        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                hideTypingIndicator();
                if (response.isSuccessful() && response.body() != null) {
                    List<Product> products = response.body();
                    if (!products.isEmpty()) {
                    showmylastorder(products);
                    } else {
                        fallbackToOpenAI(query);
                    }
                } else {
                    fallbackToOpenAI(query);
                }
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                hideTypingIndicator();
fallbackToOpenAI(query);
            }
        });
    }

    /**
     * Lets the model split the query into a ranking and a category, then asks the server for that
     * category. A missing or empty category skips the search and sends a fixed request to name the
     * product type to the model, under PRODUCT_RANKING_FILTERED.
     */
    private void handleProductRankingFiltered(String query) {
        showTypingIndicator();

        // Extract ranking type and product category from query
        extractProductRankingInfo(query, (rankingType, productCategory) -> {
            if (productCategory == null || productCategory.isEmpty()) {
                hideTypingIndicator();
                // Explicitly pass the type and let AI decide how to respond
                sendToOpenAI("نوع محصول را مشخص کنید",
                        Message.ConversationType.PRODUCT_RANKING_FILTERED);
                return;
            }

            // Call API for products in specific category
            API api = RestAdapter.createAPI();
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
                            fallbackToOpenAI(query);
                        }
                    } else {
                        fallbackToOpenAI(query);
                    }
                }

                @Override
                public void onFailure(Call<List<Product>> call, Throwable t) {
                    hideTypingIndicator();
                    fallbackToOpenAI(query);
                }
            });
        });
    }

    /**
     * Keyword matcher checked in a fixed order: cheap words first, then expensive, best-selling
     * and popular, with cheapest as the default. The short cheap stem is also searched, so a query
     * that contains it returns cheapest even if it also asks for the most expensive. toLowerCase
     * only changes Latin letters and leaves Persian unchanged.
     */
    private String extractRankingType(String query) {
        query = query.toLowerCase();

        // Cheapest/Most Affordable
        if (query.contains("ارزان ترین") || query.contains("ارزان") ||
                query.contains("ارزانتر") || query.contains("ارزان چی") ||
                query.contains("کم قیمت") || query.contains("قیمت پایین")) {
            return "cheapest";
        }

        // Most Expensive/Luxury
        else if (query.contains("گران ترین") || query.contains("گران") ||
                query.contains("گرانتر") || query.contains("قیمت بالا") ||
                query.contains("لوکس")) {
            return "most_expensive";
        }

        // Best Selling
        else if (query.contains("پرفروش ترین") || query.contains("پرفروش") ||
                query.contains("پر فروش") || query.contains("بیشترین فروش")) {
            return "best_selling";
        }

        // Most Popular
        else if (query.contains("پرطرفدار ترین") || query.contains("پرطرفدار") ||
                query.contains("پر طرفدار") || query.contains("محبوب") ||
                query.contains("پیشنهاد شما")) {
            return "most_popular";
        }

        // Default fallback
        return "cheapest";
    }


    /**
     * Reads the model reply as "ranking|category". Example: "cheapest | laptop" gives "cheapest"
     * and "laptop". A reply without a pipe, an HTTP error or a network failure gives
     * extractRankingType's key and the query with the four superlative phrases removed, which is
     * empty when nothing else was asked.
     */
    private void extractProductRankingInfo(String query, ProductRankingInfoCallback callback) {
        String prompt = "از این جمله نوع رتبه بندی و دسته محصول را استخراج کن:\n" + query;

        OpenAIRequest request = new OpenAIRequest(
                "gpt-3.5-turbo",
                List.of(
                        new OpenAIRequest.Message("system", "شما یک استخراج کننده اطلاعات هستید. نوع رتبه بندی (ارزان ترین، پرفروش ترین و...) و دسته محصول را از جمله کاربر استخراج کنید."),
                        new OpenAIRequest.Message("user", prompt)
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
                    String[] parts = response.body().getChoices().get(0)
                                    .getMessage().getContent().trim()
                                    .split("\\|");

                    // Only the first two parts are used, so a reply like a|b|c drops c.
                    if (parts.length >= 2) {
                        callback.onExtracted(parts[0].trim(), parts[1].trim());
                    } else {
                        // Fallback extraction
                        callback.onExtracted(extractRankingType(query),
                                query.replaceAll("(ارزان ترین|گران ترین|پرفروش ترین|پرطرفدار ترین)\\s*", "").trim());
                    }
                } else {
                    callback.onExtracted(extractRankingType(query),
                            query.replaceAll("(ارزان ترین|گران ترین|پرفروش ترین|پرطرفدار ترین)\\s*", "").trim());
                }
            }

            @Override
            public void onFailure(Call<OpenAIResponse> call, Throwable t) {
                callback.onExtracted(extractRankingType(query),
                        query.replaceAll("(ارزان ترین|گران ترین|پرفروش ترین|پرطرفدار ترین)\\s*", "").trim());
            }
        });
    }

    /**
     * Delivers the ranking key and the category together, so the caller can check the category
     * before calling the server.
     */
    interface ProductRankingInfoCallback {
        void onExtracted(String rankingType, String productCategory);
    }

    /**
     * Chooses a title from the ranking key and from whether a category was given. It adds the
     * title, then one bot message per product in server order. Any key other than the four English
     * ones, such as a Persian word from the model, gets the generic suggested-products title. A
     * non-null category, even an empty one, selects the FILTERED type.
     */
    private void showRankedProducts(List<Product> products, String rankingType, String category) {
        String title;
        switch (rankingType) {
            case "cheapest":
                title = category != null ? "ارزان ترین محصولات در دسته " + category : "ارزان ترین محصولات ما";
                break;
            case "most_expensive":
                title = category != null ? "گران ترین محصولات در دسته " + category : "گران ترین محصولات ما";
                break;
            case "most_popular":
                title = category != null ? "پرطرفدار ترین محصولات در دسته " + category : "پرطرفدار ترین محصولات ما";
                break;
            case "best_selling":
                title = category != null ? "پرفروش ترین محصولات در دسته " + category : "پرفروش ترین محصولات ما";
                break;
            default:
                title = "محصولات پیشنهادی";
        }

        // Add title as first message
        Message titleMessage = new Message(
                title,
                true,
                System.currentTimeMillis(),
                category != null ?
                        Message.ConversationType.PRODUCT_RANKING_FILTERED :
                        Message.ConversationType.PRODUCT_RANKING_UNFILTERED
        );
        addBotMessage(titleMessage);

        // Add all products
        for (Product product : products) {
            Message productMessage = new Message(product, true, System.currentTimeMillis());
            addBotMessage(productMessage);
        }
    }

    /**
     * Adds a fixed title and then one product bubble per item, all through addBotMessage, so each
     * one also enters conversationHistory.
     */
    private void showmylastorder(List<Product> products) {
        // Add title as first message
        Message titleMessage = new Message("شما در آخرین سفارش محصولات زیر را از ما خریداری کرده اید",
                true,
                System.currentTimeMillis(),
                Message.ConversationType.ORDER_INQUIRY
        );
        addBotMessage(titleMessage);

        // Add all products
        for (Product product : products) {
            Message productMessage = new Message(product, true, System.currentTimeMillis());
            addBotMessage(productMessage);
        }
    }

    /**
     * Extracts a product name, URL-encodes it and asks the server for the customer's total
     * purchase of that product. If extraction yields nothing, the model is asked to request a
     * product name and no server call is made.
     */
    private void handlePurchaseInquiry(String query) {
        showTypingIndicator();
        extractProductNameWithAI(query, extractedName -> {
            String productName = extractedName; // Store in non-final variable

            if (productName == null || productName.isEmpty()) {
                hideTypingIndicator();
                sendToOpenAI("نام محصول را مشخص کنید", Message.ConversationType.PURCHASE_INQUIRY);
                return;
            }

            Log.d("ProductExtraction", "Original: " + query + " | Extracted: " + productName);

            // Handle special characters
            try {
                // URLEncoder uses form encoding, so a space becomes + and non-ASCII letters become
                // UTF-8 percent escapes. UTF-8 is always supported on the JVM, so the catch below
                // leaves the name unencoded only in theory.
                productName = URLEncoder.encode(productName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Fallback to original if encoding fails
            }

            fetchPurchaseTotal(sharedPref.getcode(), productName);
        });
    }

    /**
     * The server replies with ready-made text, which is shown unchanged as a bot message. A
     * non-success response asks the model to phrase a no-purchase-found reply. A network failure
     * sends an error line under ERROR, which getSystemPrompt maps to its default prompt.
     */
    private void fetchPurchaseTotal(String customerCode, String productName) {
        API api = RestAdapter.createAPI();
        Call<String> call = api.getTotalPurchase(customerCode, productName);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideTypingIndicator();
                if (response.isSuccessful() && response.body() != null) {
                    Message botMessage = new Message(
                            response.body(),
                            true,
                            System.currentTimeMillis(),
                            Message.ConversationType.PURCHASE_INQUIRY
                    );
                    addBotMessage(botMessage);
                } else {
                    sendToOpenAI("هیچ سابقه خریدی برای این محصول یافت نشد",
                            Message.ConversationType.PURCHASE_INQUIRY);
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
     * Fetches status lines for the stored customer code and shows them after a title. An empty
     * list or any failure falls back to a general model reply to the original query.
     */
    private void handleHistoryInquiry(String query) {
        showTypingIndicator();
        API api = RestAdapter.createAPI();
        String code = sharedPref.getcode();
        Call<List<String>> call = api.gethavaleinfo(code);

        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                hideTypingIndicator();
                if (response.isSuccessful() && response.body() != null) {
                    List<String> entries = response.body();
                    if (!entries.isEmpty()) {
                        showHistory(entries);
                    } else {
                        fallbackToOpenAI(query);
                    }
                } else {
                    fallbackToOpenAI(query);
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                hideTypingIndicator();
                fallbackToOpenAI(query);
            }
        });
    }

    /**
     * Same shape as handleHistoryInquiry, but it calls getaccountinfo and renders the result with
     * showAccount.
     */
    private void handleAccountInquiry(String query) {
        showTypingIndicator();
        API api = RestAdapter.createAPI();
        String code = sharedPref.getcode();
        Call<List<String>> call = api.getaccountinfo(code);

        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                hideTypingIndicator();
                if (response.isSuccessful() && response.body() != null) {
                    List<String> entries = response.body();
                    if (!entries.isEmpty()) {
                        showAccount(entries);
                    } else {
                        fallbackToOpenAI(query);
                    }
                } else {
                    fallbackToOpenAI(query);
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                hideTypingIndicator();
                fallbackToOpenAI(query);
            }
        });

    }

    /**
     * Adds a title and then one bot message per line, each tagged HISTORY_INQUIRY. An empty list
     * gives a single not-found message instead.
     */
    private void showHistory(List<String> entries) {
        if (entries.isEmpty()) {
            Message botMessage = new Message(
                    "متاسفانه اطلاعاتی یافت نشد",
                    true,
                    System.currentTimeMillis(),
                    Message.ConversationType.HISTORY_INQUIRY
            );
            addBotMessage(botMessage);
        } else {
            Message titleMessage = new Message("آخرین وضعیت حواله های شما ",
                    true,
                    System.currentTimeMillis(),
                    Message.ConversationType.HISTORY_INQUIRY
            );
            addBotMessage(titleMessage);

            // Add all entries
            for (String entry : entries) {
                Message entryMessage = new Message(entry, true, System.currentTimeMillis(),
                        Message.ConversationType.HISTORY_INQUIRY);
                addBotMessage(entryMessage);
            }

        }
    }
    /**
     * Adds a title and then one bot message per line, each tagged ACCOUNT_INQUIRY. An empty list
     * gives a single not-found message instead.
     */
    private void showAccount(List<String> entries) {
        if (entries.isEmpty()) {
            Message botMessage = new Message(
                    "متاسفانه اطلاعاتی یافت نشد",
                    true,
                    System.currentTimeMillis(),
                    Message.ConversationType.ACCOUNT_INQUIRY
            );
            addBotMessage(botMessage);
        } else {
            Message titleMessage = new Message("اطلاعات حساب و فاکتور های شما ",
                    true,
                    System.currentTimeMillis(),
                    Message.ConversationType.ACCOUNT_INQUIRY
            );
            addBotMessage(titleMessage);

            // Add all entries
            for (String entry : entries) {
                Message entryMessage = new Message(entry, true, System.currentTimeMillis(),
                        Message.ConversationType.ACCOUNT_INQUIRY);
                addBotMessage(entryMessage);
            }

        }
    }

    /**
     * extractedName is placed inside the title sentence. searchSimilarProducts passes an
     * already-prefixed phrase here rather than a bare product name.
     */
    private void showProducts(List<Product> products, String extractedName) {
        if (products.isEmpty()) {
            Message botMessage = new Message(
                    "محصولی با این مشخصات یافت نشد",
                    true,
                    System.currentTimeMillis(),
                    Message.ConversationType.PRODUCT_INQUIRY
            );
            addBotMessage(botMessage);
        } else {
            Message titleMessage = new Message("لیستی از محصولات که مرتبط با  "+extractedName+" می باشد را به شما نشان میدهم",
                    true,
                    System.currentTimeMillis(),
                    Message.ConversationType.PRODUCT_INQUIRY
            );
            addBotMessage(titleMessage);

            // Add all products
            for (Product product : products) {
                Message productMessage = new Message(product, true, System.currentTimeMillis());
                addBotMessage(productMessage);
            }

        }
    }

    /**
     * Sends the original query under GENERAL, so the reply uses the default system prompt and
     * saveTrainingExample is skipped.
     */
    private void fallbackToOpenAI(String query) {
        sendToOpenAI(query); // Uses the default handling
    }

    private void showWelcomeMessage() {
        // A stored code equal to the string "0" gets the generic greeting. Any other code gets the
        // name-and-code greeting from createPersonalizedWelcome.
        if (sharedPref.getcode().equals("0")) {
            addWelcomeMessage(new Message(
                    "سلام! من دستیار هوشمند شما هستم. چطور می‌توانم کمکتان کنم؟",
                    true,
                    System.currentTimeMillis(),
                    Message.ConversationType.GREETING
            ));
        } else {
            addWelcomeMessage(new Message(
                    createPersonalizedWelcome(),
                    true,
                    System.currentTimeMillis(),
                    Message.ConversationType.GREETING
            ));
        }
    }

    /**
     * Fills the name and code from SharedPref into a two-line greeting. Both values are read again
     * at call time rather than cached.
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
     * Unlike addBotMessage, it scrolls to position 0 because the welcome is the first item. It
     * appends to conversationHistory right after the system entry.
     */
    private void addWelcomeMessage(Message message) {
        chatAdapter.addMessage(message);
        conversationHistory.add(message);
        chatRecyclerView.scrollToPosition(0);
    }

    /**
     * Every bot reply passes through here into both the adapter and conversationHistory without
     * trimming. A list of ten products plus its title adds eleven entries, and trimming waits
     * until the next user message goes through addToConversationHistory.
     */
    private void addBotMessage(Message message) {
        chatAdapter.addMessage(message);
        conversationHistory.add(message);
        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
    }

    /**
     * The placeholder exists only in the adapter, never in conversationHistory. Each call adds a
     * new one, and hideTypingIndicator relies on the adapter's removeTypingIndicator to clear it.
     */
    private void showTypingIndicator() {
        chatAdapter.addMessage(Message.createTyping(System.currentTimeMillis()));
        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
    }

    private void hideTypingIndicator() {
        chatAdapter.removeTypingIndicator();
    }

    private void sendToOpenAI(String userInput) {
        // Convenience overload for fallbacks, which always use the GENERAL type.
        sendToOpenAI(userInput, Message.ConversationType.GENERAL);
    }

    /**
     * Builds the request from the type's system prompt, then every non-typing entry in
     * conversationHistory, including its own first entry and every product and status line, then
     * the new input. It uses temperature 0.7 and 200 tokens. For SYSTEM the history is left out.
     */
    private void sendToOpenAI(String userInput, Message.ConversationType conversationType) {
        List<OpenAIRequest.Message> messages = new ArrayList<>();

        // Always add system message based on conversation type
        messages.add(new OpenAIRequest.Message("system", getSystemPrompt(conversationType)));

        // Only include history if not system message and history is enabled
        if (conversationType != Message.ConversationType.SYSTEM && enableConversationHistory && !conversationHistory.isEmpty()) {
            for (Message msg : conversationHistory) {
                if (!msg.isTyping()) {
                    String role = msg.isBotMessage() ? "assistant" : "user";
                    messages.add(new OpenAIRequest.Message(role, msg.getText()));
                }
            }
        }

        messages.add(new OpenAIRequest.Message("user", userInput));

        OpenAIRequest request = new OpenAIRequest(
                "gpt-3.5-turbo",
                messages,
                0.7,
                200,
                null,
                null,
                null
        );

        openAIApiService.chatCompletion(request).enqueue(new Callback<OpenAIResponse>() {
            @Override
            public void onResponse(Call<OpenAIResponse> call, Response<OpenAIResponse> response) {
                // The placeholder is removed first on every outcome. A successful reply with no
                // choices removes it and adds nothing.
                hideTypingIndicator();

                if (response.isSuccessful() && response.body() != null) {
                    handleBotResponse(response.body(), conversationType);

                    // Save the training example if it's not a general conversation
                    if (conversationType != Message.ConversationType.GENERAL) {
                        // For every type except GENERAL, the prompt and the first choice's text go
                        // to saveTrainingExample.
                        saveTrainingExample(userInput, response.body().getChoices().get(0).getMessage().getContent());
                    }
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
     * Writes the prompt and completion pair to the debug log only; nothing is stored.
     */
    private void saveTrainingExample(String prompt, String completion) {
        Log.d(TAG, "Saving training example:\nPrompt: " + prompt + "\nCompletion: " + completion);
    }

    /**
     * Alternative builder. With history enabled it sends the type prompt followed by history only
     * and does not append userInput, so the input must already be in conversationHistory. With
     * history disabled it sends just the input.
     */
    private OpenAIRequest createOpenAIRequest(String userInput, Message.ConversationType conversationType) {
        List<OpenAIRequest.Message> messages = new ArrayList<>();

        messages.add(new OpenAIRequest.Message(
                "system",
                getSystemPrompt(conversationType)
        ));

        if (enableConversationHistory) {
            for (Message msg : conversationHistory) {
                if (!msg.isTyping()) {
                    String role = msg.isBotMessage() ? "assistant" : "user";
                    messages.add(new OpenAIRequest.Message(role, msg.getText()));
                }
            }
        } else {
            messages.add(new OpenAIRequest.Message("user", userInput));
        }

        return new OpenAIRequest(
                "gpt-3.5-turbo",
                messages,
                0.7,
                200,
                null,
                null,
                null
        );
    }

    /**
     * PRODUCT_INQUIRY and ORDER_INQUIRY get short fixed texts as their system prompt. Every other
     * type, including PURCHASE_INQUIRY and ERROR, gets the general store-assistant prompt.
     */
    private String getSystemPrompt(Message.ConversationType conversationType) {
        switch (conversationType) {
            case PRODUCT_INQUIRY:
                return "نمیدانم";
            case ORDER_INQUIRY:
                return "نمیدانم.";
            default:
                return "شما دستیار هوشمند فروشگاه هستید. به زبان فارسی پاسخ دهید.";
        }
    }

    /**
     * Uses only the first choice and tags the bot message with the request's type. A null or empty
     * choices list is ignored silently.
     */
    private void handleBotResponse(OpenAIResponse response, Message.ConversationType type) {
        if (response.getChoices() != null && !response.getChoices().isEmpty()) {
            String content = response.getChoices().get(0).getMessage().getContent();
            Message botMessage = new Message(content, true, System.currentTimeMillis(), type);
            addBotMessage(botMessage);
        }
    }

    /**
     * Error bubbles go to the adapter only, not to conversationHistory, so they are never replayed
     * to the model.
     */
    private void showError(String error) {
        chatAdapter.addMessage(Message.createError(error, System.currentTimeMillis()));
        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
    }
}
