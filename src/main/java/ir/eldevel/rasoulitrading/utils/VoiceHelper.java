/*
 * Wraps Android's SpeechRecognizer for a chat input field. The constructor creates the recognizer
 * and an optional beep player. startListening launches a Persian free-form session, and the
 * registered RecognitionListener streams partial text into the EditText and passes the final text
 * to the result listener. Recognizer error codes become messages for the error listener, except
 * no-match and speech-timeout, which only reset the button. The isListening flag and
 * lastPartialResult are shared between the public controls and the callbacks, and destroy releases
 * both native resources.
 */
package ir.eldevel.rasoulitrading.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ir.eldevel.rasoulitrading.R;

import java.util.ArrayList;

/**
 * کلاس کمکی برای مدیریت عملکرد ضبط پیام صوتی
 * این کلاس تمام منطق SpeechRecognizer رو مدیریت می‌کنه
 */
public class VoiceHelper {
    
    /**
     * Interface برای اطلاع‌رسانی نتیجه ضبط صوت
     */
    public interface OnVoiceResultListener {
        /**
         * Receives the trimmed top recognition, or the last partial text when the final one is
         * empty or missing; the code never passes an empty string here.
         */
        void onVoiceResult(String result);
    }
    
    /**
     * Interface برای اطلاع‌رسانی خطا
     */
    public interface OnVoiceErrorListener {
        /**
         * Receives a ready-to-show message; for a recognizer code without its own case the numeric
         * code is appended to a generic text.
         */
        void onVoiceError(String error);
    }
    
    // متغیرهای اصلی
    private Context context;
    /**
     * May be null; every use is guarded, so the helper also works without a button.
     */
    private ImageButton micButton;
    private EditText messageEditText;
    /**
     * Stays null when recognition is unavailable, when creation fails, and after destroy;
     * startListening and isAvailable test for this.
     */
    private SpeechRecognizer speechRecognizer;
    /**
     * Null when loading the beep failed; playBeep then does nothing.
     */
    private MediaPlayer beepPlayer;
    // boolean flag برای tracking وضعیت ضبط
    private boolean isListening = false;
    // متغیر برای ذخیره آخرین نتیجه جزئی
    private String lastPartialResult = null;
    
    // Listeners
    private OnVoiceResultListener resultListener;
    /**
     * Either listener may be null; each call site checks before invoking.
     */
    private OnVoiceErrorListener errorListener;
    
    /**
     * Initialization may show a Toast and disable the button, so construct this on the main thread
     * with a context that can show toasts.
     */
    public VoiceHelper(Context context, ImageButton micButton, EditText messageEditText,
                       OnVoiceResultListener resultListener, OnVoiceErrorListener errorListener) {
        this.context = context;
        this.micButton = micButton;
        this.messageEditText = messageEditText;
        this.resultListener = resultListener;
        this.errorListener = errorListener;
        
        initSpeechRecognizer();
        initBeepSound();
    }
    
