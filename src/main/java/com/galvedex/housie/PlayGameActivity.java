/*
 * Shows one scanned Housie ticket as a grid of three rows by nine cells and keeps six prize check
 * boxes in step with the game's database node. onCreate binds the views first, because loadTicket
 * writes into the ticket ID label and the numbers table. loadTicket parses the scan JSON from the
 * launching intent and records the scanned ticket's ID as the game's lastScannedId. It then draws
 * the grid and, when the game ID is not empty, attaches prizeListener to gameRef. onDestroy
 * detaches that same listener, so gameRef and prizeListener are the state the two methods share.
 */
package com.galvedex.housie;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import unnamed.BaseActivity;
import unnamed.ApplicationModel;
import unnamed.AlertDialogs;
import unnamed.HousiePreferences;
import unnamed.HousieScreenController;
import unnamed.DataSnapshot;
import unnamed.DatabaseError;
import unnamed.DatabaseProvider;
import unnamed.DatabaseReference;
import unnamed.DbValueListener;

public class PlayGameActivity extends BaseActivity {

    TableLayout numbersTable;
    ImageButton backButton;
    CheckBox firstRowCheckBox,thirdRowCheckBox,
            secondRowCheckBox,earlyFiveCheckBox,fullHousieCheckBox,fourCornersCheckBox;
    TextView ticketIdView;

    /**
     * Supplies the touch handling for number cells and the click handling for the back menu
     * button.
     */
    HousieScreenController ticketViewHelper = new HousieScreenController();
    DatabaseReference gameRef;
    /**
     * Kept in a field so onDestroy can remove the exact listener that loadTicket added.
     */
    DbValueListener prizeListener;

    public PlayGameActivity() {
        super(R.layout.activity_hg_play_game);
    }

    void bindViews() {
        ticketIdView = findViewById(R.id.tv_hg_ticket_id);
        numbersTable = findViewById(R.id.tl_hg_ticket_numbers);
        firstRowCheckBox = findViewById(R.id.chk_hg_first_row);
        thirdRowCheckBox = findViewById(R.id.chk_hg_third_row);
        secondRowCheckBox = findViewById(R.id.chk_hg_second_row);
        earlyFiveCheckBox = findViewById(R.id.chk_hg_earlyfive_row);
        fullHousieCheckBox = findViewById(R.id.chk_hg_full_housie_row);
        fourCornersCheckBox = findViewById(R.id.chk_hg_four_corners_row);
        backButton = findViewById(R.id.ibtn_hg_menu_back);
    }

