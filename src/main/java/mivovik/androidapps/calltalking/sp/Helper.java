/*
 * Maps a language code to the Android string resource id for each phrase the app uses: call and
 * SMS start messages, a test line, message content, a subject, a middle message, AM/PM, and hour
 * and minute words. The private constructor runs once through getInstance(). It builds one
 * ValueStore per phrase and fills it. The static getters then read those static tables. Each
 * getter trims the code and looks it up. If the code is unknown, null, or the tables are not built
 * yet, it returns a fixed fallback id. Callers turn the returned id into text themselves.
 */
package mivovik.androidapps.calltalking.sp;

import android.os.Build;

import mivovik.proapp.teryime.smartannoucer.R;

import java.util.HashMap;
import java.util.Map;

public class Helper {
    /**
     * Single instance. Creating it is what fills the static tables below, so it must exist before
     * any getter can return something other than its fallback.
     */
    private static Helper mSelf;
    /**
     * Language-code to resource-id tables, one per phrase. They are static so the static getters
     * can read them, but they are assigned only in the constructor, so each stays null until
     * getInstance() first runs.
     */
    private static Helper.ValueStore mCallMessage;
    /**
     * Call message variant that getCallMessage reads instead of mCallMessage when the sdk it is
     * given is Android P or later.
     */
    private static Helper.ValueStore mCallMessagePie;
    private static Helper.ValueStore mSmsMessage;
    private static Helper.ValueStore mTestMessage;
    private static Helper.ValueStore mSmsContent;
    private static Helper.ValueStore mSubjectMsg;
    private static Helper.ValueStore mNotiMid;
    /**
     * AM/PM tables hold only en, ja, ko and zh, so any other language, for example "de", gets the
     * English fallback.
     */
    private static Helper.ValueStore mAMTime;
    private static Helper.ValueStore mPMTime;

    /**
     * Singular and plural unit words live in separate tables; the caller chooses between them by
     * calling getMin/getMins or getHour/getHours.
     */
    private static Helper.ValueStore mMinute;
    private static Helper.ValueStore mMinutes;
    private static Helper.ValueStore mHour;
    private static Helper.ValueStore mHours;

    /**
     * Creates the instance on the first call; later calls return the same object, and the tables
     * are not filled again.
     */
    public static Helper getInstance() {
        if(mSelf == null) {
            mSelf = new Helper();
        }

        return mSelf;
    }

    /**
     * Each table is created before its fill method runs, because every fill method writes straight
     * into its static field. Swapping a pair of these lines would throw NullPointerException
     * during the first construction.
     */
    private Helper() {
        mCallMessage = new Helper.ValueStore();
        this.fillCallMessage();

        mCallMessagePie = new Helper.ValueStore();
        fillCallMessage_pie();

        mSmsMessage = new Helper.ValueStore();
        this.fillSmsMessage();

        mTestMessage = new Helper.ValueStore();
        this.fillTestMessage();

        mSmsContent = new Helper.ValueStore();
        this.fillSmsContent();

        mSubjectMsg = new ValueStore();
        fillSubject();

        mNotiMid = new ValueStore();
        fillNotiMid();

        mAMTime = new ValueStore();
        fillAM();

        mPMTime = new ValueStore();
        fillPM();

        mHours = new Helper.ValueStore();
        fillHours();

        mMinutes = new Helper.ValueStore();
        fillMinutes();

        mHour = new Helper.ValueStore();
        fillHour();

        mMinute = new Helper.ValueStore();
        fillMinute();

    }

    /**
     * If any new language is added, please add the corresponding message here.
     */

    private void fillAM() {
        // Keys are bare lowercase two-letter codes. Lookups are exact and case-sensitive, so "EN"
        // or "en_US" miss and fall back.
        mAMTime.putAsInt("en", R.string.am_hrs);
        mAMTime.putAsInt("ja", R.string.am_hrs_jaJP);
        mAMTime.putAsInt("ko", R.string.am_hrs_koKR);
        mAMTime.putAsInt("zh", R.string.am_hrs_zhZH);
    }

