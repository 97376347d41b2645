/*
 * Game board screen. It holds a GridView fed by NumberBoardAdapter, a draw button with a text view
 * for the drawn number and, when the admin is also playing, the admin's ticket as a table of three
 * rows of nine cells. onCreate builds the grid, loads the ticket from ApplicationModel and binds
 * the header buttons through HousieScreenController. One second later it stores the grid cell
 * positions back in ApplicationModel. onResume calls showGameOver if the model reports paused,
 * loads the ticket if that has not happened yet, then runs updateLayout. updateLayout switches
 * between ticket and drawn number and places the draw button below whichever is shown.
 */
package com.galvedex.housie;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;

import unnamed.AlertDialogs;
import unnamed.ApplicationModel;
import unnamed.BaseActivity;
import android.support.v4.content.ContextCompat;
import unnamed.HousieScreenController;
import unnamed.HousiePreferences;
import unnamed.NumberBoardAdapter;

public class NumberBoardActivity extends BaseActivity {
    /**
     * These four views are static, so they point at the views of the most recently created
     * instance; each initViews call overwrites them.
     */
    public static Button randomNumberButton;
    public static TableLayout ticketNumbersTable;
    public static TextView ticketIdText;
    public static TextView randomNumberText;
    ImageButton menuBackButton, barCodeScannerButton, menuOptionsButton, musicButton;
    GridView numbersGrid;
    NumberBoardAdapter numbersAdapter;
    LinearLayout choosedNumbersLayout;
    HousieScreenController uiHelper = new HousieScreenController();
    /**
     * Set once the admin ticket has been built, so later onResume calls do not add a second set of
     * rows to the table.
     */
    private boolean ticketLoaded;

    public NumberBoardActivity() {
        super(R.layout.activity_hg_number_board);
    }

    @Override
    public void onBackPressed() {
        AlertDialogs.showExitDialog(this, "Do you really want to go back ?");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HousiePreferences.applyFont(this, getWindow().getDecorView().getRootView(), "font/dimbo_regular.ttf");

        initViews();
        // setupAdapter needs the grid found by initViews, and loadTicket needs the table, so this
        // order must stay.
        setupAdapter();
        loadTicket();
        uiHelper.bindMenuClick(this, randomNumberButton);
        uiHelper.bindMenuClick(this, menuBackButton);
        uiHelper.bindMenuClick(this, menuOptionsButton);
        uiHelper.bindMenuClick(this, barCodeScannerButton);
        uiHelper.bindMenuClick(this, musicButton);

        // The speaker icon here follows the number-speech preference, not the music preference
        // used on the home screen.
        if (!HousiePreferences.isNumberSpeechOn(this)) {
            musicButton.setImageResource(R.drawable.hg_volume_off);
        }
    }

    private void loadTicket() {
        // Without an admin player there is no ticket to show; ticketLoaded then stays false and
        // onResume tries again on each resume.
        if (ApplicationModel.getInstance().isAdminPlaying()) {
            Log.d("uniqueIdQrCode", ApplicationModel.getInstance().getTicketNumbersText().toString());
            populateTicket(ApplicationModel.getInstance().getTicketNumbersText());
            ticketLoaded = true;
        }
    }

    /**
     * Stores the X of each attached grid child under keys 0..n-1 in cellXPositions and its Y in
     * cellYPositions. Key 500 holds the chosen-number layout and stays distinct only while the grid
     * has fewer than 500 children.
     */
    private void saveButtonPositions() {
        HashMap<Integer, Float> cellXPositions = new HashMap<>();
        HashMap<Integer, Float> cellYPositions = new HashMap<>();
        for (int i = 0; i < numbersGrid.getChildCount(); i++) {
            cellXPositions.put(i, numbersGrid.getChildAt(i).getX());
            cellYPositions.put(i, numbersGrid.getChildAt(i).getY());
        }
        cellXPositions.put(500, choosedNumbersLayout.getX());
        cellYPositions.put(500, choosedNumbersLayout.getY());
        ApplicationModel.getInstance().setCellXPositions(cellXPositions);
        ApplicationModel.getInstance().setCellYPositions(cellYPositions);
    }

