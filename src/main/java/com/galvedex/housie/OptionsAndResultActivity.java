/*
 * Results screen for the six prize options. Each time it resumes, it computes a per-winner share
 * for each option from the pricing values and winner sets in ApplicationModel. It then gives the
 * option names from array_hg_ticket_options and these shares to an OptionsResultAdapter in a
 * vertical RecyclerView. The header's options button becomes a right-aligned home button tagged
 * Home, and it and the back button are bound through HousieScreenController. The back key starts
 * NumberBoardActivity through HousiePreferences.startActivitySafely instead of finishing this
 * screen.
 */
package com.galvedex.housie;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import unnamed.ApplicationModel;
import unnamed.BaseActivity;
import unnamed.HousieScreenController;
import unnamed.HousiePreferences;
import unnamed.NumberFormats;
import unnamed.OptionsResultAdapter;

public class OptionsAndResultActivity extends BaseActivity {
    RecyclerView optionsList;
    ImageButton menuBackButton, menuHomeButton;
    /**
     * One share per option: early five, four corners, first, second and third row, full housie.
     * Slots 0 to 5 line up with pricing positions 1 to 6.
     */
    Double[] prizeShares = new Double[6];
    HousieScreenController uiHelper = new HousieScreenController();

    public OptionsAndResultActivity() {
        super(R.layout.activity_hg_options_result);
    }

    void initViews() {
        optionsList = findViewById(R.id.rv_hg_played_options);
        menuBackButton = findViewById(R.id.ibtn_hg_menu_back);
        // Uses the same view id as the number board's options button, but here shows a home icon
        // and the Home tag.
        menuHomeButton = findViewById(R.id.ibtn_hg_menu_options);
        menuHomeButton.setVisibility(View.VISIBLE);
        menuHomeButton.setImageResource(R.drawable.hg_home);
        menuHomeButton.setTag("Home");
        // The cast requires this button's parent to be a RelativeLayout; any other parent throws
        // ClassCastException and onCreate stops here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuHomeButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuHomeButton.setLayoutParams(layoutParams);
    }

    void setupOptionsList() {
        try {
            // Shares are recomputed before the adapter is built, so each resume shows the current
            // winners. Any exception is printed, and the list keeps its previous adapter, or none
            // on the first resume.
            calculatePrizeShares();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            optionsList.setLayoutManager(layoutManager);
            // The adapter pairs names with prizeShares by position, so the resource array's order
            // must match slots 0 to 5.
            List<String> optionsAndResult = Arrays.asList(getResources().getStringArray(R.array.array_hg_ticket_options));
            OptionsResultAdapter optionsResultAdapter = new OptionsResultAdapter(this, optionsAndResult, prizeShares);
            optionsList.setAdapter(optionsResultAdapter);
        } catch (Exception optionsResultAdapterException) {
            optionsResultAdapterException.printStackTrace();
        }
    }

    void calculatePrizeShares() {
        // Clearing first makes any option whose check fails show 0.0 instead of a value left from
        // an earlier resume.
        Arrays.fill(prizeShares, 0.0);
        if (ApplicationModel.getInstance().getPricingOptions() != null) {
            // A null value at any of positions 1 to 6 fails when unboxed to int; setupOptionsList
            // catches it, and the slots before it keep their values.
            int earlyFivePrize = ApplicationModel.getInstance().getPricingOptions().get(1);
            Set<Integer> earlyFiveWinners = ApplicationModel.getInstance().getEarlyFiveWinners();

            if (earlyFivePrize > 0 && earlyFiveWinners != null && earlyFiveWinners.size() > 0) {
                // Each slot is the option value over the set size: 100 over 3 winners gives
                // 33.33..., passed through NumberFormats.formatter and parsed back. A zero value
                // or an empty set leaves 0.0.
                prizeShares[0] = Double.valueOf(NumberFormats.formatter.format(earlyFivePrize / (double) earlyFiveWinners.size()));
            }

            // The remaining options follow the same rule, filling slots 1 to 5 from positions 2 to
            // 6 and their own winner sets.
            int fourCornersPrize = ApplicationModel.getInstance().getPricingOptions().get(2);
            Set<Integer> fourCornersWinners = ApplicationModel.getInstance().getFourCornersWinners();

            if (fourCornersPrize > 0 && fourCornersWinners != null && fourCornersWinners.size() > 0) {
                prizeShares[1] = Double.valueOf(NumberFormats.formatter.format(fourCornersPrize / (double) fourCornersWinners.size()));
            }

            int firstRowPrize = ApplicationModel.getInstance().getPricingOptions().get(3);
            Set<Integer> firstRowWinners = ApplicationModel.getInstance().getFirstRowWinners();

            if (firstRowPrize > 0 && firstRowWinners != null && firstRowWinners.size() > 0) {
                prizeShares[2] = Double.valueOf(NumberFormats.formatter.format(firstRowPrize / (double) firstRowWinners.size()));
            }

            int secondRowPrize = ApplicationModel.getInstance().getPricingOptions().get(4);
            Set<Integer> secondRowWinners = ApplicationModel.getInstance().getSecondRowWinners();

            if (secondRowPrize > 0 && secondRowWinners != null && secondRowWinners.size() > 0) {
                prizeShares[3] = Double.valueOf(NumberFormats.formatter.format(secondRowPrize / (double) secondRowWinners.size()));
            }

            int thirdRowPrize = ApplicationModel.getInstance().getPricingOptions().get(5);
            Set<Integer> thirdRowWinners = ApplicationModel.getInstance().getThirdRowWinners();

            if (thirdRowPrize > 0 && thirdRowWinners != null && thirdRowWinners.size() > 0) {
                prizeShares[4] = Double.valueOf(NumberFormats.formatter.format(thirdRowPrize / (double) thirdRowWinners.size()));
            }

            int fullHousiePrize = ApplicationModel.getInstance().getPricingOptions().get(6);
            Set<Integer> fullHousieWinners = ApplicationModel.getInstance().getFullHousieWinners();

            if (fullHousiePrize > 0 && fullHousieWinners != null && fullHousieWinners.size() > 0) {
                prizeShares[5] = Double.valueOf(NumberFormats.formatter.format(fullHousiePrize / (double) fullHousieWinners.size()));
            }
        }
    }

    @Override
    public void onBackPressed() {
        HousiePreferences.startActivitySafely(this, NumberBoardActivity.class, null, 0, HousiePreferences.NORMAL_ACTIVITY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HousiePreferences.applyFont(this, getWindow().getDecorView().getRootView(), "font/dimbo_regular.ttf");
        initViews();
        uiHelper.bindMenuClick(this, menuHomeButton);
        uiHelper.bindMenuClick(this, menuBackButton);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music pauses while this screen is in the background and resumes in onResume.
        HousiePreferences.pauseMusic();
    }

    @Override
    public void onResume() {
        super.onResume();
        HousiePreferences.resumeMusic();
        // Runs on every resume, replacing the list's adapter with one built from the current
        // model.
        setupOptionsList();
    }
}