    private void fillPM() {
        mPMTime.putAsInt("en", R.string.pm_hrs);
        mPMTime.putAsInt("ja", R.string.pm_hrs_jaJP);
        mPMTime.putAsInt("ko", R.string.pm_hrs_koKR);
        mPMTime.putAsInt("zh", R.string.pm_hrs_zhZH);
    }

    /**
     * Thirteen languages: en, hi, de, es, fr, it, ja, ko, ru, vi, zh, ro and hu. Every table
     * except AM/PM uses this same set. A language added to only one table falls back to English
     * for every other phrase.
     */
    private void fillHour() {
        mHour.putAsInt("en", R.string.m_hour);
        mHour.putAsInt("hi", R.string.m_hour_hiIN);
        mHour.putAsInt("de", R.string.m_hour_deGM);
        mHour.putAsInt("es", R.string.m_hour_esSP);
        mHour.putAsInt("fr", R.string.m_hour_frFR);
        mHour.putAsInt("it", R.string.m_hour_itIT);
        mHour.putAsInt("ja", R.string.m_hour_jaJP);
        mHour.putAsInt("ko", R.string.m_hour_koKR);
        mHour.putAsInt("ru", R.string.m_hour_ruRU);
        mHour.putAsInt("vi", R.string.m_hour_viVI);
        mHour.putAsInt("zh", R.string.m_hour_zhZH);
        mHour.putAsInt("ro", R.string.m_hour_roRO);

        mHour.putAsInt("hu", R.string.m_hour_huHU);

    }

    private void fillMinute() {
        mMinute.putAsInt("en", R.string.m_min);
        mMinute.putAsInt("hi", R.string.m_min_hiIN);
        mMinute.putAsInt("de", R.string.m_min_deGM);
        mMinute.putAsInt("es", R.string.m_min_esSP);
        mMinute.putAsInt("fr", R.string.m_min_frFR);
        mMinute.putAsInt("it", R.string.m_min_itIT);
        mMinute.putAsInt("ja", R.string.m_min_jaJP);
        mMinute.putAsInt("ko", R.string.m_min_koKR);
        mMinute.putAsInt("ru", R.string.m_min_ruRU);
        mMinute.putAsInt("vi", R.string.m_min_viVI);
        mMinute.putAsInt("zh", R.string.m_min_zhZH);
        mMinute.putAsInt("ro", R.string.m_min_roRO);
        mMinute.putAsInt("hu", R.string.m_min_huHU);

    }

    private void fillMinutes() {
        mMinutes.putAsInt("en", R.string.m_mins);
        mMinutes.putAsInt("hi", R.string.m_mins_hiIN);
        mMinutes.putAsInt("de", R.string.m_mins_deGM);
        mMinutes.putAsInt("es", R.string.m_mins_esSP);
        mMinutes.putAsInt("fr", R.string.m_mins_frFR);
        mMinutes.putAsInt("it", R.string.m_mins_itIT);
        mMinutes.putAsInt("ja", R.string.m_mins_jaJP);
        mMinutes.putAsInt("ko", R.string.m_mins_koKR);
        mMinutes.putAsInt("ru", R.string.m_mins_ruRU);
        mMinutes.putAsInt("vi", R.string.m_mins_viVI);
        mMinutes.putAsInt("zh", R.string.m_mins_zhZH);
        mMinutes.putAsInt("ro", R.string.m_mins_roRO);
        mMinutes.putAsInt("hu", R.string.m_mins_huHU);

    }

    private void fillHours() {
        mHours.putAsInt("en", R.string.m_hours);
        mHours.putAsInt("hi", R.string.m_hours_hiIN);
        mHours.putAsInt("de", R.string.m_hours_deGM);
        mHours.putAsInt("es", R.string.m_hours_esSP);
        mHours.putAsInt("fr", R.string.m_hours_frFR);
        mHours.putAsInt("it", R.string.m_hours_itIT);
        mHours.putAsInt("ja", R.string.m_hours_jaJP);
        mHours.putAsInt("ko", R.string.m_hours_koKR);
        mHours.putAsInt("ru", R.string.m_hours_ruRU);
        mHours.putAsInt("vi", R.string.m_hours_viVI);
        mHours.putAsInt("zh", R.string.m_hours_zhZH);
        mHours.putAsInt("ro", R.string.m_hours_roRO);

        mHours.putAsInt("hu", R.string.m_hours_huHU);

    }

