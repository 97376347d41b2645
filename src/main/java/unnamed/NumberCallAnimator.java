/*
 * Plays the on-screen sequence for one called number and records it in the called-numbers strip.
 * announceNumber hides the number's grid cell, bounces and tilts a floating copy and may speak the
 * number; postNumberAnimation then queues animateChosenNumber, at once when paused or when the
 * bounce ends. That step moves the copy, updates the large number display, then either shows the
 * game-over panel or passes the highlight to the new cell, and calls addScrollNumber, which
 * appends a hidden label and queues revealCalledNumber to slide it in. The called-number set is
 * read as though its iteration order were call order and it already holds the current number.
 */
package unnamed;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galvedex.housie.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NumberCallAnimator {

    /**
     * Every number revealed in the strip is appended here, and this same list object is handed to
     * the application model as its highlighted numbers; it is static, so it outlives one activity,
     * and nothing in this class clears it.
     */
    public static List<Integer> scrollHighligtedNumbers = new ArrayList<>();

    /**
     * randomNo is read as a 1-based cell position in the number grid, and noOfNumbersCalled as
     * already containing randomNo, so a size of 1 means the first call. focusAnimation is passed
     * through untouched until highlightCalledNumber starts it on the new cell.
     */
    public static void announceNumber(final Activity context, final Animation focusAnimation,
                                      final int randomNo, final Set<Integer> noOfNumbersCalled) {
        try {
            final HorizontalScrollView hgNumbersScroll = context.findViewById(R.id.hs_hg_numbers);
            // Sizes the called-numbers strip only the first time it is shown; later calls keep
            // that height. Admin play gets the shorter strip, and a screen height of 800 dp or
            // more adds 20 dp for admin or 30 dp otherwise.
            if (hgNumbersScroll.getVisibility() == View.INVISIBLE) {
                if (ApplicationModel.getInstance().isAdminPlaying()) {
                    if (ApplicationModel.getInstance().getScreenHeightDp() >= 800.0F) {
                        HousiePreferences.applyDpSize(context, hgNumbersScroll.getLayoutParams(), hgNumbersScroll, -1, 55);
                    } else {
                        HousiePreferences.applyDpSize(context, hgNumbersScroll.getLayoutParams(), hgNumbersScroll, -1, 35);
                    }
                } else {
                    if (ApplicationModel.getInstance().getScreenHeightDp() >= 800.0F) {
                        HousiePreferences.applyDpSize(context, hgNumbersScroll.getLayoutParams(), hgNumbersScroll, -1, 85);
                    } else {
                        HousiePreferences.applyDpSize(context, hgNumbersScroll.getLayoutParams(), hgNumbersScroll, -1, 55);
                    }
                }
                hgNumbersScroll.setVisibility(View.VISIBLE);
            }
            GridView numberGridView = context.findViewById(R.id.gv_hg_numbers);
            // Number n lives in the grid child at index n - 1, so 17 is child 16; hiding it lets
            // the floating copy appear to lift out of the cell, and animateChosenNumber shows it
            // again when its move ends.
            final LinearLayout selectedNumberGridLayout = numberGridView.getChildAt(randomNo - 1).findViewById(R.id.ll_hg_random_number_each);
            selectedNumberGridLayout.setVisibility(View.INVISIBLE);
            final LinearLayout selectedNumberLL = context.findViewById(R.id.ll_hg_number_choosed);
            selectedNumberLL.setX(ApplicationModel.getInstance().getCellXPositions().get(500));
            selectedNumberLL.setY(ApplicationModel.getInstance().getCellYPositions().get(500));
            selectedNumberLL.setVisibility(View.VISIBLE);
            TextView selectedNumberText = context.findViewById(R.id.tv_hg_number_choosed);
            selectedNumberText.setText(String.valueOf(randomNo));
            Animation focusBounceAnimation = AnimationUtils.loadAnimation(context, R.anim.hg_bounce);
            // With damping 0.2 and frequency 25 the bounce swings about four times (25 / 2π ≈ 4)
            // over its run, and by the end e^-5 leaves under 1% of the first swing.
            DampedOscillationInterpolator dampedOscillationInterpolator = new DampedOscillationInterpolator(0.2, 25.0);
            focusBounceAnimation.setInterpolator(dampedOscillationInterpolator);
            RotateAnimation rotateAnimation = new RotateAnimation(10.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(100L);
            rotateAnimation.setRepeatMode(0);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            // false lets each child keep its own interpolator instead of sharing the set's, so the
            // bounce stays damped while the tilt from 10 degrees to upright stays linear.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(focusBounceAnimation);
            animationSet.addAnimation(rotateAnimation);
            selectedNumberLL.startAnimation(animationSet);
            // A paused game hands off at once; otherwise the hand-off waits for the bounce to end.
            final boolean handedOff = ApplicationModel.getInstance().isPaused();
            // The pause state is read once, so a pause that starts during the bounce still waits
            // for the end; exactly one of the two paths calls postNumberAnimation, never both.
            if (handedOff) {
                postNumberAnimation(context, focusAnimation, selectedNumberGridLayout, selectedNumberLL, randomNo, noOfNumbersCalled);
            }
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Speech is tied to the start of the bounce and needs both the model's ready
                    // state and the speech preference; the number is passed as its decimal string,
                    // e.g. "42".
                    if (ApplicationModel.getInstance().isReady()) {
                        if (HousiePreferences.isNumberSpeechOn(context)) {
                            String word = String.valueOf(randomNo);
                            HousiePreferences.speakNumber(word);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!handedOff) {
                        postNumberAnimation(context, focusAnimation, selectedNumberGridLayout, selectedNumberLL, randomNo, noOfNumbersCalled);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    //Nothing to execute
                }
            });

        } catch (Exception e) {
            // A failure before the hand-off, such as a missing view or a number with no grid cell,
            // is only printed, and animateChosenNumber then never runs for that number.
            e.printStackTrace();
        }

    }

    /**
     * Runs posted from addScrollNumber, after the new label joined the strip: it scrolls to the
     * right end so the newest label is in view, slides the label in, records the number and sets
     * the options button state.
     */
    private static void revealCalledNumber(final HorizontalScrollView hgNumbersScroll, TextView noToDisplay, final int randomNo, final Activity context, final Set noOfNumbersCalled) {
        hgNumbersScroll.fullScroll(View.FOCUS_RIGHT);
        noToDisplay.setVisibility(View.VISIBLE);
        noToDisplay.startAnimation(createSlideAnimation());
        scrollHighligtedNumbers.add(randomNo);
        ApplicationModel.getInstance().setHighlightedNumbers(scrollHighligtedNumbers);
        ImageButton optionsBtn = context.findViewById(R.id.ibtn_hg_menu_options);
        // Once the game-over panel shows, the button stays locked.
        boolean unlocked = noOfNumbersCalled.size() >= 4 && context.findViewById(R.id.rl_hg_game_over).getVisibility() != View.VISIBLE;
        float opacity = unlocked ? 1.0F : 0.5F;
        optionsBtn.setEnabled(unlocked);
        optionsBtn.setAlpha(opacity);
    }

    /**
     * Moves the floating copy to (50, 50) pixels in 100 ms with the view's property animator; its
     * start callback refreshes the large display and its end callback finishes the announcement.
     */
    private static void animateChosenNumber(LinearLayout selectedNumberLL, final Activity context, final Set noOfNumbersCalled, final int randomNo,
                                            LinearLayout selectedNumberGridLayout, final Animation focusAnimation) {
        selectedNumberLL.animate().setDuration(100L)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        TextView displayNo = context.findViewById(R.id.tv_hg_random_number);
                        // Size 1 marks the first number of a game, so layout, font, size, color
                        // and background of the large display and the button's position are set
                        // only then; later calls change just the text.
                        if (noOfNumbersCalled.size() == 1) {
                            Button btn_random_no = context.findViewById(R.id.btn_hg_random_number);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            if (ApplicationModel.getInstance().isAdminPlaying()) {
                                // Admin play gets a raw 20 pixels, others 60 dp in pixels, with +
                                // 0.5 rounding to nearest: at density 2.0 that is 120.5, truncated
                                // to 120.
                                params.topMargin = 20;
                            } else {
                                params.topMargin = (int) (60 * context.getResources().getDisplayMetrics().density
                                        + 0.5f);
                            }
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            displayNo.setLayoutParams(params);


                            RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            if (ApplicationModel.getInstance().isAdminPlaying()) {
                                btn_params.topMargin = 20;
                            } else {
                                // Only non-admin play stacks the button 2 dp below the number
                                // text; at density 3.0 the margin is 6.5, giving 6 pixels.
                                btn_params.topMargin = (int) (2 * context.getResources().getDisplayMetrics().density
                                        + 0.5f);
                                btn_params.addRule(RelativeLayout.BELOW, R.id.tv_hg_random_number);
                            }

                            btn_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            btn_params.addRule(RelativeLayout.CENTER_VERTICAL);
                            btn_random_no.setLayoutParams(btn_params);

                            displayNo.setTypeface(Typeface.DEFAULT_BOLD);
                            HousiePreferences.applyFont(context, displayNo, "font/dimbo_regular.ttf");

                            if (ApplicationModel.getInstance().getScreenHeightDp() >= 800.0F) {
                                displayNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
                            } else {
                                displayNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
                            }
                            displayNo.setTextColor(ContextCompat.getColor(context.getBaseContext(), R.color.color_hg_random_no_choosed));
                            displayNo.setBackgroundResource(R.drawable.hg_number_splash_background);
                        }
                        displayNo.setText(String.valueOf(randomNo));

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restores the grid cell hidden in announceNumber and takes the floating
                        // copy out of layout.
                        selectedNumberGridLayout.setVisibility(View.VISIBLE);
                        selectedNumberLL.setVisibility(View.GONE);

                        // Reaching 90 called numbers, or a pause, ends the game view. The three
                        // lookups below take the last three entries of the set's iteration order
                        // and need at least three numbers in it.
                        if (noOfNumbersCalled.size() == 90 || ApplicationModel.getInstance().isPaused()) {

                            setCellBackground(context, R.drawable.hg_no_default_background, noOfNumbersCalled, noOfNumbersCalled.size() - 3);
                            setCellBackground(context, R.drawable.hg_no_default_background, noOfNumbersCalled, noOfNumbersCalled.size() - 2);
                            setCellBackground(context, R.drawable.hg_no_default_background, noOfNumbersCalled, noOfNumbersCalled.size() - 1);

                            RelativeLayout randomNoContainer = context.findViewById(R.id.rl_hg_random_number);
                            randomNoContainer.setVisibility(View.GONE);
                            TextView adminTicketNo = context.findViewById(R.id.tv_admin_ticket_id);
                            TableLayout adminTicketNos = context.findViewById(R.id.tl_hg_ticket_numbers);
                            adminTicketNo.setVisibility(View.GONE);
                            adminTicketNos.setVisibility(View.GONE);
                            RelativeLayout gameCompletedRl = context.findViewById(R.id.rl_hg_game_over);
                            gameCompletedRl.setVisibility(View.VISIBLE);

                            ImageButton optionsBtn = context.findViewById(R.id.ibtn_hg_menu_options);
                            ImageButton scannerBtn = context.findViewById(R.id.ibtn_hg_bar_code_scanner);
                            optionsBtn.setEnabled(false);
                            scannerBtn.setEnabled(false);
                            ImageButton closeBtn = context.findViewById(R.id.ibtn_hg_close);
                            // The close button gets its click binding from a new controller, while
                            // the options and scanner buttons stay disabled.
                            HousieScreenController controller = new HousieScreenController();
                            controller.bindMenuClick(context, closeBtn);
                        } else {
                            // Otherwise the highlight moves to the new cell and the random-number
                            // and back buttons are enabled at full opacity for the next call.
                            highlightCalledNumber(context, focusAnimation, randomNo, noOfNumbersCalled);
                            Button randomNoBtn = context.findViewById(R.id.btn_hg_random_number);
                            ImageButton backBtn = context.findViewById(R.id.ibtn_hg_menu_back);
                            randomNoBtn.setEnabled(true);
                            backBtn.setEnabled(true);
                            backBtn.setAlpha(1.0f);
                            randomNoBtn.setAlpha(1.0f);
                        }
                        // Both branches end by appending the number to the strip, the last number
                        // of a finished game included.
                        addScrollNumber(context, randomNo, noOfNumbersCalled);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).x(50).y(50);
    }

    /**
     * Builds one label styled like the large display but smaller and appends it to the strip's
     * row; the label starts invisible so it shows only when revealCalledNumber slides it in.
     */
    private static void addScrollNumber(final Activity context, final int randomNo, final Set<Integer> noOfNumbersCalled) {
        try {
            final HorizontalScrollView hgNumbersScroll = context.findViewById(R.id.hs_hg_numbers);
            final LinearLayout scrollNoParent = context.findViewById(R.id.ll_hg_numbers);
            final TextView hgNumber = new TextView(context);
            hgNumber.setVisibility(View.INVISIBLE);
            hgNumber.setBackgroundResource(R.drawable.hg_no_scroll_background);
            hgNumber.setGravity(Gravity.CENTER);
            hgNumber.setText(String.valueOf(randomNo));
            hgNumber.setTypeface(Typeface.DEFAULT_BOLD);
            HousiePreferences.applyFont(context, hgNumber, "font/dimbo_regular.ttf");
            if (ApplicationModel.getInstance().getScreenHeightDp() >= 800.0F) {
                hgNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            } else {
                hgNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            scrollNoParent.addView(hgNumber);

            // A zero delay still queues the reveal on the UI thread's message queue, so it runs
            // after the current callback returns and after the addView above.
            hgNumbersScroll.postDelayed(() -> revealCalledNumber(hgNumbersScroll, hgNumber, randomNo, context, noOfNumbersCalled), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh 100 ms slide for each label: it starts one parent width to the right and
     * accelerates to its laid-out spot, with no vertical movement.
     */
    private static Animation createSlideAnimation() {

        Animation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

        slide.setDuration(100L);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

    /**
     * Takes entry i of the set's iteration order and finds that number's cell at index number - 1:
     * for a set iterating as [5, 23, 71], i = 1 picks 23 and cell 22. i must lie in 0 to size - 1
     * or the list lookup throws; clearAnimation stops any focus pulse on the cell.
     */
    private static void setCellBackground(Activity context, int imageResource, Set noOfNumbersCalled, int i) {
        List noCalledList = new ArrayList(noOfNumbersCalled);
        Integer no = (Integer) noCalledList.get(i);
        GridView numberGridView = context.findViewById(R.id.gv_hg_numbers);
        LinearLayout randomNumberGrid = numberGridView.getChildAt(no - 1).findViewById(R.id.ll_hg_random_number_each);
        randomNumberGrid.setBackgroundResource(imageResource);
        randomNumberGrid.setAlpha(1.0F);
        randomNumberGrid.clearAnimation();
    }

    /**
     * Defers animateChosenNumber through a new Handler with zero delay, so it runs as a later
     * message instead of inside the caller; the no-argument Handler binds to the calling thread's
     * looper, so the caller must be on a thread that has one, such as the UI thread.
     */
    private static void postNumberAnimation(final Activity context, final Animation focusAnimation, final LinearLayout selectedNumberGridLayout,
                                            final LinearLayout selectedNumberLL, final int randomNo, final Set<Integer> noOfNumbersCalled) {
        try {
            final Handler handler = new Handler();
            handler.postDelayed(() -> animateChosenNumber(selectedNumberLL, context, noOfNumbersCalled, randomNo,
                    selectedNumberGridLayout, focusAnimation), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With n numbers, entry n - 3 returns to default, entry n - 2 gets the previous-choice
     * background, and the cell for randomNo gets the newest-choice background and starts
     * focusAnimation. For n = 2 only entry 0 is marked previous; n = 1 marks just the new cell,
     * and an empty set does nothing.
     */
    private static void highlightCalledNumber(Activity context, Animation focusAnimation, int randomNo, Set<Integer> noOfNumbersCalled) {
        try {
            if (noOfNumbersCalled.size() == 0) {
                return;
            }
            GridView numberGridView = context.findViewById(R.id.gv_hg_numbers);
            if (noOfNumbersCalled.size() != 1) {
                if (noOfNumbersCalled.size() >= 3) {
                    setCellBackground(context, R.drawable.hg_no_default_background, noOfNumbersCalled, noOfNumbersCalled.size() - 3);
                    setCellBackground(context, R.drawable.hg_no_prev_choosen_background, noOfNumbersCalled, (noOfNumbersCalled.size() - 2));
                } else {
                    setCellBackground(context, R.drawable.hg_no_prev_choosen_background, noOfNumbersCalled, (noOfNumbersCalled.size() - 2));
                }
            }

            LinearLayout selectedNumberGridLayout = numberGridView.getChildAt(randomNo - 1).findViewById(R.id.ll_hg_random_number_each);
            selectedNumberGridLayout.setBackgroundResource(R.drawable.hg_no_first_choosed_background);
            selectedNumberGridLayout.setAlpha(1F);
            selectedNumberGridLayout.startAnimation(focusAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