    /**
     * Any exception inside is caught and printed, and the screen keeps whatever was built up to
     * that point. Causes include a missing extra, a missing JSON key, or a ticket code without the
     * expected parts.
     */
    void loadTicket() {
        try {
            // Expects the launching intent to carry a bundle named EXTRAS, with the scan JSON
            // stored under ScanObject.
            Bundle bundle = getIntent().getBundleExtra("EXTRAS");
            String dataObject = bundle.getString("ScanObject");
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(dataObject, JsonObject.class);
            // Gson returns null for a null or empty string, and in that case nothing is written or
            // drawn.
            if (jsonObject != null) {
                String ticketCode = jsonObject.get("QRCode").getAsString();
                String androidId = jsonObject.get("UniqueIdentityNumber").getAsString();
                String gameId = jsonObject.get("GameId").getAsString();
                // The ID is the text after the first "and", split on "ID". For a code ending "and
                // ID 7", the pieces are "ID 7", then " 7", which parses to 7.
                int lastScannedId = Integer.parseInt(ticketCode.split("and")[1].trim()
                        .split("ID")[1].trim());
                // This is written before the grid is built, so it is stored even if drawing fails
                // later.
                DatabaseProvider.getInstance().getRoot("MHousieDB").child(gameId).child("lastScannedId").setValue(lastScannedId);
                HousiePreferences.setDeviceId(PlayGameActivity.this, androidId);
                // The label shows the whole trimmed part after "and", for example "ID 7".
                ticketIdView.setText(ticketCode.split("and")[1].trim());

                float screenHeightDp = ApplicationModel.getInstance().getScreenHeightDp();
                TableRow[] boardLayout = new TableRow[3];
                // Each row has a weight sum of 9, and each cell has weight 1 with zero width, so
                // the nine cells share the row width equally.
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 9f);
                TableRow.LayoutParams cellLayoutParams;
                LinearLayout.LayoutParams innerLayoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                // The screen height in dp picks the size class. At 800 or more, cells are 80dp high
                // with 35sp text; below that, 55dp with 25sp. dp becomes px with rounding, for
                // example 55 × 1.5 + 0.5 = 83 px.
                if (screenHeightDp >= 800f) {
                    final float scale = getResources().getDisplayMetrics().density;
                    int pixels = (int) (80 * scale + 0.5f);
                    cellLayoutParams = new TableRow.LayoutParams(0,
                            pixels, 1f);

                } else
                {
                    final float scale = getResources().getDisplayMetrics().density;
                    int pixels = (int) (55 * scale + 0.5f);
                    cellLayoutParams = new TableRow.LayoutParams(0,
                            pixels, 1f);
                }

                // Needs at least 27 entries, read row by row. With fewer entries, the array access
                // throws and the catch ends the drawing.
                String[] splitKey = ticketCode.split("and")[0].trim().split(","); // numbers part of the ticket code
                RelativeLayout[] boardCells = new RelativeLayout[27];
                LinearLayout[]  numberCellLayout = new LinearLayout[27];
                TextView[] ticketTextView = new TextView[27];
                // The cell index j-1 runs from i*9 to i*9+8, so row 1 uses entries 9 to 17.
                for (int i = 0; i < 3; i++) {
                    boardLayout[i] = new TableRow(PlayGameActivity.this);
                    boardLayout[i].setLayoutParams(rowParams);
                    int value = i*9;
                    for (int j = value+1; j <= value+9; j++) {
                        boardCells[j-1] = new RelativeLayout(PlayGameActivity.this);
                        numberCellLayout[j-1] = new LinearLayout(PlayGameActivity.this);
                        ticketTextView[j-1] = new TextView(PlayGameActivity.this);
                        ticketTextView[j-1].setTypeface(null, Typeface.BOLD);
                        // One params object is shared by every cell, so setting the 3 px margins
                        // again on each pass changes nothing after the first.
                        cellLayoutParams.setMargins(3, 3, 3, 3);
                        boardCells[j-1].setLayoutParams(cellLayoutParams);
                        numberCellLayout[j-1].setLayoutParams(innerLayoutParams);
                        boardCells[j-1].setBackgroundResource(R.drawable.hg_rectangle_shape_tbl_cell);

                        // Uses the same 800 dp threshold as the cell height, so text size and cell
                        // height stay matched.
                        if (ApplicationModel.getInstance().getScreenHeightDp() >= 800f) {
                            ticketTextView[j - 1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                        } else
                        {
                            ticketTextView[j - 1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                        }
                        ticketTextView[j-1].setTextColor(ContextCompat.getColor(this, R.color.color_hg_tickets_text));
                        // Every cell starts as NotChoosed; only entries marked with an asterisk
                        // are switched to Choosed below.
                        ticketTextView[j-1].setTag("NotChoosed");
                        // A 222 entry is drawn as an empty cell. Because it has no text, it also
                        // gets no touch handling further down.
                        if (splitKey[j-1].trim().equals("222")) {
                            ticketTextView[j-1].setText("");
                        } else if (splitKey[j-1].trim().contains("*")) {
                            // Shows the part after the asterisk: "*45" splits into "" and "45", so
                            // the cell reads 45. The cell is then drawn with the chosen background
                            // and the app text colour.
                            ticketTextView[j-1].setText(splitKey[j-1].trim().split("[*]")[1]);
                            if (ticketTextView[j-1].getTag().toString().equals("NotChoosed")) {
                                ticketTextView[j-1].setTag("Choosed");
                                    numberCellLayout[j-1].setGravity(Gravity.CENTER);

                                numberCellLayout[j-1].setBackgroundResource(
                                        R.drawable.hg_number_tk_background);
                                ticketTextView[j-1].setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.color_hg_app_text));

                            }
                        } else {
                            ticketTextView[j-1].setText(splitKey[j-1].trim());
                        }
                        boardCells[j-1].setGravity(Gravity.CENTER);
                        numberCellLayout[j-1].addView(ticketTextView[j-1]);
                            boardCells[j-1].addView(numberCellLayout[j-1]);
                        boardLayout[i].addView(boardCells[j-1]);
                        // Only cells that have text are made touchable, and the helper receives
                        // both the text view and its container.
                        if (ticketTextView[j-1].getText().toString().length()>0){
                            ticketViewHelper.bindNumberTouch(PlayGameActivity.this,
                                    ticketTextView[j-1], numberCellLayout[j-1]);
                        }
                    }
                    numbersTable.addView(boardLayout[i]);
                }
                // With an empty game ID, no listener is attached and gameRef stays null, which
                // onDestroy checks for.
                if(!gameId.isEmpty()) {
                    gameRef = DatabaseProvider.getInstance().getRoot("MHousieDB").child(gameId);
                    gameRef.addValueListener(prizeListener = new DbValueListener() {
                        @Override
                        public void onSnapshot(DataSnapshot dataSnapshot) {
                            // A null value means the game node is absent, so the boxes are left as
                            // they are. Otherwise each of the six keys must hold a boolean for its
                            // cast to succeed.
                            if (dataSnapshot.getValue() != null) {
                                fourCornersCheckBox.setChecked(
                                        (boolean) dataSnapshot.child("FourCorners").getValue());
                                earlyFiveCheckBox.setChecked(
                                        (boolean) dataSnapshot.child("EarlyFive").getValue());
                                firstRowCheckBox.setChecked(
                                        (boolean) dataSnapshot.child("FirstRow").getValue());
                                secondRowCheckBox.setChecked(
                                        (boolean) dataSnapshot.child("SecondRow").getValue());
                                thirdRowCheckBox.setChecked(
                                        (boolean) dataSnapshot.child("ThirdRow").getValue());
                                fullHousieCheckBox.setChecked(
                                        (boolean) dataSnapshot.child("FullHousie").getValue());
                            }
                        }

                        @Override
                        public void onError(DatabaseError databaseError) {

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is replaced by a confirmation dialog instead of closing the screen directly.
        AlertDialogs.showExitDialog(PlayGameActivity.this,
                "Do you really want to go back ?");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Music is paused on entry, and onResume here does not restart it.
        HousiePreferences.pauseMusic();
        HousiePreferences.applyFont(this, getWindow().getDecorView().getRootView(), "font/dimbo_regular.ttf");
        bindViews();
        loadTicket();

        ticketViewHelper.bindMenuClick(this, backButton);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers the case where loadTicket never attached a listener.
        if (gameRef != null)
            gameRef.removeValueListener(prizeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
