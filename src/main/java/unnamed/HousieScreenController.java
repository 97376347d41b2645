/*
 * Drives the Housie game screens from one controller. Public bind methods attach click, touch,
 * text, focus and checkbox listeners to views that activities pass in, and those listeners route
 * into private handlers. Shared game state lives in the ApplicationModel singleton and in
 * HousiePreferences, so all screens see the same ticket counts, winners sets, pricing map and game
 * id. The controller itself keeps only the drawn numbers, the last number, a blink animation, a
 * pricing-back flag and the last click time. Prize status is written as booleans under a game id
 * or device id node of the MHousieDB root.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.galvedex.housie.HomeActivity;
import com.galvedex.housie.NumberBoardActivity;
import com.galvedex.housie.OptionsAndResultActivity;
import com.galvedex.housie.PlayGameActivity;
import com.galvedex.housie.PricingActivity;
import com.galvedex.housie.QRCodeTicketActivity;
import com.galvedex.housie.R;
import com.galvedex.housie.ScanQRCodeActivity;
import com.galvedex.housie.service.BackgroundMusicService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Binds UI listeners and drives the game flow of the Housie screens.
 */
public class HousieScreenController {
    /**
     * Source for drawNumber; each nextInt(90) + 1 call gives a number from 1 to 90 inclusive.
     */
    private Random random = new Random();
    /**
     * Taken from ApplicationModel's picked numbers on each draw click, or created and handed to
     * the model when that is null. It stays null until the first draw click, and drawNumber reads
     * it, so a draw must come through that click path.
     */
    private Set<Integer> drawnNumbers;
    /**
     * Most recent result of drawNumber, passed on to NumberCallAnimator.announceNumber right after
     * the draw.
     */
    private Integer lastNumber;
    /**
     * Loaded from the application context on the first draw click and reused for later draws on
     * this controller.
     */
    private Animation blinkAnimation;
    /**
     * Set when back is pressed on the pricing screen and cleared by a Yes in the scanned-ticket
     * dialog. While it is set, a No to that dialog after a start click only closes it, unless the
     * ticket is 1 or 2.
     */
    private boolean pricingBack;
    /**
     * Handed to each QrTicketLoader that showTicket starts, so it is null there unless setListener
     * ran first.
     */
    GameListener listener;

    /**
     * Elapsed-realtime milliseconds of the last menu click that passed the one-second guard in
     * onMenuClick. The starting value of zero lets the first click through.
     */
    private long lastClickTime = 0;

    /**
     * Action of the Edit button in the price dialog. Cancelling only closes the dialog, so the
     * pricing fields keep the values just entered and can be changed and validated again.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * Stores the listener that showTicket hands to each QrTicketLoader. Call it before any click
     * path that reaches showTicket.
     */
    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    /**
     * Switches the game screen to its game-over state. It hides the number panel, ticket id and
     * ticket table, shows the game-over panel, and disables the options and scanner buttons so
     * neither can open another screen from here.
     */
    public void showGameOver(Activity activity) {

        RelativeLayout llRandomNumber = activity.findViewById(R.id.rl_hg_random_number);
        llRandomNumber.setVisibility(View.GONE);

        TextView tvAdminTicketId = activity.findViewById(R.id.tv_admin_ticket_id);
        TableLayout tlTicketNumbers = activity.findViewById(R.id.tl_hg_ticket_numbers);
        tvAdminTicketId.setVisibility(View.GONE);
        tlTicketNumbers.setVisibility(View.GONE);

        RelativeLayout llGameOver = activity.findViewById(R.id.rl_hg_game_over);
        llGameOver.setVisibility(View.VISIBLE);

        ImageButton ibtnMenuOptions = activity.findViewById(R.id.ibtn_hg_menu_options);
        ImageButton ibBarCodeScanner = activity.findViewById(R.id.ibtn_hg_bar_code_scanner);
        ibtnMenuOptions.setEnabled(false);
        ibBarCodeScanner.setEnabled(false);

        ImageButton ibClose = activity.findViewById(R.id.ibtn_hg_close);
        // The close button is bound through a new controller, so its one-second click guard keeps
        // its own timestamp, apart from this controller's.
        HousieScreenController controller = new HousieScreenController();
        controller.bindMenuClick(activity, ibClose);

        // The FullHousie flag lives under the device id from HousiePreferences, not under the
        // model's game id.
        String deviceId = HousiePreferences.getDeviceId(activity);
        final DatabaseReference myRef = DatabaseProvider.getInstance().getRoot("MHousieDB").child(deviceId).child
                ("FullHousie");
        // The listener rewrites the node on each snapshot, so any other value written there is
        // replaced by whether the local full-housie winners set is non-empty.
        myRef.addValueListener(new DbValueListener() {
            @Override
            public void onError(DatabaseError databaseError) {

            }

            @Override
            public void onSnapshot(DataSnapshot dataSnapshot) {
                // True only when the model holds a full-housie winners set with at least one
                // ticket id; a null or empty set writes false.
                myRef.setValue(ApplicationModel.getInstance().getFullHousieWinners() != null && ApplicationModel.getInstance
                        ().getFullHousieWinners().size() != 0);
            }

        });

    }

    /**
     * Starts the game once at least two tickets exist.
     */
    private void startGameIfReady(boolean isNetworkConnected, Activity activity) {
        int playerCount = ApplicationModel.getInstance().getTotalTickets();
        // Online and offline both need at least two tickets
        boolean canStart = (isNetworkConnected && playerCount >= 2) || (!isNetworkConnected && playerCount >= 2);
        // For example, three tickets lead on to the scanned-ticket question with the start flag
        // false, while one ticket only shows the minimum-players alert.
        if (canStart) {
            confirmScanned(activity, false);
        } else {
            showMinPlayersAlert(activity);
        }
    }

    /**
     * OK action of the minimum-players alert; cancelling just closes it and leaves the game state
     * as it was.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Writes null to the whole game node under MHousieDB when a network is present. Offline,
     * nothing is written, and in both cases the model's game id is left unchanged.
     */
    private void clearGameData(Activity activity) {
        String gameId = ApplicationModel.getInstance().getGameId();
        if (HousiePreferences.isNetworkConnected(activity)) {
            DatabaseReference databaseReference = DatabaseProvider.getInstance().getRoot("MHousieDB").child(gameId);
            databaseReference.setValue(null);
        }
    }