    private void fillNotiMid() {
        mNotiMid.putAsInt("en", R.string.app_middle_msg_en);
        mNotiMid.putAsInt("hi", R.string.app_middle_msg_hiIN);
        mNotiMid.putAsInt("de", R.string.app_middle_msg_deGM);
        mNotiMid.putAsInt("es", R.string.app_middle_msg_esSP);
        mNotiMid.putAsInt("fr", R.string.app_middle_msg_frFR);
        mNotiMid.putAsInt("it", R.string.app_middle_msg_itIT);
        mNotiMid.putAsInt("ja", R.string.app_middle_msg_jaJP);
        mNotiMid.putAsInt("ko", R.string.app_middle_msg_koKR);
        mNotiMid.putAsInt("ru", R.string.app_middle_msg_ruRU);
        mNotiMid.putAsInt("vi", R.string.app_middle_msg_viVI);
        mNotiMid.putAsInt("zh", R.string.app_middle_msg_zhZH);
        mNotiMid.putAsInt("ro", R.string.app_middle_msg_roRO);

        mNotiMid.putAsInt("hu", R.string.app_middle_msg_huHU);

    }

    private void fillSubject()
    {
        mSubjectMsg.putAsInt("en", R.string.subject_en);
        mSubjectMsg.putAsInt("hi", R.string.subject_hiIN);
        mSubjectMsg.putAsInt("de", R.string.subject_deGM);
        mSubjectMsg.putAsInt("es", R.string.subject_esSP);
        mSubjectMsg.putAsInt("fr", R.string.subject_frFR);
        mSubjectMsg.putAsInt("it", R.string.subject_itIT);
        mSubjectMsg.putAsInt("ja", R.string.subject_jaJP);
        mSubjectMsg.putAsInt("ko", R.string.subject_koKR);
        mSubjectMsg.putAsInt("ru", R.string.subject_ruRU);
        mSubjectMsg.putAsInt("vi", R.string.subject_viVI);
        mSubjectMsg.putAsInt("zh", R.string.subject_zhZH);
        mSubjectMsg.putAsInt("ro", R.string.subject_roRO);

        mSubjectMsg.putAsInt("hu", R.string.subject_huHU);
    }

    private void fillSmsContent() {
        mSmsContent.putAsInt("en", R.string.msg_is_en);
        mSmsContent.putAsInt("hi", R.string.msg_is_hiIN);
        mSmsContent.putAsInt("de", R.string.msg_is_deGM);
        mSmsContent.putAsInt("es", R.string.msg_is_esSP);
        mSmsContent.putAsInt("fr", R.string.msg_is_frFR);
        mSmsContent.putAsInt("it", R.string.msg_is_itIT);
        mSmsContent.putAsInt("ja", R.string.msg_is_jaJP);
        mSmsContent.putAsInt("ko", R.string.msg_is_koKR);
        mSmsContent.putAsInt("ru", R.string.msg_is_ruRU);
        mSmsContent.putAsInt("vi", R.string.msg_is_viVI);
        mSmsContent.putAsInt("zh", R.string.msg_is_zhZH);
        mSmsContent.putAsInt("ro", R.string.msg_is_roRO);

        mSmsContent.putAsInt("hu", R.string.msg_is_huHU);
    }

