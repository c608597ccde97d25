/*
 * Registers as a system text-to-speech engine that accepts the simplified Chinese and US English
 * ISO 3 codes and remembers the last language it loaded. Language queries, loading and synthesis
 * all share onIsLanguageAvailable as the single support check, and synthesis of a supported
 * request logs its text.
 */
package cn.ms.common.service;

import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;

import cn.ms.util.CommonUtil;

import java.util.Locale;

/**
 * 接口，第三方可通过此方法合成端播放本地文件（未实现相关方法）
 */
public class TtsService extends TextToSpeechService {
    private final String tag = "TtsService接口";
    private SynthesisCallback mCallback;
    /**
     * Starts as the ISO 3 codes of simplified Chinese, so onGetLanguage has a value before any
     * onLoadLanguage call.
     */
    private String[] mCurrentLanguage = new String[]{"zho", "CHN", ""};

    @Override
    protected int onIsLanguageAvailable(String lang, String country, String variant) {
        //lang：国际语言代码，zho是中文
        //country：国家代码，CHN是中国
        //variant：变体
        CommonUtil.i(tag, lang + "-" + country + "-" + variant);
        // Language and country are checked independently. eng with CHN gives
        // LANG_COUNTRY_AVAILABLE, zho with TWN gives LANG_AVAILABLE, and fra gives
        // LANG_NOT_SUPPORTED whatever the country.
        if (Locale.SIMPLIFIED_CHINESE.getISO3Language().equals(lang) || Locale.US.getISO3Language().equals(lang)) {
            if (Locale.SIMPLIFIED_CHINESE.getISO3Country().equals(country) || Locale.US.getISO3Country().equals(country)) {
                return TextToSpeech.LANG_COUNTRY_AVAILABLE;
            }
            return TextToSpeech.LANG_AVAILABLE;
        }
        return TextToSpeech.LANG_NOT_SUPPORTED;
    }

    @Override
    protected String[] onGetLanguage() {
        return mCurrentLanguage;
    }

    @Override
    protected int onLoadLanguage(String lang, String country, String variant) {
        final int result = onIsLanguageAvailable(lang, country, variant);
        // Stored only when supported, so onGetLanguage returns the last loaded language.
        if (result != TextToSpeech.LANG_NOT_SUPPORTED) {
            mCurrentLanguage = new String[]{lang, country, variant};
        }
        return result;
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onSynthesizeText(SynthesisRequest request, SynthesisCallback callback) {
        // Unsupported requests end with callback.error() and then return, before any logging.
        if (onIsLanguageAvailable(request.getLanguage(), request.getCountry(), request.getVariant()) == TextToSpeech.LANG_NOT_SUPPORTED) {
            callback.error();
            return;
        }
        CommonUtil.i(tag, "text=" + request.getCharSequenceText().toString());
    }
}
