/*
 * Static helpers built around one private SharedPreferences file, plus unrelated UI and system
 * utilities. The file holds per-prize updated flags and list counters, stored prize amounts, music
 * and speech switches, a join-message flag and a device id. Every accessor reloads the file into
 * the static prefs field, so none depends on an earlier call. Reads fall back to false, 0 or an
 * empty string for keys never written, and writes use apply. The utilities restyle view trees,
 * convert dp sizes, show toasts, speak numbers and control music through ApplicationModel, and
 * launch activities.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvedex.housie.NumberBoardActivity;
import com.galvedex.housie.PricingActivity;
import com.galvedex.housie.R;

import static android.content.Context.MODE_PRIVATE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static unnamed.ApplicationModel.getInstance;

@SuppressWarnings("unused")
public class HousiePreferences {

    /**
     * Every accessor opens this one file in private mode, so all values share a single store.
     */
    private static final String PREF_NAME = "housie_preference";

    /**
     * These strings are the names the values are saved under; changing one makes the getter fall
     * back to its default for data already stored.
     */
    private static final String PREF_IS_UPDATED = "isUpdated";
    private static final String PREF_IS_UPDATED_FOUR_CORNER = "isUpdatedFourCorner";
    private static final String PREF_IS_UPDATED_FIRST_ROW = "isUpdatedFirstRow";
    private static final String PREF_IS_UPDATED_SECOND_ROW = "isUpdatedSecondRow";
    private static final String PREF_IS_UPDATED_THIRD_ROW = "isUpdatedThirdRow";
    private static final String PREF_IS_UPDATED_FULL_HOUSIE = "isUpdatedFullHousie";
    /**
     * The list-updated keys hold ints despite the is prefix. Reading one with getBoolean would
     * throw ClassCastException, because SharedPreferences does not convert between types.
     */
    private static final String PREF_IS_LIST_UPDATED = "isListUpdated";
    private static final String PREF_IS_LIST_UPDATED_FOUR_CORNER = "isListUpdatedFourCorner";
    private static final String PREF_IS_LIST_UPDATED_FIRST_ROW = "isListUpdatedFirstRow";
    private static final String PREF_IS_LIST_UPDATED_SECOND_ROW = "isListUpdatedSecondRow";
    private static final String PREF_IS_LIST_UPDATED_THIRD_ROW = "isListUpdatedThirdRow";
    private static final String PREF_IS_LIST_UPDATED_FULL_HOUSIE = "isListUpdatedFullHousie";
    private static final String PREF_EARLY_FIVE = "early_five";
    private static final String PREF_FOUR_CORNER = "four_corner";
    private static final String PREF_FIRST_ROW = "first_row";
    private static final String PREF_SECOND_ROW = "second_row";
    private static final String PREF_THIRD_ROW = "third_row";
    private static final String PREF_FULL_HOUSIE = "full_housie";
    /**
     * The amount keys are written together by saveGameAmounts and zeroed together by resetAll.
     */
    private static final String REMAINING_AMOUNT = "remaining_amount";
    private static final String COST_PER_TICKET = "cost_per_ticket";
    private static final String TOTAL_AMOUNT = "total_amount";
    private static final String PREF_IS_MUSIC_OFF = "isMusicOff";
    private static final String PREF_IS_MUSIC_OFF_RANDOM_NO = "isMusicOffRandomNo";
    private static final String PREF_IS_FIRST_TIME = "isFirstTime";
    private static final String PREF_DEVICE_ID_KEY = "deviceId";

    /**
     * startActivitySafely stores the caller's whole Bundle as one extra under this key, so a
     * receiving activity must read it back with the same key.
     */
    private static final String EXTRA_BUNDLE = "EXTRAS";

    // Launch type for startActivitySafely: a positive value starts the activity without expecting a result
    public static final int NORMAL_ACTIVITY = 1;

    /**
     * Reassigned at the start of every accessor and never read across calls, so it holds only the
     * last file handle fetched.
     */
    private static SharedPreferences prefs;

    /**
     * Reads false until setUpdated stores a value.
     */
    public static boolean isUpdated(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getBoolean(PREF_IS_UPDATED, false);
    }

    public static boolean isUpdatedFourCorner(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getBoolean(PREF_IS_UPDATED_FOUR_CORNER, false);
    }

    public static boolean isUpdatedFirstRow(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getBoolean(PREF_IS_UPDATED_FIRST_ROW, false);
    }

    public static boolean isUpdatedSecondRow(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getBoolean(PREF_IS_UPDATED_SECOND_ROW, false);
    }

    public static boolean isUpdatedThirdRow(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getBoolean(PREF_IS_UPDATED_THIRD_ROW, false);
    }

    /**
     * Returns 0 when setListUpdated has never run for this install.
     */
    public static int getListUpdated(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getInt(PREF_IS_LIST_UPDATED, 0);
    }

    public static int getListUpdatedFourCorner(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getInt(PREF_IS_LIST_UPDATED_FOUR_CORNER, 0);
    }

    public static int getListUpdatedFirstRow(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getInt(PREF_IS_LIST_UPDATED_FIRST_ROW, 0);
    }

    public static int getListUpdatedSecondRow(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getInt(PREF_IS_LIST_UPDATED_SECOND_ROW, 0);
    }

    public static int getListUpdatedThirdRow(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getInt(PREF_IS_LIST_UPDATED_THIRD_ROW, 0);
    }

    /**
     * apply changes the in-memory values at once and writes to disk in the background, so a get
     * right after this sees the new counter.
     */
    public static void setListUpdated(Context context, int flag) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(PREF_IS_LIST_UPDATED, flag);
        editor.apply();
    }

    public static void setListUpdatedFourCorner(Context context, int flag) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(PREF_IS_LIST_UPDATED_FOUR_CORNER, flag);
        editor.apply();
    }

    public static void setListUpdatedFirstRow(Context context, int flag) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(PREF_IS_LIST_UPDATED_FIRST_ROW, flag);
        editor.apply();
    }

    public static void setListUpdatedSecondRow(Context context, int flag) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(PREF_IS_LIST_UPDATED_SECOND_ROW, flag);
        editor.apply();
    }

    public static void setListUpdatedThirdRow(Context context, int flag) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(PREF_IS_LIST_UPDATED_THIRD_ROW, flag);
        editor.apply();
    }

    /**
     * Same apply behaviour as the int setters; the boolean getters read the matching key back.
     */
    public static void setUpdated(Context context, boolean isUpdated) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(PREF_IS_UPDATED, isUpdated);
        editor.apply();
    }

    public static void setUpdatedFourCorner(Context context, boolean isUpdated) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(PREF_IS_UPDATED_FOUR_CORNER, isUpdated);
        editor.apply();
    }

    public static void setUpdatedFirstRow(Context context, boolean isUpdated) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(PREF_IS_UPDATED_FIRST_ROW, isUpdated);
        editor.apply();
    }

    public static void setUpdatedSecondRow(Context context, boolean isUpdated) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(PREF_IS_UPDATED_SECOND_ROW, isUpdated);
        editor.apply();
    }

    public static void setUpdatedThirdRow(Context context, boolean isUpdated) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(PREF_IS_UPDATED_THIRD_ROW, isUpdated);
        editor.apply();
    }

    /**
     * The full-housie counter and flag below use their own keys, separate from the row and corner
     * ones above.
     */
    public static void setListUpdatedFullHousie(Context context, int flag) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(PREF_IS_LIST_UPDATED_FULL_HOUSIE, flag);
        editor.apply();
    }

    public static void setUpdatedFullHousie(Context context, boolean isUpdated) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(PREF_IS_UPDATED_FULL_HOUSIE, isUpdated);
        editor.apply();
    }

    /**
     * Prize amounts return what saveGameAmounts or resetAll last stored, or 0 on a fresh install.
     */
    public static int getEarlyFive(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getInt(PREF_EARLY_FIVE, 0);
    }

    public static int getFourCorner(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getInt(PREF_FOUR_CORNER, 0);
    }

    public static int getFirstRow(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getInt(PREF_FIRST_ROW, 0);
    }

    public static int getSecondRow(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getInt(PREF_SECOND_ROW, 0);
    }

    public static int getThirdRow(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getInt(PREF_THIRD_ROW, 0);
    }

    public static int getFullHousie(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getInt(PREF_FULL_HOUSIE, 0);
    }

    /**
     * Like the prize amounts, this is written only through saveGameAmounts or resetAll.
     */
    public static int getRemainingAmount(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getInt(REMAINING_AMOUNT, 0);
    }

    public static int getCostPerTicket(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getInt(COST_PER_TICKET, 0);
    }

    public static void setMusicOff(Context context, boolean musicOff) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(PREF_IS_MUSIC_OFF, musicOff);
        editor.apply();
    }

    /**
     * Reads false on a fresh install, so music counts as not off until setMusicOff(true) runs.
     */
    public static boolean isMusicOff(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getBoolean(PREF_IS_MUSIC_OFF, false);
    }

    /**
     * Whether called numbers are spoken; the setting keeps its stored key "isMusicOffRandomNo".
     */
    public static void setNumberSpeechOn(Context context, boolean speechOn) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(PREF_IS_MUSIC_OFF_RANDOM_NO, speechOn);
        editor.apply();
    }

    public static boolean isNumberSpeechOn(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Defaults to false, so number speech stays off until setNumberSpeechOn(true) is called.
        return prefs.getBoolean(PREF_IS_MUSIC_OFF_RANDOM_NO, false);
    }

    public static void setJoinMessageSeen(Context context, boolean seen) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(PREF_IS_FIRST_TIME, seen);
        editor.apply();
    }

    /**
     * Reads false on a fresh install, until the join message's OK stores true under the key
     * "isFirstTime".
     */
    public static boolean isJoinMessageSeen(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return prefs.getBoolean(PREF_IS_FIRST_TIME, false);
    }

    public static void setDeviceId(Context context, String deviceId) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(PREF_DEVICE_ID_KEY, deviceId);
        editor.apply();
    }

    public static String getDeviceId(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Returns an empty string rather than null when no id has been stored.
        return prefs.getString(PREF_DEVICE_ID_KEY, "");
    }

    /**
     * Arguments map to keys purely by position. Swapping two of these ints compiles fine but files
     * the amounts under the wrong prizes.
     */
    public static void saveGameAmounts(Context context, int costPerTicket, int totalAmount, int earlyFive,
                                int fourCorner, int firstRow, int secondRow, int thirdRow, int fullHousie, int remainingAmount) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        // All nine amounts go through one editor and one apply, so readers see them change
        // together.
        Editor editor = prefs.edit();
        editor.putInt(COST_PER_TICKET, costPerTicket);
        editor.putInt(TOTAL_AMOUNT, totalAmount);
        editor.putInt(PREF_EARLY_FIVE, earlyFive);
        editor.putInt(PREF_FOUR_CORNER, fourCorner);
        editor.putInt(PREF_FIRST_ROW, firstRow);
        editor.putInt(PREF_SECOND_ROW, secondRow);
        editor.putInt(PREF_THIRD_ROW, thirdRow);
        editor.putInt(PREF_FULL_HOUSIE, fullHousie);
        editor.putInt(REMAINING_AMOUNT, remainingAmount);

        editor.apply();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Reads Settings.Secure.ANDROID_ID through the application context; the annotation
        // silences the lint warning about hardware identifiers.
        return Secure.getString(context.getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns false when the service is unavailable or no network is active.
        // getActiveNetworkInfo is called twice, and both calls must see a connected network.
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Zeroes only the nine amount keys; the updated flags, list counters, sound switches, join
     * flag and device id keep their values.
     */
    static void resetAll(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(COST_PER_TICKET, 0);
        editor.putInt(TOTAL_AMOUNT, 0);
        editor.putInt(PREF_EARLY_FIVE, 0);
        editor.putInt(PREF_FOUR_CORNER, 0);
        editor.putInt(PREF_FIRST_ROW, 0);
        editor.putInt(PREF_SECOND_ROW, 0);
        editor.putInt(PREF_THIRD_ROW, 0);
        editor.putInt(PREF_FULL_HOUSIE, 0);
        editor.putInt(REMAINING_AMOUNT, 0);
        editor.apply();
    }

    /**
     * Walks the view tree depth-first. A ViewGroup only recurses into its children, and a leaf
     * text view receives the asset font while keeping its previous bold and italic style.
     */
    public static void applyFont(Context context, View root, String fontName) {
        try {
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    // Each child is handled in its own call with its own try, so a failure on one
                    // child does not stop its siblings.
                    applyFont(context, ((ViewGroup) root).getChildAt(i), fontName);
                }
            } else if (root instanceof TextView) {
                // The style starts as NORMAL and becomes BOLD, ITALIC or BOLD_ITALIC from the
                // current typeface; a view with no typeface stays NORMAL.
                boolean isBold = false;
                boolean isItalic = false;
                int typeFace = Typeface.NORMAL;

                // The old typeface is read before the new one is set, because setting it first
                // would lose the bold and italic information.
                if (((TextView) root).getTypeface() != null) {
                    isBold = ((TextView) root).getTypeface().isBold();
                    isItalic = ((TextView) root).getTypeface().isItalic();
                }

                ((TextView) root).setTypeface(Typeface.createFromAsset(context.getAssets(), fontName),
                        isBold && isItalic ? Typeface.BOLD_ITALIC : isBold ? Typeface.BOLD : isItalic ? Typeface.ITALIC : typeFace);
            } else if (root instanceof Button) {
                boolean isBold = false;
                boolean isItalic = false;
                int typeFace = Typeface.NORMAL;

                if (((Button) root).getTypeface() != null) {
                    isBold = ((Button) root).getTypeface().isBold();
                    isItalic = ((Button) root).getTypeface().isItalic();
                }

                ((Button) root).setTypeface(Typeface.createFromAsset(context.getAssets(), fontName),
                        isBold && isItalic ? Typeface.BOLD_ITALIC : isBold ? Typeface.BOLD : isItalic ? Typeface.ITALIC : typeFace);
            } else if (root instanceof EditText) {
                boolean isBold = false;
                boolean isItalic = false;
                int typeFace = Typeface.NORMAL;

                if (((EditText) root).getTypeface() != null) {
                    isBold = ((EditText) root).getTypeface().isBold();
                    isItalic = ((EditText) root).getTypeface().isItalic();
                }

                ((EditText) root).setTypeface(Typeface.createFromAsset(context.getAssets(), fontName),
                        isBold && isItalic ? Typeface.BOLD_ITALIC : isBold ? Typeface.BOLD : isItalic ? Typeface.ITALIC : typeFace);
            }
        } catch (Exception e) {
            // A missing font asset makes createFromAsset throw a RuntimeException, which lands
            // here and is only printed.
            e.printStackTrace();
        }
    }

    static void hideKeyboard(View view) {
        try {
            // Uses the view's own context and window token, so the view must be attached to a
            // window for the hide request to reach its keyboard.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                //noinspection ConstantConditions
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEnabledRecursive(View view, boolean enabled) {
        // The view itself is set before its children, and every descendant gets the same value,
        // overwriting any individual enabled state.
        view.setEnabled(enabled);

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;

            for (int i = 0; i < vg.getChildCount(); i++) {
                setEnabledRecursive(vg.getChildAt(i), enabled);
            }
        }
    }

    static void showToast(Activity activity, String msg) {
        try {
            Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            // Recolours the text by assuming the default toast view is a LinearLayout whose first
            // child is the TextView. If getView returns another layout or null, the exception is
            // printed and no toast appears.
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setTextColor(ContextCompat.getColor(activity, R.color.color_hg_toast_text));
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static void speakNumber(String num) {
        try {
            // Pitch and rate 1.0 are the normal values, reset on every call before speaking.
            getInstance().getTextToSpeech().setPitch(1);
            getInstance().getTextToSpeech().setSpeechRate(1);
            
            // API 21 and above use the speak overload that takes an utterance id (null here);
            // older versions use the deprecated three-argument form. Both branches queue the same
            // text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A single digit is spoken with a prefix, so "7" becomes "Only Number7".
                if (num.length() == 1) {
                    getInstance().getTextToSpeech().speak("Only Number" + num, TextToSpeech.QUEUE_ADD, null, null);
                } else if (num.length() == 2) {
                    // Two digits are queued as the separate digits and then the whole number, so
                    // "42" is spoken as "4 2" and then "42". QUEUE_ADD appends after anything
                    // already queued, so numbers called in succession are spoken in order.
                    getInstance().getTextToSpeech().speak(Character.toString(num.charAt(0)) + " " + Character.toString(num.charAt(1)), TextToSpeech.QUEUE_ADD, null, null);
                    getInstance().getTextToSpeech().speak(num, TextToSpeech.QUEUE_ADD, null, null);
                } else {
                    // An empty string or three or more characters return without speaking.
                    return;
                }
            } else {
                if (num.length() == 1) {
                    //noinspection deprecation
                    getInstance().getTextToSpeech().speak("Only Number" + num, TextToSpeech.QUEUE_ADD, null);
                } else if (num.length() == 2) {
                    //noinspection deprecation
                    getInstance().getTextToSpeech().speak(Character.toString(num.charAt(0)) + " " + Character.toString(num.charAt(1)), TextToSpeech.QUEUE_ADD, null);
                    //noinspection deprecation
                    getInstance().getTextToSpeech().speak(num, TextToSpeech.QUEUE_ADD, null);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            // This also catches a null TextToSpeech in ApplicationModel or a null num, so the call
            // never throws.
            e.printStackTrace();
        }
    }

    static boolean isServiceRunning(Activity activity, Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans every running service the system reports and matches on the fully qualified
            // class name. On Android 8 and later, this list contains only the calling app's own
            // services.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false both when no service matches and when the lookup throws.
        return false;
    }

    public static void resumeMusic() {
        try {
            // Starts only a player that exists and is not already playing, so repeated calls do
            // not restart playback.
            if ((getInstance().getMediaPlayer() != null) && !getInstance().getMediaPlayer().isPlaying()) {
                getInstance().getMediaPlayer().start();
            }
        } catch (IllegalStateException e) {
            // A player in the wrong state throws IllegalStateException from isPlaying or start,
            // which is printed and ignored.
            e.printStackTrace();
        }
    }

    public static void pauseMusic() {
        try {
            // Mirrors resumeMusic: pauses only a player that exists and is currently playing.
            if ((getInstance().getMediaPlayer() != null) && getInstance().getMediaPlayer().isPlaying()) {
                getInstance().getMediaPlayer().pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    static void applyDpSize(Activity activity, LayoutParams layoutParams, View view,
                            int width, int height) {
        try {
            // The density factor converts dp to pixels, for example 2.0 on an xhdpi screen.
            final float scale = activity.getResources().getDisplayMetrics().density;

            // MATCH_PARENT and WRAP_CONTENT are kept, any other value is taken as dp and converted to pixels
            if ((width == MATCH_PARENT) || (width == WRAP_CONTENT)) {
                if (width == MATCH_PARENT) {
                    layoutParams.width = MATCH_PARENT;
                } else {
                    layoutParams.width = WRAP_CONTENT;
                }
            } else {
                // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5
                // is 4.5, plus 0.5 gives 5.0, which casts to 5.
                layoutParams.width = (int) (width * scale + 0.5f);
            }

            if ((height == MATCH_PARENT) || (height == WRAP_CONTENT)) {
                if (height == MATCH_PARENT) {
                    layoutParams.height = MATCH_PARENT;
                } else {
                    layoutParams.height = WRAP_CONTENT;
                }
            } else {
                layoutParams.height = (int) (height * scale + 0.5f);
            }

            // The caller's params object is modified in place and then set back on the view, which
            // makes the view request a new layout.
            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void openNextScreen(Activity activity) {
        // A ticket count of 0 is raised to 1 before the next screen is chosen, so the next screen
        // never sees zero tickets.
        if (getInstance().getTotalTickets() == 0) {
            getInstance().setTotalTickets(1);
        }

        // PricingActivity opens when the game is neither a new ticket nor a direct game, or
        // whenever pricing options exist; otherwise NumberBoardActivity opens. Both launch with no
        // flags as a normal activity.
        if (((!getInstance().isNewTicket() && !getInstance().isDirectGame()) || (getInstance().getPricingOptions() != null))) {
            startActivitySafely(activity, PricingActivity.class, null, 0, NORMAL_ACTIVITY);
        } else {
            startActivitySafely(activity, NumberBoardActivity.class, null, 0, NORMAL_ACTIVITY);
        }
    }

    // A positive type starts the activity normally, otherwise it is started for result with type as request code
    public static void startActivitySafely(Activity activity,
                                    Class<?> target, Bundle bundle, int flags, int type) {
        try {
            Intent intent = new Intent(activity, target);
            if (bundle != null) {
                // The Bundle is nested as a single extra rather than merged into the intent's own
                // extras.
                intent.putExtra(EXTRA_BUNDLE, bundle);
            }

            // A flags value of 0 leaves the intent's flags unset, and setFlags replaces any flags
            // rather than adding to them.
            if (flags > 0) {
                intent.setFlags(flags);
            }

            if (type > 0) {
                activity.startActivity(intent);
            } else {
                // A type of 0 requests a result with request code 0; a negative request code makes
                // startActivityForResult deliver no result.
                activity.startActivityForResult(intent, type);
            }

        } catch (Exception e) {
            // An unresolved activity or any other launch error is printed and the method returns
            // normally, so callers cannot tell the launch failed.
            e.printStackTrace();
        }
    }
}