    /**
     * Ids for Android versions before P. getCallMessage picks this table or mCallMessagePie based
     * on its sdk argument.
     */
    private void fillCallMessage()
    {
        mCallMessage.putAsInt("en", R.string.call_start_msg_en);
        mCallMessage.putAsInt("hi", R.string.call_start_msg_hiIN);
        mCallMessage.putAsInt("de", R.string.call_start_msg_deGM);
        mCallMessage.putAsInt("es", R.string.call_start_msg_esSP);
        mCallMessage.putAsInt("fr", R.string.call_start_msg_frFR);
        mCallMessage.putAsInt("it", R.string.call_start_msg_itIT);
        mCallMessage.putAsInt("ja", R.string.call_start_msg_jaJP);
        mCallMessage.putAsInt("ko", R.string.call_start_msg_koKR);
        mCallMessage.putAsInt("ru", R.string.call_start_msg_ruRU);
        mCallMessage.putAsInt("vi", R.string.call_start_msg_viVI);
        mCallMessage.putAsInt("zh", R.string.call_start_msg_zhZH);
        mCallMessage.putAsInt("ro", R.string.call_start_msg_roRO);

        mCallMessage.putAsInt("hu", R.string.call_start_msg_huHU);

    }

    /**
     * Same thirteen keys as mCallMessage. A language added to one table and not the other gets the
     * English fallback on one side of the P split.
     */
    private void fillCallMessage_pie()
    {
        mCallMessagePie.putAsInt("en", R.string.call_start_msg_en_pie);
        mCallMessagePie.putAsInt("hi", R.string.call_start_msg_hiIN_pie);
        mCallMessagePie.putAsInt("de", R.string.call_start_msg_deGM_pie);
        mCallMessagePie.putAsInt("es", R.string.call_start_msg_esSP_pie);
        mCallMessagePie.putAsInt("fr", R.string.call_start_msg_frFR_pie);
        mCallMessagePie.putAsInt("it", R.string.call_start_msg_itIT_pie);
        mCallMessagePie.putAsInt("ja", R.string.call_start_msg_jaJP_pie);
        mCallMessagePie.putAsInt("ko", R.string.call_start_msg_koKR_pie);
        mCallMessagePie.putAsInt("ru", R.string.call_start_msg_ruRU_pie);
        mCallMessagePie.putAsInt("vi", R.string.call_start_msg_viVI_pie);
        mCallMessagePie.putAsInt("zh", R.string.call_start_msg_zhZH_pie);
        mCallMessagePie.putAsInt("ro", R.string.call_start_msg_roRO_pie);

        mCallMessagePie.putAsInt("hu", R.string.call_start_msg_huHU_pie);

    }

    private void fillSmsMessage()
    {
        mSmsMessage.putAsInt("en", R.string.sms_start_msg_en);
        mSmsMessage.putAsInt("hi", R.string.sms_start_msg_hiIN);
        mSmsMessage.putAsInt("de", R.string.sms_start_msg_deGM);
        mSmsMessage.putAsInt("es", R.string.sms_start_msg_esSP);
        mSmsMessage.putAsInt("fr", R.string.sms_start_msg_frFR);
        mSmsMessage.putAsInt("it", R.string.sms_start_msg_itIT);
        mSmsMessage.putAsInt("ja", R.string.sms_start_msg_jaJP);
        mSmsMessage.putAsInt("ko", R.string.sms_start_msg_koKR);
        mSmsMessage.putAsInt("ru", R.string.sms_start_msg_ruRU);
        mSmsMessage.putAsInt("vi", R.string.sms_start_msg_viVI);
        mSmsMessage.putAsInt("zh", R.string.sms_start_msg_zhZH);
        mSmsMessage.putAsInt("ro", R.string.sms_start_msg_roRO);

        mSmsMessage.putAsInt("hu", R.string.sms_start_msg_huHU);

    }