    /**
     * The alert cannot be cancelled by back or an outside touch, so OK is the only way to close
     * it.
     */
    private void showMinPlayersAlert(Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.hg_AlertDialog
        );
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Minimum two players are required to start game");
        alertDialog.setPositiveButton("OK", (dialog, which) -> {
            cancelDialog(dialog, which);
        });
        alertDialog.create().show();
    }

    /**
     * Offers two ways into an online game: scanning a QR code or typing a ticket code. Both button
     * handlers receive the same dialog so either can dismiss it before moving on.
     */
    private void showJoinGameDialog(Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        View customLayout = View.inflate(activity, R.layout.dialog_join_game_online_option, null);
        alert.setView(customLayout);
        AlertDialog dialog = alert.create();

        customLayout.findViewById(R.id.btn_join_game_option_scan).setOnClickListener(view -> {
            dismissAndScan(dialog, activity, view);
        });

        EditText etGameTicketCode = customLayout.findViewById(R.id.et_join_game_ticket_code);

        customLayout.findViewById(R.id.btn_join_game_ok).setOnClickListener(view -> {
            joinWithCode(etGameTicketCode, activity, dialog, view);
        });

        dialog.show();
        // The window exists only after show, so it is read here. A transparent background lets the
        // custom layout draw its own shape without the default dialog frame behind it.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    /**
     * Asks for the camera permission through Dexter and opens the QR scanner only when it is
     * granted. A permanent denial leads to the settings dialog instead. The rationale callback
     * continues the request at once, so the system prompt is shown again without an explanation
     * first.
     */
    private void requestCameraPermission(Activity activity) {
        Dexter.withActivity(activity).withPermissions(android.Manifest.permission.CAMERA).withListener(new
                MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.areAllPermissionsGranted()) {
                    // No bundle and no extra flags; the scanner opens as a normal activity on top
                    // of the current one.
                    HousiePreferences.startActivitySafely(activity, ScanQRCodeActivity.class, null, 0, HousiePreferences.NORMAL_ACTIVITY);
                }
                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                    // permission is denied permanently, navigate user to app settings
                    showPermissionSettingsDialog(activity);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token1) {
                token1.continuePermissionRequest();
            }
        }).withErrorListener(error -> showPermissionError(activity, error)).onSameThread().check();
    }

    /**
     * Every Dexter error gives the same short toast; the error itself is not shown to the user.
     */
    private static void showPermissionError(Activity activity, DexterError error) {
        Toast.makeText(activity, "Error occurred! ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Offered after a permanent denial, when the system prompt no longer appears. GOTO SETTINGS
     * closes the dialog and opens this app's settings page; Cancel only closes it.
     */
    private void showPermissionSettingsDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", (dialog, which) -> {
            dialog.cancel();
            openAppSettings(activity);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dismissOnClick(dialog, which);
        });
        builder.show();
    }

    /**
     * Negative-button action of the settings dialog; cancelling closes it without opening
     * settings.
     */
    private static void dismissOnClick(DialogInterface dialog, int w) {
        dialog.cancel();
    }

    // navigating user to app settings
    private void openAppSettings(Activity activity) {
        // A package URI built from this app's package name opens the app's own details page.
        // Request code 101 is what the activity receives in onActivityResult when the user
        // returns.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Returns the shared model and stored preferences to a fresh-game state: flags off, ticket
     * counts zero, game id empty, each winners set, the pricing map, bitmaps and picked numbers
     * null, and every prize counter and updated flag cleared. Callers that remove the game node do
     * so before calling this, because the game id is blanked here and the node path could no
     * longer be built.
     */
    private void resetGameState(Activity activity) {
        ApplicationModel.getInstance().setNewTicket(false);
        ApplicationModel.getInstance().setPaused(false);
        ApplicationModel.getInstance().setMuted(false);
        ApplicationModel.getInstance().setAdminPlaying(false);
        ApplicationModel.getInstance().setTotalTickets(0);
        ApplicationModel.getInstance().setGameId("");
        ApplicationModel.getInstance().setTicketIndex(0);
        ApplicationModel.getInstance().setTicketNumbersText(null);
        ApplicationModel.getInstance().setQrBitmaps(null);
        ApplicationModel.getInstance().setPickedNumbers(null);
        ApplicationModel.getInstance().setSelectedTicket(0);
        ApplicationModel.getInstance().setTicketSets(null);
        ApplicationModel.getInstance().setPricingOptions(null);
        ApplicationModel.getInstance().setEarlyFiveWinners(null);
        ApplicationModel.getInstance().setFourCornersWinners(null);
        ApplicationModel.getInstance().setFirstRowWinners(null);
        ApplicationModel.getInstance().setSecondRowWinners(null);
        ApplicationModel.getInstance().setThirdRowWinners(null);
        ApplicationModel.getInstance().setFullHousieWinners(null);
        ApplicationModel.getInstance().setHighlightedNumbers(null);
        // The static scroll list gets a new empty list rather than null.
        NumberCallAnimator.scrollHighligtedNumbers = new ArrayList<>();
        HousiePreferences.setListUpdated(activity, 0);
        HousiePreferences.setUpdated(activity, false);
        HousiePreferences.setListUpdatedFourCorner(activity, 0);
        HousiePreferences.setListUpdatedFirstRow(activity, 0);
        HousiePreferences.setListUpdatedSecondRow(activity, 0);
        HousiePreferences.setListUpdatedThirdRow(activity, 0);
        HousiePreferences.setListUpdatedFullHousie(activity, 0);
        HousiePreferences.setUpdatedFourCorner(activity, false);
        HousiePreferences.setUpdatedFirstRow(activity, false);
        HousiePreferences.setUpdatedSecondRow(activity, false);
        HousiePreferences.setUpdatedThirdRow(activity, false);
        HousiePreferences.setUpdatedFullHousie(activity, false);
        // resetAll runs after the individual prize values are written, and the device id is
        // emptied last.
        HousiePreferences.resetAll(activity);
        HousiePreferences.setDeviceId(activity, "");
    }

    /**
     * Attaches the checked-change handler to a ticket row checkbox. The id is the ticket number
     * and the type is the prize name of the list; together they decide which winners set a check
     * or uncheck changes.
     */
    public void bindTicketCheckBox(Activity activity, RecyclerView lvTickets, CheckBox mCheckBox, TextView tvBonusId,
                                   int id,
                                   String type) {
        mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onTicketCheckedChanged(mCheckBox, id,
                activity, lvTickets,
                tvBonusId, type, buttonView, isChecked));
    }

    /**
     * Every menu-style click in these screens goes through onMenuClick, which dispatches on the
     * view id; here the bound view and the clicked view are the same one.
     */
    public void bindMenuClick(Activity activity, View view) {
        view.setOnClickListener(v -> onMenuClick(view, activity, v));
    }

    /**
     * Passes all pricing fields to validatePrices on each click. That method reads their current
     * text, so no values are captured at bind time.
     */
    public void bindValidateClick(Activity activity, View btnValidate, EditText edtTotalPoints, EditText costPerTicket,
                                  EditText edtEarlyFive, EditText edtFourCorner, EditText edtFirstRow,
                                  EditText edtSecondRow, EditText edtThirdRow, EditText edtFullHousie, TextView tvRem) {
        btnValidate.setOnClickListener(v -> validatePrices(edtTotalPoints, activity, edtFullHousie, tvRem,
                edtEarlyFive, edtFourCorner, edtFirstRow, edtSecondRow, edtThirdRow, costPerTicket, v));
    }

    /**
     * One watcher serves two fields, told apart by the id of the bound field. The cost-per-ticket
     * field recomputes the total amount; the ticket-count field drops its error background once
     * the user types.
     */
    public void watchCostPerTicket(Activity activity, EditText mEditText) {
        mEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (mEditText.getId()) {
                    case R.id.edt_hg_cost_per_ticket:
                        // Skipped while the total amount field has focus. That field's own watcher
                        // writes the cost, and without this check the two watchers would keep
                        // writing each other's field.
                        if (!ApplicationModel.getInstance().isTotalAmountFocused()) {
                            EditText edtTotalAmount = activity.findViewById(R.id.edt_hg_total_amount);
                            // The cost is rounded before it is multiplied by the ticket count. For
                            // example, cost "2.6" with 5 tickets gives 3 × 5 = 15. An empty or
                            // non-positive cost clears the total; text that is not yet a number,
                            // such as ".", leaves it as it was.
                            try {
                                edtTotalAmount.setText(mEditText.getText().toString().length() != 0 &&
                                        Float.valueOf(mEditText.getText().toString()) > 0 ?
                                        String.valueOf(Math.round(Float.valueOf(mEditText.getText().toString())) *
                                                ApplicationModel.getInstance()
                                                        .getSelectedTicket()) : "");
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case R.id.edt_hg_no_tickets:
                        // Comparing constant states tells whether the current background is the
                        // error drawable. Only then is the normal background restored, so other
                        // backgrounds on this field are never replaced by typing.
                        if (mEditText.getBackground().
                                getConstantState() ==
                                activity.getResources().getDrawable
                                        (R.drawable.hg_rectangle_shape_edittext_error).getConstantState()) {
                            mEditText.setBackgroundResource(R.drawable.hg_rectangle_shape_edittext);
                        }
                        break;
                }
            }
        });
    }

    public void bindSearchKey(Activity activity, EditText edtSearchTicket, RecyclerView lvTickets) {
        edtSearchTicket.setOnEditorActionListener((v, actionId, event) -> onSearchKey(activity, edtSearchTicket,
                lvTickets, v, actionId, event));
    }

    /**
     * Keeps the six prize fields, the total amount and the remaining label in step. A change to
     * the total splits it into default prize values; a change to any prize field, made while the
     * total does not have focus, recomputes the remaining points.
     */
    public void bindPriceFields(Activity activity, EditText mEditText, EditText edtEarlyFive, EditText edtFourCorner,
                                EditText edtFirstRow, EditText edtSecondRow, EditText edtThirdRow, EditText edtFullHousie,
                                TextView tvRemaining, EditText edtTotalPoints) {
        mEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    switch (mEditText.getId()) {
                        case R.id.edt_hg_total_amount:
                            EditText edtCostPerTicket = activity.findViewById(R.id.edt_hg_cost_per_ticket);
                            // An empty or zero total sets each prize to 0 and disables all six
                            // fields, so no prize can be edited until a total exists.
                            if (mEditText.getText().toString().length() == 0 || Integer.valueOf(mEditText.getText()
                                    .toString()) == 0) {
                                edtEarlyFive.setText("0");
                                edtFourCorner.setText("0");
                                edtFirstRow.setText("0");
                                edtSecondRow.setText("0");
                                edtThirdRow.setText("0");
                                edtFullHousie.setText("0");
                                edtEarlyFive.setEnabled(false);
                                edtFourCorner.setEnabled(false);
                                edtFirstRow.setEnabled(false);
                                edtSecondRow.setEnabled(false);
                                edtThirdRow.setEnabled(false);
                                edtFullHousie.setEnabled(false);
                            } else {
                                // For example, a total of 100 with no new ticket gives 100 / 7 =
                                // 14 to each of the five first prizes. Full housie then takes the
                                // rest, 100 - 70 = 30, so the six fields add up to the total.
                                int totalAmount = Integer.valueOf(mEditText.getText().toString());
                                try {
                                    setPriceText(edtEarlyFive, totalAmount, 0);
                                    setPriceText(edtFourCorner, totalAmount, 0);
                                    setPriceText(edtFirstRow, totalAmount, 0);
                                    setPriceText(edtSecondRow, totalAmount, 0);
                                    setPriceText(edtThirdRow, totalAmount, 0);
                                    int totalPoints = Integer.valueOf(edtEarlyFive.getText().toString()) + Integer
                                            .valueOf(edtFourCorner.getText().toString()) + Integer.valueOf(edtFirstRow
                                            .getText().toString()) + Integer.valueOf(edtSecondRow.getText().toString()) + Integer.valueOf(edtThirdRow
                                            .getText().toString());
                                    edtFullHousie.setText(String.valueOf(totalAmount - totalPoints));
                                    // The cost follows the total only while the user is typing in
                                    // the total. It is the total over the selected ticket count as
                                    // a float, so 15 over 5 tickets writes 3.0.
                                    if (ApplicationModel.getInstance().isTotalAmountFocused()) {
                                        edtCostPerTicket.setText(String.valueOf((float) totalAmount / ApplicationModel
                                                .getInstance().getSelectedTicket()));
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // Fields are enabled after the split, even when a parse error
                                // stopped the split part way.
                                edtEarlyFive.setEnabled(true);
                                edtFourCorner.setEnabled(true);
                                edtFirstRow.setEnabled(true);
                                edtSecondRow.setEnabled(true);
                                edtThirdRow.setEnabled(true);
                                edtFullHousie.setEnabled(true);
                            }
                            // Remaining is reset to 0 because the default split hands out the
                            // whole total.
                            tvRemaining.setText("0");
                            break;
                        // Each prize case passes the edited field together with the other five.
                        // updateRemainingPoints only subtracts all six from the total, so the slot
                        // each field takes does not change the result.
                        case R.id.edt_hg_early_five:
                            if (!ApplicationModel.getInstance().isTotalAmountFocused()) {
                                updateRemainingPoints(edtTotalPoints, mEditText, edtFourCorner, edtFirstRow,
                                        edtSecondRow, edtThirdRow,
                                        edtFullHousie, tvRemaining);
                            }
                            break;
                        case R.id.edt_hg_first_row:
                            if (!ApplicationModel.getInstance().isTotalAmountFocused()) {
                                updateRemainingPoints(edtTotalPoints, mEditText, edtEarlyFive, edtFourCorner,
                                        edtSecondRow, edtThirdRow,
                                        edtFullHousie, tvRemaining);
                            }
                            break;
                        case R.id.edt_hg_four_corners:
                            if (!ApplicationModel.getInstance().isTotalAmountFocused()) {
                                updateRemainingPoints(edtTotalPoints, edtEarlyFive, mEditText, edtFirstRow,
                                        edtSecondRow, edtThirdRow,
                                        edtFullHousie, tvRemaining);
                            }
                            break;
                        case R.id.edt_hg_second_row:
                            if (!ApplicationModel.getInstance().isTotalAmountFocused()) {
                                updateRemainingPoints(edtTotalPoints, mEditText, edtEarlyFive, edtFourCorner,
                                        edtFirstRow, edtThirdRow, edtFullHousie,
                                        tvRemaining);
                            }
                            break;
                        case R.id.edt_hg_third_row:
                            if (!ApplicationModel.getInstance().isTotalAmountFocused()) {
                                updateRemainingPoints(edtTotalPoints, mEditText, edtEarlyFive, edtFourCorner,
                                        edtFirstRow, edtSecondRow,
                                        edtFullHousie, tvRemaining);
                            }
                            break;
                        case R.id.edt_hg_full_housie:
                            if (!ApplicationModel.getInstance().isTotalAmountFocused()) {
                                updateRemainingPoints(edtTotalPoints, edtEarlyFive, edtFourCorner, edtFirstRow,
                                        edtSecondRow, edtThirdRow,
                                        mEditText, tvRemaining);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lets the player mark or unmark one number on a ticket by touching its text.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindNumberTouch(Activity activity, TextView tvColumn1, LinearLayout llRoundNumber1) {
        tvColumn1.setOnTouchListener((v, event) -> onNumberTouch(tvColumn1, llRoundNumber1, activity, v, event));
    }

    /**
     * Touching the given view hides the keyboard and, when the field is the ticket-count field,
     * its cursor. Returning false leaves the touch to the view's normal handling.
     */
    public void bindNoTicketsTouch(View view, EditText mEditText) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mEditText != null) {
                    if (mEditText.getId() == R.id.edt_hg_no_tickets) {
                        mEditText.setCursorVisible(false);
                    }
                }
                HousiePreferences.hideKeyboard(v);
                return false;
            }
        });
    }

    /**
     * Tracks in the model whether the total amount is the field being edited; the watchers in
     * bindPriceFields and watchCostPerTicket read that flag to decide whether total or cost drives
     * the other. Only gaining focus changes the flag, and the cursor moves to the end of the text.
     */
    public void bindFocusListener(EditText mEditText) {
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEditText.setSelection(mEditText.getText().length());
                    if (mEditText.getId() == R.id.edt_hg_total_amount) {
                        ApplicationModel.getInstance().setTotalAmountFocused(true);
                    } else {
                        ApplicationModel.getInstance().setTotalAmountFocused(false);
                    }
                }
            }
        });
    }

    /**
     * Gives one prize field its default share with integer division. With the new-ticket flag set,
     * the divisor is 2 plus waitingForFullHousie; otherwise it is 7. For example, a total of 50
     * without a new ticket gives 7.
     */
    public void setPriceText(EditText mEditText, int totalAmount, int waitingForFullHousie) {
        int totalPrice;
        if (ApplicationModel.getInstance().isNewTicket()) {
            totalPrice = totalAmount / (2 + waitingForFullHousie);
        } else {
            totalPrice = (totalAmount / 7);
        }
        mEditText.setText(String.valueOf(totalPrice));
    }

    /**
     * Routes a checkbox change by the checkbox id. The ticket-id box records or removes a prize
     * winner; the scanned box records the scanned state, but only when a QR bitmap exists for that
     * ticket.
     */
    private void onTicketCheckedChanged(CheckBox mCheckBox, int id, Activity activity, RecyclerView lvTickets,
                                        TextView tvBonusId, String
                                                type, CompoundButton buttonView, boolean isChecked) {
        try {
            switch (mCheckBox.getId()) {
                case R.id.chk_hg_ticket_id:
                    updateTicketOption(activity, lvTickets, tvBonusId, isChecked, id, type);
                    break;
                case R.id.chk_hg_scanned:
                    try {
                        if (ApplicationModel.getInstance().getQrBitmaps() != null && ApplicationModel.getInstance()
                                .getQrBitmaps().get(id) != null) {
                            ImageView imgTransparent = activity.findViewById(R.id.img_hg_transparent);
                            // The transparent overlay image shows while the box is checked and
                            // becomes invisible otherwise, keeping its place in the layout.
                            if (isChecked) {
                                imgTransparent.setVisibility(View.VISIBLE);
                            } else {
                                imgTransparent.setVisibility(View.INVISIBLE);

                            }
                            // The checked-state map is created on first use, and the entry for
                            // this ticket id is replaced on each change, so only the latest state
                            // is kept.
                            HashMap<Integer, Boolean> checkedStates = ApplicationModel.getInstance()
                                    .getCheckedStates();
                            if (checkedStates == null) {
                                checkedStates = new HashMap<>();
                            }
                            checkedStates.put(id, isChecked);
                            ApplicationModel.getInstance().setCheckedStates(checkedStates);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the ticket id to, or removes it from, the winners set of the prize named by type,
     * stores the set in the model, and writes whether it is non-empty under the game node. It then
     * either hides the bonus label or redraws the ticket list.
     */
    private void updateTicketOption(Activity activity, RecyclerView lvTickets, TextView tvBonusId, boolean
            isChecked, int
                                            id, String
                                            type) {
        String gameId = ApplicationModel.getInstance().getGameId();
        DatabaseReference mDatabase = DatabaseProvider.getInstance().getRoot("MHousieDB");
        DatabaseReference databaseReference = mDatabase.child(gameId);
        try {
            // A fresh set is used when the model's set is null or empty, so an empty stored set is
            // replaced rather than reused.
            Set<Integer> hashSet = new LinkedHashSet<>();
            // Each entry of array_hg_ticket_options, by position 0 to 5, selects one winners set,
            // one database child and the pricingOptions key one above its position. For example,
            // position 2 uses the first-row winners, the FirstRow child and key 3.
            if (type.equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options
            )).get(0))) {
                if (ApplicationModel.getInstance().getEarlyFiveWinners() != null && ApplicationModel.getInstance()
                        .getEarlyFiveWinners().size() != 0) {
                    hashSet = ApplicationModel.getInstance().getEarlyFiveWinners();
                }
                if (isChecked) {
                    // Adding an id that is already present changes nothing, since a set holds each
                    // ticket id once.
                    hashSet.add(id);
                } else {
                    hashSet.remove(id);
                }
                ApplicationModel.getInstance().setEarlyFiveWinners(hashSet);
                // The database keeps only whether the prize has any winner, not which tickets won.
                databaseReference.child("EarlyFive").setValue(!hashSet.isEmpty());
                // With pricing set, a prize worth zero or with no winners left hides the bonus
                // label; otherwise the adapter redraws rows from the new winners. Without pricing,
                // nothing on screen changes.
                if (ApplicationModel.getInstance().getPricingOptions() != null && ApplicationModel.getInstance()
                        .getEarlyFiveWinners() != null) {
                    if (ApplicationModel.getInstance().getPricingOptions().get(1) <= 0 || ApplicationModel
                            .getInstance().getEarlyFiveWinners().size() == 0) {
                        tvBonusId.setVisibility(View.INVISIBLE);
                    } else {
                        RecyclerView.Adapter adapter = lvTickets.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }

            } else if (type.equals(Arrays.asList(activity.getResources().getStringArray(R.array
                    .array_hg_ticket_options)).get(1))) {
                if (ApplicationModel.getInstance().getFourCornersWinners() != null && ApplicationModel.getInstance()
                        .getFourCornersWinners().size() != 0) {
                    hashSet = ApplicationModel.getInstance().getFourCornersWinners();
                }
                if (isChecked) {
                    hashSet.add(id);
                } else {
                    hashSet.remove(id);
                }
                ApplicationModel.getInstance().setFourCornersWinners(hashSet);
                databaseReference.child("FourCorners").setValue(!hashSet.isEmpty());
                if (ApplicationModel.getInstance().getPricingOptions() != null && ApplicationModel.getInstance()
                        .getFourCornersWinners() != null) {
                    if (ApplicationModel.getInstance().getPricingOptions().get(2) <= 0 || ApplicationModel
                            .getInstance().getFourCornersWinners().size() == 0) {
                        tvBonusId.setVisibility(View.INVISIBLE);
                    } else {
                        RecyclerView.Adapter adapter = lvTickets.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (type.equals(Arrays.asList(activity.getResources().getStringArray(R.array
                    .array_hg_ticket_options)).get(2))) {
                if (ApplicationModel.getInstance().getFirstRowWinners() != null && ApplicationModel
                        .getInstance().getFirstRowWinners().size() != 0) {
                    hashSet = ApplicationModel.getInstance().getFirstRowWinners();
                }
                if (isChecked) {
                    hashSet.add(id);
                } else {
                    hashSet.remove(id);
                }
                ApplicationModel.getInstance().setFirstRowWinners(hashSet);
                databaseReference.child("FirstRow").setValue(!hashSet.isEmpty());
                if (ApplicationModel.getInstance().getPricingOptions() != null && ApplicationModel.getInstance()
                        .getFirstRowWinners() != null) {
                    if (ApplicationModel.getInstance().getPricingOptions().get(3) <= 0 || ApplicationModel
                            .getInstance().getFirstRowWinners().size() == 0) {
                        tvBonusId.setVisibility(View.INVISIBLE);
                    } else {
                        RecyclerView.Adapter adapter = lvTickets.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (type.equals(Arrays.asList(activity.getResources().getStringArray(R.array
                    .array_hg_ticket_options)).get(3))) {
                if (ApplicationModel.getInstance().getSecondRowWinners() != null && ApplicationModel
                        .getInstance().getSecondRowWinners().size() != 0) {
                    hashSet = ApplicationModel.getInstance().getSecondRowWinners();
                }
                if (isChecked) {
                    hashSet.add(id);
                } else {
                    hashSet.remove(id);
                }
                ApplicationModel.getInstance().setSecondRowWinners(hashSet);
                databaseReference.child("SecondRow").setValue(!hashSet.isEmpty());
                if (ApplicationModel.getInstance().getPricingOptions() != null && ApplicationModel.getInstance()
                        .getSecondRowWinners() != null) {
                    if (ApplicationModel.getInstance().getPricingOptions().get(4) <= 0 || ApplicationModel
                            .getInstance().getSecondRowWinners().size() == 0) {
                        tvBonusId.setVisibility(View.INVISIBLE);
                    } else {
                        RecyclerView.Adapter adapter = lvTickets.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (type.equals(Arrays.asList(activity.getResources().getStringArray(R.array
                    .array_hg_ticket_options)).get(4))) {
                if (ApplicationModel.getInstance().getThirdRowWinners() != null && ApplicationModel
                        .getInstance().getThirdRowWinners().size() != 0) {
                    hashSet = ApplicationModel.getInstance().getThirdRowWinners();
                }
                if (isChecked) {
                    hashSet.add(id);
                } else {
                    hashSet.remove(id);
                }
                ApplicationModel.getInstance().setThirdRowWinners(hashSet);
                databaseReference.child("ThirdRow").setValue(!hashSet.isEmpty());
                if (ApplicationModel.getInstance().getPricingOptions() != null && ApplicationModel.getInstance()
                        .getThirdRowWinners() != null) {
                    if (ApplicationModel.getInstance().getPricingOptions().get(5) <= 0 || ApplicationModel
                            .getInstance().getThirdRowWinners().size() == 0) {
                        tvBonusId.setVisibility(View.INVISIBLE);
                    } else {
                        RecyclerView.Adapter adapter = lvTickets.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (type.equals(Arrays.asList(activity.getResources().getStringArray(R.array
                    .array_hg_ticket_options)).get(5))) {
                // Full housie also pauses the game. Without pricing, a non-empty winners set
                // pauses it. With pricing, the list always redraws, but the pause happens only
                // when the prize is worth more than zero and has a winner; otherwise the bonus
                // label is hidden.
                if (ApplicationModel.getInstance().getFullHousieWinners() != null && ApplicationModel.getInstance()
                        .getFullHousieWinners().size() != 0) {
                    hashSet = ApplicationModel.getInstance().getFullHousieWinners();
                }
                if (isChecked) {
                    hashSet.add(id);
                } else {
                    hashSet.remove(id);
                }
                ApplicationModel.getInstance().setFullHousieWinners(hashSet);
                databaseReference.child("FullHousie").setValue(!hashSet.isEmpty());
                if (ApplicationModel.getInstance().getPricingOptions() == null || ApplicationModel
                        .getInstance()
                        .getFullHousieWinners() == null) {
                    if (ApplicationModel.getInstance().getFullHousieWinners() != null && ApplicationModel
                            .getInstance()
                            .getFullHousieWinners().size() != 0) {
                        ApplicationModel.getInstance().setPaused(true);
                    }
                } else if (ApplicationModel.getInstance().getPricingOptions().get(6) <= 0 ||
                        ApplicationModel.getInstance().getFullHousieWinners().size() == 0) {
                    tvBonusId.setVisibility(View.INVISIBLE);
                    RecyclerView.Adapter adapter = lvTickets.getAdapter();
                    adapter.notifyDataSetChanged();
                } else {
                    RecyclerView.Adapter adapter = lvTickets.getAdapter();
                    adapter.notifyDataSetChanged();
                    ApplicationModel.getInstance().setPaused(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins an online game from a typed code: the first five characters are the game id and the
     * rest is the ticket id. For example, code 1234507 gives game 12345 and ticket 07. Codes
     * shorter than six characters are refused, so the ticket part always has at least one
     * character.
     */
    private void joinWithCode(EditText etGameTicketCode, Activity activity, AlertDialog dialog, View view) {
        String gameTicketCode = etGameTicketCode.getText().toString();

        // The network check comes first, so an offline user sees that toast even for a malformed
        // code.
        if (!HousiePreferences.isNetworkConnected(activity)) {
            HousiePreferences.showToast(activity, "No internet connection!!");
            return;
        }

        if (gameTicketCode.isEmpty() || gameTicketCode.length() < 6) {
            HousiePreferences.showToast(activity, "Empty or Invalid Ticket Code");
            return;
        }

        String gameId = gameTicketCode.substring(0, 5);
        String ticketId = gameTicketCode.substring(5);

        // The game id is stored before the lookup, so it stays set even when the code turns out to
        // be invalid.
        ApplicationModel.getInstance().setGameId(gameId);

        DatabaseReference myRef = DatabaseProvider.getInstance()
                .getRoot("MHousieDB")
                .child(gameId);

        DatabaseReference ticketRef = myRef.child("ticket").child(ticketId);

        // A single read of the ticket node decides the outcome; the listener is not kept for later
        // changes.
        ticketRef.addSingleValueListener(new DbValueListener() {
            @Override
            public void onError(DatabaseError databaseError) {

            }

            @Override
            public void onSnapshot(DataSnapshot dataSnapshot) {
                // The snapshot key is the ticket part of the code. A missing value means the
                // ticket does not exist, so only a stored ticket's key is read as its number.
                if (dataSnapshot.getKey() != null) {
                    String scanObject = dataSnapshot.getValue(String.class);

                    if (scanObject == null) {
                        Toast.makeText(activity, "Invalid Code", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The key "07" parses to 7, so leading zeros in the ticket part do not reach
                    // lastScannedId.
                    int id = Integer.parseInt(dataSnapshot.getKey());

                    HashMap<String, Object> item = new HashMap<>();
                    // The ticket number is recorded on the game node as lastScannedId before the
                    // play screen opens with the stored ticket text.
                    item.put("lastScannedId", id);
                    myRef.updateChildren(item);

                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("ScanObject", scanObject);
                    HousiePreferences.startActivitySafely(activity, PlayGameActivity.class, bundle, 0, HousiePreferences.NORMAL_ACTIVITY);
                    // The play screen is started first and this screen finishes afterwards,
                    // removing it from the back stack.
                    activity.finish();
                }
            }

        });

    }

    /**
     * Closes the join dialog before the permission request, so the system prompt or the scanner is
     * not shown behind it.
     */
    private void dismissAndScan(AlertDialog dialog, Activity activity, View view) {
        dialog.dismiss();
        requestCameraPermission(activity);
    }

    /**
     * Checks the pricing form in order: total present, total above zero, full housie above zero,
     * and remaining exactly zero. Only the first failing check shows its toast. When all pass, the
     * amounts are saved and a summary dialog lists each prize through the reward_points string.
     */
    private void validatePrices(EditText edtTotalPoints, Activity activity, EditText edtFullHousie, TextView tvRem,
                                EditText edtEarlyFive, EditText edtFourCorner, EditText edtFirstRow, EditText edtSecondRow,
                                EditText edtThirdRow, EditText costPerTicket, View v) {
        if (edtTotalPoints.getText().toString().length() == 0) {
            HousiePreferences.showToast(activity, "Please, enter Total Point!");
            edtTotalPoints.requestFocus();
        } else if (Integer.parseInt(edtTotalPoints.getText().toString()) == 0) {
            // A zero total is cleared from the field so the user types a new value instead of
            // editing the 0.
            edtTotalPoints.setText("");
            HousiePreferences.showToast(activity, "Please, enter value greater than zero for Total Point!");
        } else if (edtFullHousie.getText().toString().length() == 0 || Integer.parseInt(edtFullHousie
                .getText().toString()) <= 0) {
            HousiePreferences.showToast(activity, "Please, check Full Housie Point");
        } else if (Integer.parseInt(tvRem.getText().toString()) == 0) {

            Dialog priceDialog = new Dialog(activity);
            priceDialog.setCancelable(false);
            priceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            priceDialog.setContentView(R.layout.dialog_hg_price);

            // The font is applied to the whole dialog view tree after the content view is set, so
            // every text in the layout uses it.
            View view = priceDialog.getWindow().getDecorView().getRootView();
            HousiePreferences.applyFont(activity, view, "font/dimbo_regular.ttf");

            TextView tvEarlyFive = priceDialog.findViewById(R.id.tv_hg_dialog_early_five);
            TextView tvFourCorner = priceDialog.findViewById(R.id.tv_hg_dialog_four_corners);
            TextView tvFirstRow = priceDialog.findViewById(R.id.tv_hg_dialog_first_row);
            TextView tvSecondRow = priceDialog.findViewById(R.id.tv_hg_dialog_second_row);
            TextView tvThirdRow = priceDialog.findViewById(R.id.tv_hg_dialog_third_row);
            TextView tvFullHousie = priceDialog.findViewById(R.id.tv_hg_dialog_full_housie);

            Button btnEdit = priceDialog.findViewById(R.id.btn_hg_edit);
            Button btnContinue = priceDialog.findViewById(R.id.btn_hg_continue);

            String early5 = activity.getResources().getString(R.string.reward_points, edtEarlyFive.getText()
                    .toString());
            String corner4 = activity.getResources().getString(R.string.reward_points, edtFourCorner.getText()
                    .toString());
            String row1 = activity.getResources().getString(R.string.reward_points, edtFirstRow.getText()
                    .toString());
            String row2 = activity.getResources().getString(R.string.reward_points, edtSecondRow.getText()
                    .toString());
            String row3 = activity.getResources().getString(R.string.reward_points, edtThirdRow.getText()
                    .toString());
            String fh = activity.getResources().getString(R.string.reward_points, edtFullHousie.getText()
                    .toString());

            tvEarlyFive.setText(early5);
            tvFourCorner.setText(corner4);
            tvFirstRow.setText(row1);
            tvSecondRow.setText(row2);
            tvThirdRow.setText(row3);
            tvFullHousie.setText(fh);

            // The cost is rounded as in watchCostPerTicket, so 2.4 is saved as 2.
            int tn = Math.round(Float.parseFloat(costPerTicket.getText().toString()));
            int tp = Integer.parseInt(edtTotalPoints.getText().toString());
            int e5 = Integer.parseInt(edtEarlyFive.getText().toString());
            int f4 = Integer.parseInt(edtFourCorner.getText().toString());
            int r1 = Integer.parseInt(edtFirstRow.getText().toString());
            int r2 = Integer.parseInt(edtSecondRow.getText().toString());
            int r3 = Integer.parseInt(edtThirdRow.getText().toString());
            int fhPoints = Integer.parseInt(edtFullHousie.getText().toString());
            int rm = Integer.parseInt(tvRem.getText().toString());

            // Amounts are saved before the dialog shows, so they stay stored even if the user then
            // chooses Edit and changes the form.
            HousiePreferences.saveGameAmounts(activity, tn, tp, e5, f4, r1, r2, r3, fhPoints, rm);

            priceDialog.show();

            // Edit only closes the dialog; Continue builds the pricing map from the field values
            // as they are at that moment.
            btnEdit.setOnClickListener(editView -> dismissDialog(priceDialog, editView));

            btnContinue.setOnClickListener(continueView -> saveAndStartGame(edtEarlyFive, edtFourCorner, edtFirstRow,
                    edtSecondRow, edtThirdRow,
                    edtFullHousie, edtTotalPoints, priceDialog, activity, continueView));
        } else {
            HousiePreferences.showToast(activity, "Please, check Remaining Point, should be zero!");
        }
    }

    /**
     * Builds the pricing map keyed 0 to 6: key 0 is the total points, keys 1 to 6 are early five,
     * four corners, first, second and third row, and full housie, the same keys updateTicketOption
     * reads. Empty prize fields count as 0, but the total must hold a number.
     */
    private void saveAndStartGame(EditText edtEarlyFive, EditText edtCorner, EditText edtFirstRow, EditText edtSecondRow, EditText edtThirdRow,
                                  EditText edtFullHousie, EditText edtTotalPoints, Dialog priceDialog, Activity activity, View view) {
        int edtEarlyFive1 = edtEarlyFive.getText().toString().equals("") ? 0 : Integer.valueOf(edtEarlyFive
                .getText().toString());
        int edtCorner1 = edtCorner.getText().toString().equals("") ? 0 : Integer.valueOf(edtCorner.getText()
                .toString());
        int edtFirstRow1 = edtFirstRow.getText().toString().equals("") ? 0 : Integer.valueOf(edtFirstRow.getText
                ().toString());
        int edtSecondRow1 = edtSecondRow.getText().toString()
                .equals("") ? 0 : Integer.valueOf(edtSecondRow.getText().toString());
        int edtThirdRow1 = edtThirdRow.getText().toString()
                .equals("") ? 0 : Integer.valueOf(edtThirdRow.getText().toString());
        int edtFullHousie1 = edtFullHousie.getText().toString()
                .equals("") ? 0 : Integer.valueOf(edtFullHousie.getText().toString());
        HashMap<Integer, Integer> pricingOptions = new HashMap<>();
        pricingOptions.put(0, Integer.valueOf(edtTotalPoints.getText().toString()));
        pricingOptions.put(1, edtEarlyFive1);
        pricingOptions.put(2, edtCorner1);
        pricingOptions.put(3, edtFirstRow1);
        pricingOptions.put(4, edtSecondRow1);
        pricingOptions.put(5, edtThirdRow1);
        pricingOptions.put(6, edtFullHousie1);
        ApplicationModel.getInstance().setPricingOptions(pricingOptions);
        // The dialog closes first and the board opens after a 500 ms delay, started from the
        // timer's own thread.
        priceDialog.cancel();
        Timer swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The one task is running, so the timer's thread can end with it.
                swipeTimer.cancel();
                // With a new ticket the board opens on top of the current screens; otherwise the
                // new-task and clear-task flags make the board the only screen in its task.
                if (ApplicationModel.getInstance().isNewTicket()) {
                    HousiePreferences.startActivitySafely(activity, NumberBoardActivity.class, null, 0, HousiePreferences.NORMAL_ACTIVITY);
                } else {
                    HousiePreferences.startActivitySafely(activity, NumberBoardActivity.class, null, Intent
                            .FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_CLEAR_TASK, HousiePreferences.NORMAL_ACTIVITY);
                }
            }
        }, 500);
    }


    /**
     * Dispatches every bound click by view id. Apart from the click guard, it reads network state
     * once up front for the cases that need it.
     */
    private void onMenuClick(View view, Activity activity, View v) {
        // Navigation buttons skip the one second click guard
        if (view.getId() != R.id.ibtn_hg_left_navigation && view.getId() != R.id.ibtn_hg_right_navigation
                && SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        boolean isNetworkConnected = HousiePreferences.isNetworkConnected(activity);
        switch (v.getId()) {
            // A new game removes the old game node when there is a game id, then resets shared
            // state and opens the QR ticket screen.
            case R.id.btn_hg_new_game:
                String gameId = ApplicationModel.getInstance().getGameId();
                if (gameId != null && !gameId.isEmpty()) {
                    DatabaseReference myRef = DatabaseProvider.getInstance().getRoot("MHousieDB");
                    myRef.child(gameId).setValue(null);
                }
                resetGameState(activity);
                HousiePreferences.startActivitySafely(activity, QRCodeTicketActivity.class, null, 0, HousiePreferences.NORMAL_ACTIVITY);
                break;
            case R.id.ibtn_hg_bar_code_scanner:
                // Adding a ticket: a count of 0 becomes 1 and old QR bitmaps are dropped, while a
                // count of 3 stays 3. The new-ticket flag set here changes later behaviour, such
                // as back on the QR screen and the divisor in setPriceText.
                int totalTickets = ApplicationModel.getInstance().getTotalTickets();
                ApplicationModel.getInstance().setTotalTickets(totalTickets == 0 ? 1 : totalTickets);
                ApplicationModel.getInstance().setNewTicket(true);
                if (totalTickets == 0) {
                    ApplicationModel.getInstance().setQrBitmaps(null);
                }
                HousiePreferences.startActivitySafely(activity, QRCodeTicketActivity.class, null, 0, HousiePreferences.NORMAL_ACTIVITY);
                break;
            case R.id.btn_hg_next:
                break;
            case R.id.btn_hg_search_ticket:
                searchTicket(activity, activity.findViewById(R.id.edt_hg_search_ticket),
                        activity.findViewById(R.id.rv_hg_tickets));
                break;
            // Close removes the game node, clears each prize counter and flag, unmutes, resets
            // preferences and the device id, then finishes and goes home. Unlike resetGameState,
            // the model's winners, tickets and game id are left as they were.
            case R.id.ibtn_hg_close:
                String deviceId = ApplicationModel.getInstance().getGameId();
                DatabaseReference databaseReference = DatabaseProvider.getInstance().getRoot("MHousieDB").child(deviceId);
                databaseReference.setValue(null);
                HousiePreferences.setListUpdated(activity, 0);
                HousiePreferences.setUpdated(activity, false);
                HousiePreferences.setListUpdatedFourCorner(activity, 0);
                HousiePreferences.setListUpdatedFirstRow(activity, 0);
                HousiePreferences.setListUpdatedSecondRow(activity, 0);
                HousiePreferences.setListUpdatedThirdRow(activity, 0);
                HousiePreferences.setListUpdatedFullHousie(activity, 0);
                HousiePreferences.setUpdatedFourCorner(activity, false);
                HousiePreferences.setUpdatedFirstRow(activity, false);
                HousiePreferences.setUpdatedSecondRow(activity, false);
                HousiePreferences.setUpdatedThirdRow(activity, false);
                HousiePreferences.setUpdatedFullHousie(activity, false);
                ApplicationModel.getInstance().setMuted(false);
                HousiePreferences.resetAll(activity);
                HousiePreferences.setDeviceId(activity, "");
                activity.finish();
                // Clear-top with single-top brings an existing home screen forward instead of
                // stacking a new one on top.
                HousiePreferences.startActivitySafely(activity, HomeActivity.class, null, Intent
                        .FLAG_ACTIVITY_CLEAR_TOP | Intent
                        .FLAG_ACTIVITY_SINGLE_TOP, HousiePreferences.NORMAL_ACTIVITY);
                break;
            // The true flag makes a Yes load the next ticket instead of starting the game.
            case R.id.ibtn_hg_right_navigation:
                confirmScanned(activity, true);
                break;
            // The direct-game flag chosen here decides where admin play goes next: straight to the
            // board, or to the next screen.
            case R.id.btn_hg_start_game_without_price:
                ApplicationModel.getInstance().setDirectGame(true);
                startGameIfReady(isNetworkConnected, activity);
                break;
            case R.id.btn_hg_start_game:
                ApplicationModel.getInstance().setDirectGame(false);
                startGameIfReady(isNetworkConnected, activity);
                break;
            // Direct game starts the board with no pricing after a full reset.
            case R.id.btn_hg_direct_game:
                resetGameState(activity);
                ApplicationModel.getInstance().setPricingOptions(null);
                HousiePreferences.startActivitySafely(activity, NumberBoardActivity.class, null, 0, HousiePreferences.NORMAL_ACTIVITY);
                break;
            case R.id.btn_hg_join_game:
                showJoinGameDialog(activity);
                break;
            // Back depends on the current activity's local class name. The board and play screens
            // ask before leaving; the options screen mutes, restarts prize sync when online and
            // returns to the board; the QR screen either lowers the ticket count or clears the
            // game and goes home; the pricing screen returns to the QR screen; any other screen
            // just finishes.
            case R.id.ibtn_hg_menu_back:
                HousiePreferences.hideKeyboard(view);
                if (activity.getLocalClassName().equals(NumberBoardActivity.class.getSimpleName()) ||
                        activity.getLocalClassName().equals(PlayGameActivity.class.getSimpleName())) {
                    AlertDialogs.showExitDialog(activity, "Do you really want to go back ?");
                } else if (activity.getLocalClassName().equals(OptionsAndResultActivity.class.getSimpleName())) {
                    ApplicationModel.getInstance().setMuted(true);
                    if (isNetworkConnected) {
                        syncPrizeListeners(activity);
                        HousiePreferences.startActivitySafely(activity, NumberBoardActivity.class, null, 0, HousiePreferences.NORMAL_ACTIVITY);
                    } else {
                        HousiePreferences.showToast(activity, "Please check internet connection");
                        HousiePreferences.startActivitySafely(activity, NumberBoardActivity.class, null, 0, HousiePreferences.NORMAL_ACTIVITY);
                    }
                } else if (activity.getLocalClassName().equals(QRCodeTicketActivity.class.getSimpleName())) {
                    // With the new-ticket flag set, back lowers the ticket count by one, for
                    // example 5 becomes 4, and returns to the board.
                    if (ApplicationModel.getInstance().isNewTicket()) {
                        ApplicationModel.getInstance().setTotalTickets(ApplicationModel.getInstance()
                                .getTotalTickets() - 1);
                        HousiePreferences.startActivitySafely(activity, NumberBoardActivity.class, null, 0, HousiePreferences.NORMAL_ACTIVITY);
                    } else {
                        clearGameData(activity);
                        HousiePreferences.startActivitySafely(activity, HomeActivity.class, null, 0, HousiePreferences.NORMAL_ACTIVITY);
                    }
                } else if (activity.getLocalClassName().equals(PricingActivity.class.getSimpleName())) {
                    // pricingBack stays set until a Yes in the scanned-ticket dialog.
                    pricingBack = true;
                    if (!ApplicationModel.getInstance().isAdminPlaying()) {
                        confirmPlayGame(activity, true, false);
                    }
                    HousiePreferences.startActivitySafely(activity, QRCodeTicketActivity.class, null, 0, HousiePreferences.NORMAL_ACTIVITY);
                } else {
                    System.out.println("activity.finish()");
                    activity.finish();
                }
                break;
            // The tag on the options button decides what happens. Home removes the game and resets
            // state only when there is a game id and a network. Other tags open the options screen
            // when any ticket exists, or show a toast when none does. With no tag, nothing
            // happens.
            case R.id.ibtn_hg_menu_options:
                Bundle bundle = new Bundle();
                bundle.putString("FromActivity", activity.getLocalClassName());
                ImageButton ibtnMenuOptions = activity.findViewById(R.id.ibtn_hg_menu_options);
                if (ibtnMenuOptions.getTag() != null) {
                    if (ibtnMenuOptions.getTag().toString().equals("Home")) {
                        String deviceId2 = ApplicationModel.getInstance().getGameId();
                        if (!deviceId2.isEmpty() && isNetworkConnected) {
                            DatabaseReference myRef = DatabaseProvider.getInstance().getRoot("MHousieDB");
                            myRef.child(deviceId2).setValue(null);
                            resetGameState(activity);
                            HousiePreferences.startActivitySafely(activity, HomeActivity.class, null, Intent
                                    .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                                    .FLAG_ACTIVITY_CLEAR_TASK, HousiePreferences.NORMAL_ACTIVITY);
                        }
                    } else if (ApplicationModel.getInstance().getTotalTickets() != 0) {
                        HousiePreferences.startActivitySafely(activity, OptionsAndResultActivity.class, bundle, 0, HousiePreferences.NORMAL_ACTIVITY);
                    } else {
                        Toast.makeText(activity, "No ticket id is active", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Music toggles on whether the service is running, not on the stored setting; the
            // music-off flag and the icon then follow the new state.
            case R.id.ibtn_hg_music:
                Intent intent = new Intent(activity, BackgroundMusicService.class);
                ImageButton ibtnMusic = activity.findViewById(R.id.ibtn_hg_music);
                if (HousiePreferences.isServiceRunning(activity, BackgroundMusicService.class)) {
                    HousiePreferences.setMusicOff(activity, true);
                    ibtnMusic.setImageResource(R.drawable.hg_volume_off);
                    activity.stopService(intent);
                } else {
                    HousiePreferences.setMusicOff(activity, false);
                    ibtnMusic.setImageResource(R.drawable.hg_volume_on);
                    activity.startService(intent);
                }
                break;
            // The draw button and the back button are disabled and dimmed here, and the options
            // button too until four numbers have been drawn.
            case R.id.btn_hg_random_number:
                v.setEnabled(false);
                v.setAlpha(0.5f);
                ImageButton ibtnMenuBack = activity.findViewById(R.id.ibtn_hg_menu_back);
                ImageButton ibtnMenuOptions2 = activity.findViewById(R.id.ibtn_hg_menu_options);
                ibtnMenuBack.setEnabled(false);
                ibtnMenuOptions2.setEnabled(false);
                ibtnMenuBack.setAlpha(0.5f);
                ibtnMenuOptions2.setAlpha(0.5f);
                this.drawnNumbers = ApplicationModel.getInstance().getPickedNumbers();
                if (this.drawnNumbers == null) {
                    this.drawnNumbers = new LinkedHashSet<>();
                    ApplicationModel.getInstance().setPickedNumbers(this.drawnNumbers);
                }
                if (blinkAnimation == null)
                    blinkAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim
                            .hg_blinking);
                drawNumber();
                NumberCallAnimator.announceNumber(activity, blinkAnimation, this.lastNumber, this.drawnNumbers);
                // From four drawn numbers on, each row prize whose winners set is non-empty and
                // whose stored counter is non-zero but below the drawn count gets its updated flag
                // set. For example, a first-row counter of 5 with 7 numbers drawn sets it, while a
                // counter of 0 never does. Full housie is not checked here.
                if (this.drawnNumbers.size() >= 4) {
                    ibtnMenuOptions2.setEnabled(true);
                    ibtnMenuOptions2.setAlpha(1.0f);
                    if (ApplicationModel.getInstance().getEarlyFiveWinners() != null && !ApplicationModel
                            .getInstance().getEarlyFiveWinners().isEmpty() && (HousiePreferences
                            .getListUpdated(activity) != 0 && HousiePreferences
                            .getListUpdated(activity) < this.drawnNumbers.size())) {
                        HousiePreferences.setUpdated(activity, true);
                    }
                    if (ApplicationModel.getInstance().getFourCornersWinners() != null && !ApplicationModel
                            .getInstance().getFourCornersWinners().isEmpty() && (HousiePreferences
                            .getListUpdatedFourCorner(activity) != 0
                            && HousiePreferences.getListUpdatedFourCorner(activity) < this.drawnNumbers.size())) {
                        HousiePreferences.setUpdatedFourCorner(activity, true);
                    }
                    if (ApplicationModel.getInstance().getFirstRowWinners() != null && !ApplicationModel
                            .getInstance().getFirstRowWinners().isEmpty() && (HousiePreferences
                            .getListUpdatedFirstRow(activity) != 0
                            && HousiePreferences.getListUpdatedFirstRow(activity) < this.drawnNumbers.size())) {
                        HousiePreferences.setUpdatedFirstRow(activity, true);
                    }
                    if (ApplicationModel.getInstance().getSecondRowWinners() != null && !ApplicationModel
                            .getInstance().getSecondRowWinners().isEmpty() && (HousiePreferences
                            .getListUpdatedSecondRow(activity) != 0
                            && HousiePreferences.getListUpdatedSecondRow(activity) < this.drawnNumbers.size())) {
                        HousiePreferences.setUpdatedSecondRow(activity, true);
                    }
                    if (ApplicationModel.getInstance().getThirdRowWinners() != null && !ApplicationModel
                            .getInstance().getThirdRowWinners().isEmpty() && (HousiePreferences
                            .getListUpdatedThirdRow(activity) != 0
                            && HousiePreferences.getListUpdatedThirdRow(activity) < this.drawnNumbers.size())) {
                        HousiePreferences.setUpdatedThirdRow(activity, true);
                    }
                } else {
                    ibtnMenuOptions2.setEnabled(false);
                    ibtnMenuOptions2.setAlpha(0.5f);
                }
                break;
            case R.id.ibtn_hg_music_random_number:
                ImageButton ibtnMusicRandomNumber = activity.findViewById(R.id
                        .ibtn_hg_music_random_number);
                // Number speech toggles on the stored setting, and the icon follows it.
                if (!HousiePreferences.isNumberSpeechOn(activity)) {
                    HousiePreferences.setNumberSpeechOn(activity, true);
                    ibtnMusicRandomNumber.setImageResource(R.drawable.hg_volume_on);
                } else {
                    HousiePreferences.setNumberSpeechOn(activity, false);
                    ibtnMusicRandomNumber.setImageResource(R.drawable.hg_volume_off);
                }
                break;
            // A click on the ticket-count field shows its cursor again, after bindNoTicketsTouch
            // hid it.
            case R.id.edt_hg_no_tickets:
                EditText edtTotalTickets = activity.findViewById(R.id.edt_hg_no_tickets);
                edtTotalTickets.setCursorVisible(true);
                break;

        }
    }

    /**
     * Sets the ticket count and starts loading that ticket's QR data. For a normal next ticket the
     * count grows by one, and when online a first ticket jumps to 2, so online 0 becomes 2 and 3
     * becomes 4. For the start-game and admin-play paths the count is used as it is. The left
     * navigation button is dimmed and disabled, and the right one is shown at full strength.
     */
    @SuppressLint("SetTextI18n")
    private void showTicket(Activity activity, String whichItemClicked) {
        try {
            TextView tvTickets = activity.findViewById(R.id.tv_hg_tickets);
            ImageButton ibtnLeftNavigation = activity.findViewById(R.id.ibtn_hg_left_navigation
            );
            ImageButton ibtnRightNavigation = activity.findViewById(R.id.ibtn_hg_right_navigation
            );
            int ticketCount = ApplicationModel.getInstance().getTotalTickets();
            ibtnLeftNavigation.setAlpha(0.5f);
            ibtnLeftNavigation.setEnabled(false);
            ibtnRightNavigation.setAlpha(1.0f);
            if (!whichItemClicked.equalsIgnoreCase("Pressed Start Game") && !whichItemClicked
                    .equalsIgnoreCase("Admin Play")) {
                ticketCount++;
                if (HousiePreferences.isNetworkConnected(activity) && ticketCount == 1) {
                    ticketCount++;
                }
            }
            // The count is stored before the loader starts, so the loader and the label both use
            // the same number.
            ApplicationModel.getInstance().setTotalTickets(ticketCount);
            new QrTicketLoader(activity, ticketCount, listener, "RIGHT_ONLINE").execute();
            tvTickets.setText("Ticket No. " + ticketCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether the current ticket number was scanned, treating a count of 0 as ticket 1.
     * whichItemClicked is true from right navigation and false from the start buttons; Yes and No
     * both pass it on.
     */
    private void confirmScanned(Activity activity, boolean whichItemClicked) {
        int id = ApplicationModel.getInstance().getTotalTickets() == 0 ? 1 : ApplicationModel.getInstance()
                .getTotalTickets();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.hg_AlertDialog
        );
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Is ticket number " + id + " scanned ?");
        alertDialog.setPositiveButton("Yes", (dialog, which) -> {
            onScannedConfirm(id, whichItemClicked, activity, dialog, which);
        });
        alertDialog.setNegativeButton("No", (dialog, which) -> {
            handleStartChoice(id, activity, whichItemClicked, dialog, which);
        });

        alertDialog.create().show();
    }

    /**
     * No to the scanned question. For ticket 1 or 2 the minimum-players alert shows. For a start
     * click while pricingBack is clear and no admin is playing, the unscanned ticket is dropped,
     * for example 4 becomes 3, and the admin is asked to play. With the admin already playing, the
     * next screen opens. From right navigation, nothing else happens.
     */
    private void handleStartChoice(int id, Activity activity, boolean whichItemClicked, DialogInterface dialog,
                                   int which) {
        dialog.cancel();
        if (id == 2 || id == 1) {
            showMinPlayersAlert(activity);
        } else if (!whichItemClicked && !pricingBack) {
            if (!ApplicationModel.getInstance().isAdminPlaying()) {
                ApplicationModel.getInstance().setTotalTickets(id - 1);
                confirmPlayGame(activity, false, ApplicationModel.getInstance().isDirectGame());
            } else {
                HousiePreferences.openNextScreen(activity);
            }
        }
    }

    /**
     * Yes to the scanned question makes that ticket the selected one. From right navigation the
     * next ticket loads. From a start click, pricingBack is cleared and either the admin is asked
     * to play, or, with the admin already playing, the next ticket loads and the next screen
     * opens.
     */
    private void onScannedConfirm(int id, boolean whichItemClicked, Activity activity, DialogInterface dialog,
                                  int which) {
        ApplicationModel.getInstance().setSelectedTicket(id);
        if (whichItemClicked) {
            showTicket(activity, "RIGHT");
        } else {
            pricingBack = false;
            if (!ApplicationModel.getInstance().isAdminPlaying()) {
                confirmPlayGame(activity, false, ApplicationModel.getInstance().isDirectGame());
            } else {
                showTicket(activity, "RIGHT");
                HousiePreferences.openNextScreen(activity);
            }
        }
    }

    /**
     * Asks only for a start click while no admin is playing; in every other case it returns
     * without showing anything.
     */
    private void confirmPlayGame(Activity activity, boolean whichItemClicked, boolean directGame) {
        if (!whichItemClicked && !ApplicationModel.getInstance().isAdminPlaying()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.hg_AlertDialog
            );
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Do you want to play game?");
            alertDialog.setPositiveButton("Yes", (dialog, which) -> {
                onAdminPlayConfirmed(activity, directGame, dialog, which);
            });
            alertDialog.setNegativeButton("No", (dialog, which) -> {
                onStartGameConfirmed(activity, dialog, which);
            });

            alertDialog.create().show();
        }
    }

    /**
     * The admin joins as one more ticket: a count of 5 becomes 6, which is stored as ticket index,
     * total and selected ticket, and the admin's ticket text is copied from the model's ticket
     * code. showTicket runs in admin mode so the count is not raised again. lastScannedId gets the
     * new number, then a direct game goes to the board and any other game to the next screen.
     */
    private void onAdminPlayConfirmed(Activity activity, boolean directGame, DialogInterface dialog, int which) {
        int totalTicket = ApplicationModel.getInstance().getTotalTickets();
        totalTicket += 1;
        ApplicationModel.getInstance().setTicketIndex(totalTicket);
        ApplicationModel.getInstance().setTicketNumbersText(new StringBuilder(ApplicationModel.getInstance()
                .getTicketCode()));
        ApplicationModel.getInstance().setAdminPlaying(true);
        ApplicationModel.getInstance().setTotalTickets(totalTicket);
        ApplicationModel.getInstance().setSelectedTicket(totalTicket);
        showTicket(activity, "Admin Play");
        String gameId = ApplicationModel.getInstance().getGameId();
        DatabaseReference myRef = DatabaseProvider.getInstance().getRoot("MHousieDB").child(gameId);
        HashMap<String, Object> item = new HashMap<>();
        item.put("lastScannedId", totalTicket);
        myRef.updateChildren(item);
        if (!directGame) {
            HousiePreferences.openNextScreen(activity);
        } else {
            HousiePreferences.startActivitySafely(activity, NumberBoardActivity.class, null, 0, HousiePreferences.NORMAL_ACTIVITY);
        }
    }

    /**
     * No to admin play: the game goes on with only the scanned tickets, and showTicket keeps the
     * count as it is.
     */
    private void onStartGameConfirmed(Activity activity, DialogInterface dialog, int which) {
        dialog.cancel();
        ApplicationModel.getInstance().setAdminPlaying(false);
        showTicket(activity, "Pressed Start Game");
        HousiePreferences.openNextScreen(activity);
    }

    /**
     * Any editor action runs the search; returning false leaves the action to the editor's default
     * handling as well.
     */
    private boolean onSearchKey(Activity activity, EditText edtSearchTicket, RecyclerView lvTickets, View v, int
            actionId, KeyEvent event) {
        searchTicket(activity, edtSearchTicket, lvTickets);
        return false;
    }

    /**
     * Toggles a ticket number between the NotChoosed and Choosed tags, switching background and
     * text colour to match. The tag must already be set on the view, since it is read as text.
     */
    private static boolean onNumberTouch(TextView tvColumn1, LinearLayout llRoundNumber1, Activity activity, View v,
                                         MotionEvent event) {
        if (tvColumn1.getTag().toString().equals("NotChoosed")) {
            tvColumn1.setTag("Choosed");
            llRoundNumber1.setGravity(Gravity.CENTER);
            llRoundNumber1.setBackgroundResource(R.drawable.hg_number_tk_background);
            tvColumn1.setTextColor(ContextCompat.getColor(activity, R.color.color_hg_app_text));
        } else {
            tvColumn1.setTag("NotChoosed");
            llRoundNumber1.setBackgroundResource(0);
            tvColumn1.setTextColor(ContextCompat.getColor(activity, R.color.color_hg_tickets_text));
        }
        return false;
    }

    /**
     * Scrolls the ticket list to the entered number, which is 1-based, so ticket 3 is position 2.
     * An empty entry, zero, or a number above the total shows a toast instead, and the last two
     * also clear the field.
     */
    private void searchTicket(Activity activity, EditText edtSearchTicket, RecyclerView lvTickets) {
        try {
            String message;
            if (edtSearchTicket.getText().toString().length() == 0) {
                message = "Please, enter  Ticket No";
            } else if (Integer.valueOf(edtSearchTicket.getText().toString()) == 0) {
                edtSearchTicket.setText("");
                message = "Please, check Ticket No";
            } else if (Integer.valueOf(edtSearchTicket.getText().toString()) > ApplicationModel.getInstance()
                    .getTotalTickets()) {
                edtSearchTicket.setText("");
                message = "Please, check total tickets are  " + String.valueOf(ApplicationModel.getInstance()
                        .getTotalTickets());
            } else {
                HousiePreferences.hideKeyboard(edtSearchTicket);
                lvTickets.getLayoutManager().scrollToPosition(Integer.valueOf(edtSearchTicket.getText()
                        .toString()) - 1);
                return;
            }
            HousiePreferences.showToast(activity, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Draws a number from 1 to 90 that has not been drawn yet
    private void drawNumber() {
        // Adding a number that was already drawn leaves the set size unchanged, so the loop keeps
        // drawing until the size grows by one. The result is a number from 1 to 90 that was not
        // drawn before; once all 90 are in the set, one draw repeats a called number.
        try {
            if (drawnNumbers.size() == 0) {
                // The first draw needs no loop, since an empty set cannot already hold the number.
                this.lastNumber = this.random.nextInt(90) + 1;
                drawnNumbers.add(this.lastNumber);
            } else {
                int lastNumbersSize;
                int newHashSetSize;

                lastNumbersSize = drawnNumbers.size();
                do {
                    this.lastNumber = this.random.nextInt(90) + 1;
                    drawnNumbers.add(this.lastNumber);
                    newHashSetSize = drawnNumbers.size();
                } while (newHashSetSize == lastNumbersSize && lastNumbersSize < 90);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remaining is the total minus all six prize fields, with empty fields counted as 0. For
     * example, a total of 100 with five prizes of 14 and a full housie of 30 leaves 0, which
     * validatePrices requires. When called from the watchers in bindPriceFields, a parse failure
     * here is caught and printed there.
     */
    public void updateRemainingPoints(EditText edtPoints, EditText edtEarlyFive, EditText edtFourCorner, EditText edtFirstRow
            , EditText edtSecondRow, EditText edtThirdRow,
                                       EditText edtFullHousie, TextView tvRem) {
        int ef = edtEarlyFive.getText().toString().equals("") ? 0 : Integer.valueOf(edtEarlyFive
                .getText().toString());
        int fc = edtFourCorner.getText().toString().equals("") ? 0 : Integer.valueOf(edtFourCorner.getText()
                .toString());
        int fr = edtFirstRow.getText().toString().equals("") ? 0 : Integer.valueOf(edtFirstRow.getText()
                .toString());

        int sr = edtSecondRow.getText().toString().equals("") ? 0 : Integer.valueOf(edtSecondRow.getText().toString());

        int tr = edtThirdRow.getText().toString().equals("") ? 0 : Integer.valueOf(edtThirdRow.getText().toString());

        int fh = !edtFullHousie.getText().toString().equals("") ? Integer.valueOf(edtFullHousie
                .getText().toString()) : 0;
        int tp = Integer.valueOf(edtPoints.getText().toString()) - ef - fc - fr - sr - tr - fh;

        tvRem.setText(String.valueOf(tp));
    }

    public void syncPrizeListeners(Activity activity) {
        // Each prize child is set to whether that prize's winners set is non-empty, for EarlyFive,
        // FourCorners, FirstRow, SecondRow and ThirdRow. The path uses the device id from
        // HousiePreferences.
        String deviceId = HousiePreferences.getDeviceId(activity);

        DatabaseReference earlyFive = DatabaseProvider.getInstance().getRoot("MHousieDB").child(deviceId).child
                ("EarlyFive");
        earlyFive.addValueListener(new DbValueListener() {

            @Override
            public void onError(DatabaseError databaseError) {

            }

            @Override
            public void onSnapshot(DataSnapshot dataSnapshot) {
                // Writes only when the snapshot sits under this device id node; a null parent key
                // ends the callback without a write.
                String parentKey = dataSnapshot.getRef().getParent().getKey();
                if (parentKey == null) {
                    return;
                }
                if (parentKey.equals(deviceId)) {
                    earlyFive.setValue(ApplicationModel.getInstance().getEarlyFiveWinners() != null &&
                            ApplicationModel.getInstance().getEarlyFiveWinners().size() != 0);
                }
            }

        });
        DatabaseReference fourCorner = DatabaseProvider.getInstance().getRoot("MHousieDB").child(deviceId).child("FourCorners");
        fourCorner.addValueListener(new DbValueListener() {
            @Override
            public void onError(DatabaseError databaseError) {

            }

            @Override
            public void onSnapshot(DataSnapshot dataSnapshot) {
                // FourCorners writes on every snapshot, without the parent key check the other
                // prizes use.
                fourCorner.setValue(ApplicationModel.getInstance().getFourCornersWinners() != null && ApplicationModel
                        .getInstance().getFourCornersWinners().size() != 0);
            }
        });
        DatabaseReference firstRow = DatabaseProvider.getInstance().getRoot("MHousieDB").child(deviceId).child("FirstRow");
        firstRow.addValueListener(new DbValueListener() {
            @Override
            public void onError(DatabaseError databaseError) {

            }

            @Override
            public void onSnapshot(DataSnapshot dataSnapshot) {
                // Same parent check as EarlyFive, so only the node under this device id is
                // rewritten from the local first-row winners.
                String parentKey = dataSnapshot.getRef().getParent().getKey();
                if (parentKey == null) {
                    return;
                }
                if (parentKey.equals(deviceId)) {
                    firstRow.setValue(ApplicationModel.getInstance().getFirstRowWinners() != null && ApplicationModel
                            .getInstance().getFirstRowWinners().size() != 0);
                }
            }

        });
        DatabaseReference secondRow = DatabaseProvider.getInstance().getRoot("MHousieDB").child(deviceId).child("SecondRow");
        secondRow.addValueListener(new DbValueListener() {
            @Override
            public void onError(DatabaseError databaseError) {

            }

            @Override
            public void onSnapshot(DataSnapshot dataSnapshot) {
                // Second row follows the same pattern, writing whether the local second-row
                // winners set is non-empty.
                String parentKey = dataSnapshot.getRef().getParent().getKey();
                if (parentKey == null) {
                    return;
                }
                if (parentKey.equals(deviceId)) {
                    secondRow.setValue(ApplicationModel.getInstance().getSecondRowWinners() != null && ApplicationModel
                            .getInstance().getSecondRowWinners().size() != 0);
                }
            }

        });
        DatabaseReference thirdRow = DatabaseProvider.getInstance().getRoot("MHousieDB").child(deviceId).child("ThirdRow");
        thirdRow.addValueListener(new DbValueListener() {
            @Override
            public void onError(DatabaseError databaseError) {

            }

            @Override
            public void onSnapshot(DataSnapshot dataSnapshot) {
                // Third row follows the same pattern, and as in showGameOver these listeners stay
                // attached after this method returns.
                String parentKey = dataSnapshot.getRef().getParent().getKey();
                if (parentKey == null) {
                    return;
                }
                if (parentKey.equals(deviceId)) {
                    thirdRow.setValue(ApplicationModel.getInstance().getThirdRowWinners() != null && ApplicationModel
                            .getInstance().getThirdRowWinners().size() != 0);
                }
            }

        });
    }
}