    void populateTicket(StringBuilder generatedTickets) {
        // A null builder leaves the table empty. Any exception while building, such as fewer than
        // 27 comma-separated entries, is printed, and the rows already added stay in the table.
        if (generatedTickets != null) {
            TableRow.LayoutParams ticketRowParams;
            TextView[] tv_ticketNumbers;
            RelativeLayout[] rl_ticketNumbers;
            LinearLayout[] rl_ticketNumbers_;

            try {
                // Each row gets full width and weight 9, while each cell below gets width 0 and
                // weight 1, so the nine cells share a row's width equally.
                ticketRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 9f);

                // One params object for all inner cell layouts: content width and a fixed height
                // of 190 pixels.
                LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 190);
                TableRow.LayoutParams tvHollowButtonsParams;

                Display dy = getWindowManager().getDefaultDisplay();
                Point pt = new Point();
                dy.getSize(pt);
                int hgt = pt.y; // screen height in pixels
                double txtSze = 0.07;
                // Cell height is 7 percent of the screen height in pixels: a 1920-pixel-tall
                // display gives (int)(1920 * 0.07) = 134.
                tvHollowButtonsParams = new TableRow.LayoutParams(0, (int) (hgt * txtSze), 1);
                if (ApplicationModel.getInstance().getScreenHeightDp() >= 800)
                    tvHollowButtonsParams = new TableRow.LayoutParams(0, (int) (hgt * txtSze), 1);

                // On displays 1186 pixels tall or less the height is fixed at 70 pixels instead;
                // 1184 gives 70 rather than 82.
                if (hgt <= 1186) {
                    tvHollowButtonsParams = new TableRow.LayoutParams(0, 70, 1);
                }

                // Entries are read in order, nine per row, so the string must carry at least 27 of
                // them.
                String[] ticketNumbers = generatedTickets.toString().split(",");

                TableRow[] ticketRow = new TableRow[3];
                tv_ticketNumbers = new TextView[27];
                rl_ticketNumbers = new RelativeLayout[27];
                rl_ticketNumbers_ = new LinearLayout[27];

                for (int row_ = 0; row_ < 3; row_++) {
                    ticketRow[row_] = new TableRow(this);
                    ticketRow[row_].setLayoutParams(ticketRowParams);

                    // col_ counts from 1, running from row_*9+1 to row_*9+9, so col_ - 1 is the
                    // 0-based entry index: row 1 covers entries 9 to 17.
                    for (int col_ = row_ * 9 + 1; col_ <= row_ * 9 + 9; col_++) {
                        rl_ticketNumbers[col_ - 1] = new RelativeLayout(this);
                        rl_ticketNumbers_[col_ - 1] = new LinearLayout(this);
                        tv_ticketNumbers[col_ - 1] = new TextView(this);
                        tv_ticketNumbers[col_ - 1].setTypeface(null, Typeface.BOLD);

                        // The same params objects are shared by all 27 cells, so these margins (3
                        // pixels around the outer cell, 5 above and below the inner one) apply to
                        // every cell.
                        tvHollowButtonsParams.setMargins(3, 3, 3, 3);
                        cellLayoutParams.setMargins(0, 5, 0, 5);

                        rl_ticketNumbers[col_ - 1].setLayoutParams(tvHollowButtonsParams);
                        rl_ticketNumbers_[col_ - 1].setLayoutParams(cellLayoutParams);

                        rl_ticketNumbers[col_ - 1].setBackgroundResource(R.drawable.hg_rectangle_shape_tbl_cell);

                        // A screen height of 800 dp or more overrides the screen-height check.
                        if (ApplicationModel.getInstance().getScreenHeightDp() >= 800) {
                            tv_ticketNumbers[col_ - 1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                        } else {
                            if (hgt <= 1186) {
                                tv_ticketNumbers[col_ - 1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            } else {
                                tv_ticketNumbers[col_ - 1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                            }
                        }

                        tv_ticketNumbers[col_ - 1].setTextColor(ContextCompat.getColor(this, R.color.color_hg_tickets_text));
                        // Every cell starts tagged NotChoosed; a starred entry switches it to
                        // Choosed with the highlighted background and app text color.
                        tv_ticketNumbers[col_ - 1].setTag("NotChoosed");
                        // "222" marks an empty cell, a "*" prefix a number that was already chosen
                        if (ticketNumbers[col_ - 1].trim().equals("222")) {
                            tv_ticketNumbers[col_ - 1].setText("");
                        } else if (ticketNumbers[col_ - 1].trim().contains("*")) {
                            // The number is the part after the star: "*45" splits into "" and
                            // "45", and index 1 is shown. An entry with nothing after the star,
                            // such as "45*", yields no index 1 and throws into the catch.
                            tv_ticketNumbers[col_ - 1].setText(ticketNumbers[col_ - 1].trim().split("[*]")[1]);
                            if (tv_ticketNumbers[col_ - 1].getTag().toString().equals("NotChoosed")) {
                                tv_ticketNumbers[col_ - 1].setTag("Choosed");
                                rl_ticketNumbers_[col_ - 1].setGravity(Gravity.CENTER);
                                rl_ticketNumbers_[col_ - 1].setBackgroundResource(R.drawable.hg_number_tk_background);
                                tv_ticketNumbers[col_ - 1].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_hg_app_text));
                            }
                        } else {
                            // Plain numbers are shown trimmed, keeping the NotChoosed tag and
                            // default ticket text color.
                            tv_ticketNumbers[col_ - 1].setText(ticketNumbers[col_ - 1].trim());
                        }
                        rl_ticketNumbers[col_ - 1].setGravity(Gravity.CENTER);
                        rl_ticketNumbers_[col_ - 1].addView(tv_ticketNumbers[col_ - 1]);
                        rl_ticketNumbers[col_ - 1].addView(rl_ticketNumbers_[col_ - 1]);
                        ticketRow[row_].addView(rl_ticketNumbers[col_ - 1]);

                        // Empty cells get no touch handler; every cell showing a number, starred
                        // or not, is bound to bindNumberTouch with its inner layout.
                        if (tv_ticketNumbers[col_ - 1].getText().toString().length() > 0) {
                            uiHelper.bindNumberTouch(this, tv_ticketNumbers[col_ - 1], rl_ticketNumbers_[col_ - 1]);
                        }
                    }
                    ticketNumbersTable.addView(ticketRow[row_]);
                }

            } catch (Exception tkGenerationException) {
                tkGenerationException.printStackTrace();
            }
        }
    }

    public void initViews() {
        ticketNumbersTable = findViewById(R.id.tl_hg_ticket_numbers);
        ticketIdText = findViewById(R.id.tv_admin_ticket_id);
        randomNumberText = findViewById(R.id.tv_hg_random_number);
        randomNumberButton = findViewById(R.id.btn_hg_random_number);
        numbersGrid = findViewById(R.id.gv_hg_numbers);
        choosedNumbersLayout = findViewById(R.id.ll_hg_number_choosed);
        musicButton = findViewById(R.id.ibtn_hg_music_random_number);
        musicButton.setVisibility(View.VISIBLE);
        menuBackButton = findViewById(R.id.ibtn_hg_menu_back);
        barCodeScannerButton = findViewById(R.id.ibtn_hg_bar_code_scanner);
        menuOptionsButton = findViewById(R.id.ibtn_hg_menu_options);
        menuOptionsButton.setVisibility(View.VISIBLE);
        barCodeScannerButton.setVisibility(View.VISIBLE);
        // This button uses the same id as the options screen's home button but is tagged Result
        // here. It starts disabled at half opacity and stays so unless code outside this class
        // enables it.
        menuOptionsButton.setTag("Result");

        menuOptionsButton.setEnabled(false);
        menuOptionsButton.setAlpha(0.5f);
    }

    void setupAdapter() {
        try {
            numbersAdapter = new NumberBoardAdapter(this);
            numbersGrid.setAdapter(numbersAdapter);

            // Positions are read one second after the adapter is set so the grid has laid out its
            // children; children not yet attached by then are not recorded.
            new Handler().postDelayed(() -> saveButtonPositions(), 1000);
        } catch (Exception numberBoardAdapterException) {
            numberBoardAdapterException.printStackTrace();
        }
    }


    @SuppressLint("SetTextI18n")
    public void updateLayout() {
        // The params are built fresh on each call, so rules from an earlier call never carry over
        // to the button.
        RelativeLayout.LayoutParams buttonLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (ApplicationModel.getInstance().isAdminPlaying()) {
            ticketNumbersTable.setVisibility(View.VISIBLE);
            ticketIdText.setVisibility(View.VISIBLE);
            // In admin mode the ticket table and ticket id are shown and the drawn-number text is
            // hidden.
            ticketIdText.setText("Ticket ID " + ApplicationModel.getInstance().getTicketIndex());
            randomNumberText.setVisibility(View.GONE);
            // The draw button sits 20 pixels below the ticket table.
            buttonLayoutParam.addRule(RelativeLayout.BELOW, R.id.tl_hg_ticket_numbers);
            buttonLayoutParam.topMargin = 20;
        } else {
            ticketNumbersTable.setVisibility(View.GONE);
            ticketIdText.setVisibility(View.GONE);
            randomNumberText.setVisibility(View.VISIBLE);

            // While the text still equals the tv_hg_random_number string, the button gets a
            // 150-pixel top margin. Once the text differs, the margin is 2 dp in pixels: density
            // 3.0 gives (int)(6 + 0.5) = 6.
            if (randomNumberText.getText().toString().equals(getString(R.string.tv_hg_random_number))) {
                buttonLayoutParam.topMargin = 150;
            } else {
                buttonLayoutParam.topMargin = (int) ((2 * getResources().getDisplayMetrics().density) + 0.5f);
                buttonLayoutParam.addRule(RelativeLayout.BELOW, R.id.tv_hg_random_number);
            }
            // In both branches of non-admin mode the button ends up below the drawn-number text.
            buttonLayoutParam.addRule(RelativeLayout.BELOW, R.id.tv_hg_random_number);
        }

        buttonLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        randomNumberButton.setLayoutParams(buttonLayoutParam);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        HousiePreferences.pauseMusic();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume calls pauseMusic rather than resumeMusic, so background music stays paused
        // while this screen is in front.
        HousiePreferences.pauseMusic();

        // Checked on every resume, before the layout is updated.
        if (ApplicationModel.getInstance().isPaused()) {
            uiHelper.showGameOver(this);
        }

        if (!ticketLoaded) {
            loadTicket();
        }

        // Runs after loadTicket on every resume, so a ticket loaded just now is filled before the
        // table is made visible.
        updateLayout();
    }
}