    /**
     * Insertion order and resource suffixes (jp, ch) differ from the other tables. HashMap lookups
     * ignore order, so only the key strings matter.
     */
    private void fillTestMessage()
    {
        mTestMessage.putAsInt("en", R.string.test_line_en );
        mTestMessage.putAsInt("hi", R.string.test_line_hi );
        mTestMessage.putAsInt("de", R.string.test_line_de );
        mTestMessage.putAsInt("es", R.string.test_line_es );
        mTestMessage.putAsInt("fr", R.string.test_line_fr );
        mTestMessage.putAsInt("it", R.string.test_line_it );
        mTestMessage.putAsInt("ja", R.string.test_line_jp );
        mTestMessage.putAsInt("ko", R.string.test_line_ko );
        mTestMessage.putAsInt("ru", R.string.test_line_ru );
        mTestMessage.putAsInt("zh", R.string.test_line_ch );
        mTestMessage.putAsInt("vi", R.string.test_line_vi );

        mTestMessage.putAsInt("hu", R.string.test_line_hu );

        mTestMessage.putAsInt("ro", R.string.test_line_ro);
    }

    /**
     * The sdk comes in as an argument rather than being read from Build, so the caller chooses the
     * table. Example: getCallMessage(" ko", 28) trims to "ko", and 28 is P, so the result is
     * call_start_msg_koKR_pie.
     */
    public static int getCallMessage(String lang, int sdk)
    {
        int pos = R.string.call_start_msg;
        int ret;
        try {
            // A null lang, or tables that were never built, throws NullPointerException here. The
            // catch below turns both cases into the fallback.
            ret = (sdk >= Build.VERSION_CODES.P) ? mCallMessagePie.getAsInt(lang.trim()) :
                    mCallMessage.getAsInt(lang.trim());
        } catch (Exception e)
        {
            // The fallback follows the same sdk split: call_start_msg_en_pie for P and later,
            // call_start_msg otherwise.
            pos = (sdk >= Build.VERSION_CODES.P) ? R.string.call_start_msg_en_pie :
                    R.string.call_start_msg;
            return pos;
        }
        // -1 is ValueStore's marker for a missing or non-integer entry. Example:
        // getCallMessage("de-DE", 26) misses and returns call_start_msg.
        if(ret == -1)
        {
            pos = (sdk >= Build.VERSION_CODES.P) ? R.string.call_start_msg_en_pie :
                    R.string.call_start_msg;
            return pos;
        }

        return ret;
    }

    /**
     * This getter and every one below follow the same steps: trim, look up, and return a default
     * on an exception or -1. Each default is the same id stored under "en", so an unknown language
     * reads as English.
     */
    public static int getHours(String lang)
    {
        int pos = R.string.m_hours;
        int ret;
        try {
            ret = mHours.getAsInt(lang.trim());
        } catch (Exception e)
        {
            pos = R.string.m_hours;
            return pos;
        }
        if(ret == -1)
        {
            pos = R.string.m_hours;
            return pos;
        }

        return ret;
    }

    public static int getHour(String lang)
    {
        int pos = R.string.m_hour;
        int ret;
        try {
            ret = mHour.getAsInt(lang.trim());
        } catch (Exception e)
        {
            pos = R.string.m_hour;
            return pos;
        }
        if(ret == -1)
        {
            pos = R.string.m_hour;
            return pos;
        }

        return ret;
    }

    public static int getMins(String lang)
    {
        int pos = R.string.m_mins;
        int ret;
        try {
            ret = mMinutes.getAsInt(lang.trim());
        } catch (Exception e)
        {
            pos = R.string.m_mins;
            return pos;
        }
        if(ret == -1)
        {
            pos = R.string.m_mins;
            return pos;
        }

        return ret;
    }

    public static int getMin(String lang)
    {
        int pos = R.string.m_min;
        int ret;
        try {
            ret = mMinute.getAsInt(lang.trim());
        } catch (Exception e)
        {
            pos = R.string.m_min;
            return pos;
        }
        if(ret == -1)
        {
            pos = R.string.m_min;
            return pos;
        }

        return ret;
    }

    /**
     * Example: getAM("de") finds no "de" in mAMTime, gets -1, and returns am_hrs.
     */
    public static int getAM(String lang)
    {
        int pos = R.string.am_hrs;
        int ret;
        try {
            ret = mAMTime.getAsInt(lang.trim());
        } catch (Exception e)
        {
            pos = R.string.am_hrs;
            return pos;
        }
        if(ret == -1)
        {
            pos = R.string.am_hrs;
            return pos;
        }

        return ret;
    }