    /**
     * مقداردهی اولیه SpeechRecognizer
     */
    private void initSpeechRecognizer() {
        // Leaving the recognizer null here makes later startListening calls report the unavailable
        // message instead of failing.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            Toast.makeText(context, "سرویس تشخیص صدا در دسترس نیست", 
                Toast.LENGTH_LONG).show();
            if (micButton != null) {
                micButton.setEnabled(false);
            }
            return;
        }

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        // Unlike the unavailable case, the button stays enabled here, so a tap reaches
        // startListening's null check.
        if (speechRecognizer == null) {
            Toast.makeText(context, "خطا در ایجاد سرویس تشخیص صدا", 
                Toast.LENGTH_SHORT).show();
            return;
        }
        
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                // آماده برای ضبط صوت
                isListening = true;
                // isListening becomes true only here, not in startListening, so isListening()
                // reads false between the start call and the recognizer being ready.
                if (micButton != null) {
                    micButton.setImageResource(R.drawable.ic_mic);
                    micButton.setColorFilter(ContextCompat.getColor(context, R.color.white));
                }
            }
            
            @Override
            public void onBeginningOfSpeech() {
                // شروع صحبت
            }
            
            @Override
            public void onRmsChanged(float rmsdB) {
                // تغییر سطح صدا
            }
            
            @Override
            public void onBufferReceived(byte[] buffer) {
                // بافر صوتی دریافت شد
            }
            
            @Override
            public void onEndOfSpeech() {
                // پایان صحبت
                isListening = false;
                // Resets only the icon and tint; the recording background is switched back later
                // by updateMicButtonState in onResults or onError.
                if (micButton != null) {
                    micButton.setImageResource(R.drawable.ic_mic);
                    micButton.setColorFilter(ContextCompat.getColor(context, R.color.white));
                }
            }
            
            @Override
            public void onError(int error) {
                // Cleared before mapping, so isListening() is already false when the error
                // listener runs.
                isListening = false;
                handleSpeechError(error);
            }
            
            @Override
            public void onResults(Bundle results) {
                // نتایج نهایی تشخیص
                isListening = false;
                // The button returns to idle before any result or error callback fires.
                updateMicButtonState(false);
                
                if (results == null) {
                    handleError("خطا در دریافت نتایج");
                    return;
                }
                
                // With EXTRA_MAX_RESULTS set to 1, only index 0 is ever read.
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                
                if (matches != null && !matches.isEmpty()) {
                    // Trimming makes a whitespace-only result such as "  " count as empty, which
                    // sends it to the partial-text fallback.
                    String spokenText = matches.get(0).trim();
                    
                    if (!spokenText.isEmpty()) {
                        if (resultListener != null) {
                            resultListener.onVoiceResult(spokenText);
                        }
                    } else {
                        // Fallback به lastPartialResult
                        if (lastPartialResult != null && !lastPartialResult.isEmpty()) {
                            // The final result came back blank, so the latest partial hypothesis
                            // is delivered instead of reporting failure.
                            if (resultListener != null) {
                                resultListener.onVoiceResult(lastPartialResult);
                            }
                        } else {
                            // Only reached when both the final and the partial text are empty.
                            if (errorListener != null) {
                                errorListener.onVoiceError("No speech detected");
                            }
                        }
                    }
                } else {
                    // Fallback به lastPartialResult
                    if (lastPartialResult != null && !lastPartialResult.isEmpty()) {
                        // Same fallback as above, for a missing or empty result list.
                        if (resultListener != null) {
                            resultListener.onVoiceResult(lastPartialResult);
                        }
                    } else {
                        if (errorListener != null) {
                            errorListener.onVoiceError("No speech detected");
                        }
                    }
                }
            }
            
            @Override
            public void onPartialResults(Bundle partialResults) {
                // نتایج جزئی (وقتی کاربر همچنان صحبت می‌کند)
                if (partialResults != null) {
                    // Partial results arrive only because EXTRA_PARTIAL_RESULTS is set in
                    // startListening.
                    ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    if (matches != null && !matches.isEmpty()) {
                        // Overwrites rather than appends, so the field shows the latest hypothesis
                        // and onResults can fall back to it.
                        lastPartialResult = matches.get(0).trim();
                        if (messageEditText != null && lastPartialResult != null) {
                            // Replaces whatever the user had typed in the field.
                            messageEditText.setText(lastPartialResult);
                        }
                    }
                }
            }
            
            
            @Override
            public void onEvent(int eventType, Bundle params) {
                // رویدادهای اضافی
            }
        });
    }
    
    /**
     * مقداردهی اولیه beep sound
     */
    private void initBeepSound() {
        try {
            // MediaPlayer.create can also return null, which leaves beepPlayer null just as the
            // catch does.
            beepPlayer = MediaPlayer.create(context, R.raw.beep);
        } catch (Exception e) {
            // اگر فایل beep موجود نبود، خطا رو نادیده می‌گیریم
        }
    }
    
    
    /**
     * شروع ضبط صوت
     */
    public void startListening() {
        // Covers the unavailable case, a failed creation, and any call after destroy.
        if (speechRecognizer == null) {
            if (errorListener != null) {
                errorListener.onVoiceError("سرویس تشخیص صدا در دسترس نیست");
            }
            return;
        }
        
        // پاک کردن هر گونه recognition قبلی
        speechRecognizer.cancel();
        // Cleared after cancelling so a partial from an earlier session cannot become this
        // session's fallback.
        lastPartialResult = null;

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // fa-IR is the BCP 47 tag for Persian as spoken in Iran.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR");
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        // One hypothesis is enough because only the first is used.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

        // تنظیمات زمانبندی
        intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 3000); // 3 ثانیه سکوت = end-of-speech
        // These silence and length extras are hints that a recognizer may ignore. As set, 3000 ms
        // of silence ends the utterance.
        intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 3000);
        // Requests at least 2000 ms of input before the recognizer may end the session.
        intent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 2000); // حداقل 2 ثانیه صحبت
        
        try {
            // The beep and button change follow this call, so if it throws, both are skipped and
            // the catch resets the button instead.
            speechRecognizer.startListening(intent);
            // Beep صدا رو پخش کن
            playBeep();
            updateMicButtonState(true);
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onVoiceError("خطا در شروع ضبط: " + e.getMessage());
            }
            updateMicButtonState(false);
        }
    }
    
    /**
     * توقف ضبط صوت
     */
    public void stopListening() {
        // stopListening asks the recognizer to finish with the audio it has, so onResults or
        // onError still follows; cancelListening discards the session instead.
        isListening = false;
        if (speechRecognizer != null) {
            try {
                speechRecognizer.stopListening();
            } catch (Exception e) {
                // خطا در stop - نادیده می‌گیریم
            }
        }
        updateMicButtonState(false);
    }
    
    /**
     * لغو ضبط صوت
     */
    public void cancelListening() {
        // After cancel no result callback is expected, so the flag and button are reset here.
        isListening = false;
        if (speechRecognizer != null) {
            try {
                speechRecognizer.cancel();
            } catch (Exception e) {
                // خطا در cancel - نادیده می‌گیریم
            }
        }
        updateMicButtonState(false);
    }
    
    /**
     * آزاد کردن منابع
     */
    public void destroy() {
        if (speechRecognizer != null) {
            try {
                speechRecognizer.destroy();
            } catch (Exception e) {
                // خطا در destroy - نادیده می‌گیریم
            }
            // Nulling makes later startListening calls report unavailability and isAvailable
            // return false.
            speechRecognizer = null;
        }
        if (beepPlayer != null) {
            try {
                if (beepPlayer.isPlaying()) {
                    beepPlayer.stop();
                }
                // Stopping first when playing, then releasing, frees the native player; the field
                // is nulled so playBeep skips it afterwards.
                beepPlayer.release();
            } catch (Exception e) {
                // خطا در release - نادیده می‌گیریم
            }
            beepPlayer = null;
        }
    }
    
    /**
     * بررسی وضعیت ضبط
     */
    public boolean isListening() {
        return isListening;
    }
    
    /**
     * بررسی در دسترس بودن SpeechRecognizer
     */
    public boolean isAvailable() {
        // Rechecks the system service on every call, in addition to requiring that the recognizer
        // exists.
        return speechRecognizer != null && SpeechRecognizer.isRecognitionAvailable(context);
    }
    
    /**
     * پخش beep صدا
     */
    private void playBeep() {
        if (beepPlayer != null) {
            try {
                // Rewinding lets the same player replay the beep from the start on every session.
                beepPlayer.seekTo(0);
                beepPlayer.start();
            } catch (Exception e) {
                // خطا در پخش صدا - نادیده می‌گیریم
            }
        }
    }
    
    /**
     * به‌روزرسانی وضعیت دکمه میکروفن
     */
    private void updateMicButtonState(boolean isRecording) {
        if (micButton == null) return;
        
        // post queues the change on the button's UI thread, so it applies after the calling method
        // returns and works from any thread.
        micButton.post(() -> {
            if (isRecording) {
                micButton.setImageResource(R.drawable.ic_mic);
                micButton.setColorFilter(ContextCompat.getColor(context, R.color.white));
                // Only the background distinguishes recording from idle; the icon and tint are the
                // same in both branches.
                micButton.setBackgroundResource(R.drawable.btn_mic_recording);
            } else {
                micButton.setImageResource(R.drawable.ic_mic);
                micButton.setColorFilter(ContextCompat.getColor(context, R.color.white));
                micButton.setBackgroundResource(R.drawable.btn_mic_background);
            }
        });
    }
    
    /**
     * مدیریت خطای SpeechRecognizer
     */
    private void handleSpeechError(int error) {
        String errorMessage;
        // Each listed code gets a fixed message; no-match and speech-timeout return early without
        // one.
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                errorMessage = "خطا در ضبط صدا";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                errorMessage = "خطای کلاینت";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                errorMessage = "مجوز ضبط صدا داده نشده است";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                errorMessage = "خطای شبکه";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                errorMessage = "اتصال شبکه قطع شد";
                break;
            // No-match and speech-timeout reset the button and return before the error callback,
            // so the listeners hear nothing for these two codes.
            case SpeechRecognizer.ERROR_NO_MATCH:
                // بدون اطلاع‌رسانی خطا
                updateMicButtonState(false);
                return;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                errorMessage = "سرویس تشخیص مشغول است";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                errorMessage = "خطای سرور";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                // بدون اطلاع‌رسانی خطا
                updateMicButtonState(false);
                return;
            default:
                // An unlisted code such as 11 yields the generic message with 11 appended.
                errorMessage = "خطا در تشخیص صدا: کد " + error;
                break;
        }
        
        // Runs for every code that reaches here, before the listener is told.
        updateMicButtonState(false);
        
        // نمایش خطا
        if (errorListener != null) {
            errorListener.onVoiceError(errorMessage);
        }
    }
    
    /**
     * مدیریت خطای عمومی
     */
    private void handleError(String errorMessage) {
        // Used only when onResults receives a null bundle.
        updateMicButtonState(false);
        if (errorListener != null) {
            errorListener.onVoiceError(errorMessage);
        }
    }
}