    public static int getPM(String lang)
    {
        int pos = R.string.pm_hrs;
        int ret;
        try {
            ret = mPMTime.getAsInt(lang.trim());
        } catch (Exception e)
        {
            pos = R.string.pm_hrs;
            return pos;
        }
        if(ret == -1)
        {
            pos = R.string.pm_hrs;
            return pos;
        }

        return ret;
    }

    /**
     * Example: getTestMessage("zh") returns test_line_ch, while getTestMessage("zh-TW") misses and
     * returns test_line_en.
     */
    public static  int getTestMessage(String lang)
    {
        int pos = R.string.test_line_en;
        int ret;
        try {
            ret = mTestMessage.getAsInt(lang.trim());
        } catch (Exception e)
        {
            return pos;
        }
        if(ret == -1)
            return  pos;

        return ret;
    }

    public static  int getContentMessage(String lang)
    {
        int pos = R.string.msg_is_en;
        int ret;
        try {
            ret = mSmsContent.getAsInt(lang.trim());
        } catch (Exception e)
        {
            return pos;
        }
        if(ret == -1)
            return  pos;

        return ret;
    }

    public static int getSmsMessage(String lang)
    {
        int pos = R.string.sms_start_msg_en;
        int ret;
        try {
            ret = mSmsMessage.getAsInt(lang.trim());
        } catch (Exception e)
        {
            return pos;
        }
        if(ret == -1)
            return  pos;

        return ret;
    }

    /**
     * A null language is caught the same way as an unknown one and yields subject_en.
     */
    public static int getSubjectMsg(String language)
    {
        int pos = R.string.subject_en;
        int ret;
        try {
            ret = mSubjectMsg.getAsInt(language.trim());
        } catch (Exception e)
        {
            return pos;
        }
        if(ret == -1)
            return  pos;

        return ret;
    }

    /**
     * Reads mNotiMid. An unbuilt table, a null language or a miss all give app_middle_msg_en.
     */
    public static int getMidMsg(String language)
    {
        int pos = R.string.app_middle_msg_en;
        int ret;
        try {
            ret = mNotiMid.getAsInt(language.trim());
        } catch (Exception e)
        {
            return pos;
        }
        if(ret == -1)
            return  pos;

        return ret;
    }


    /**
     * String-keyed map whose values are either Integer or String. The typed getters check the
     * stored type and return -1 or null on a miss or a wrong type, so they never throw
     * ClassCastException. It is a non-static inner class, so each instance is bound to a Helper
     * instance.
     */
    public class ValueStore {
        /**
         * A key holds one value of either type; a later put of the other type replaces it.
         */
        private final Map<String, Object> inner = new HashMap<String, Object>();

        public ValueStore() {
        }

        /**
         * False both for an absent key and for a key holding a String.
         */
        public boolean containsIntValue(String key) { return this.inner.get(key) instanceof Integer; }

        public boolean containsStringValue(String key) {
            return this.inner.get(key) instanceof String;
        }

        /**
         * Example: after putAsInt("ja", id), getAsInt("ja") returns id. getAsInt("JA"), or a key
         * set through putAsString, returns -1.
         */
        public int getAsInt(String key) {
            Object value = this.inner.get(key);
            return value instanceof Integer?((Integer)value).intValue():-1;

        }


        /**
         * Returns null, not an empty string, when the key is absent or holds an Integer.
         */
        public String getAsString(String key) {
            Object value = this.inner.get(key);
            return value instanceof String?(String)value:null;
        }

        /**
         * Overwrites any earlier value for the key, so after a duplicate put the last id wins.
         */
        public void putAsInt(String key, int value) {
            this.inner.put(key, Integer.valueOf(value));
        }

        /**
         * A null value is stored as null; containsStringValue and getAsString then treat the key
         * as missing.
         */
        public void putAsString(String key, String value) {
            this.inner.put(key, value);
        }

    }
}
