/*
 * Shows the prize amounts for a game: one input per prize, plus cost per ticket, total amount and
 * a remaining-amount label. onCreate binds the views, resets every prize to 0 and locks it, then
 * hands the fields to the HousieScreenController for focus, validation, cost watching and the back
 * menu. For a new ticket, it reloads saved amounts from HousiePreferences and unlocks each prize
 * that has no recorded winners. It spreads the total over those open prizes, gives the rest to
 * full housie and saves the result. Each amount field is finally passed to bindPriceFields
 * together with all the other fields.
 */
package com.galvedex.housie;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import unnamed.ApplicationModel;
import unnamed.BaseActivity;
import unnamed.HousieScreenController;
import unnamed.HousiePreferences;

public class PricingActivity extends BaseActivity {

    RelativeLayout rootLayout;
    ScrollView scrollView;
    EditText costPerTicketInput, totalAmountInput, earlyFiveInput,
            fourCornersInput, firstRowInput, secondRowInput, thirdRowInput,fullHousieInput;
    TextView totalTicketsValue, remainingAmountValue;
    Button generateBarCodeButton;
    ImageButton optionsButton;
    ImageButton backButton;

    /**
     * A single helper instance wired to every field on this screen.
     */
    HousieScreenController pricingFieldHelper = new HousieScreenController();

    public PricingActivity() {
        super(R.layout.activity_hg_pricing);
    }

    void bindViews() {
        rootLayout = findViewById(R.id.rl_hg_pricing);
        scrollView = findViewById(R.id.sl_hg_pricing);
        costPerTicketInput = findViewById(R.id.edt_hg_cost_per_ticket);
        totalAmountInput = findViewById(R.id.edt_hg_total_amount);
        earlyFiveInput = findViewById(R.id.edt_hg_early_five);
        fourCornersInput = findViewById(R.id.edt_hg_four_corners);
        firstRowInput = findViewById(R.id.edt_hg_first_row);
        secondRowInput = findViewById(R.id.edt_hg_second_row);
        thirdRowInput = findViewById(R.id.edt_hg_third_row);
        fullHousieInput = findViewById(R.id.edt_hg_full_housie);
        totalTicketsValue = findViewById(R.id.tv_hg_total_tickets_value);
        remainingAmountValue = findViewById(R.id.tv_hg_remaining_amount_value);
        generateBarCodeButton = findViewById(R.id.btn_hg_generate_bar_code);
        optionsButton  = findViewById(R.id.ibtn_hg_menu_options_sub);
        backButton = findViewById(R.id.ibtn_hg_menu_back);
    }

    /**
     * Runs before any helper binding, so every prize field holds numeric text from the start. The
     * ticket count shown comes from the selected ticket in ApplicationModel.
     */
    void setDefaults() {
        totalTicketsValue.setText(
                String.valueOf(ApplicationModel.getInstance().getSelectedTicket()));
        earlyFiveInput.setText("0");
        fourCornersInput.setText("0");
        firstRowInput.setText("0");
        secondRowInput.setText("0");
        thirdRowInput.setText("0");
        fullHousieInput.setText("0");
        earlyFiveInput.setEnabled(false);
        fourCornersInput.setEnabled(false);
        firstRowInput.setEnabled(false);
        secondRowInput.setEnabled(false);
        thirdRowInput.setEnabled(false);
        fullHousieInput.setEnabled(false);
    }

    @Override
    public void onBackPressed()
    {
        // Back only finishes the screen; amounts already saved stay as they are.
        finish();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HousiePreferences.applyFont(this, getWindow().getDecorView().getRootView(), "font/dimbo_regular.ttf");

        bindViews();
        setDefaults();

        // Both containers get the same touch binding, with no second view passed.
        pricingFieldHelper.bindNoTicketsTouch(rootLayout, null);
        pricingFieldHelper.bindNoTicketsTouch(scrollView, null);

        // Every input gets the focus listener, including the locked ones.
        pricingFieldHelper.bindFocusListener(costPerTicketInput);
        pricingFieldHelper.bindFocusListener(totalAmountInput);
        pricingFieldHelper.bindFocusListener(earlyFiveInput);
        pricingFieldHelper.bindFocusListener(fourCornersInput);
        pricingFieldHelper.bindFocusListener(firstRowInput);
        pricingFieldHelper.bindFocusListener(secondRowInput);
        pricingFieldHelper.bindFocusListener(thirdRowInput);
        pricingFieldHelper.bindFocusListener(fullHousieInput);

        // The button check receives the total and cost fields first, then the six prize fields,
        // then the remaining label.
        pricingFieldHelper.bindValidateClick(this, generateBarCodeButton, totalAmountInput,
                costPerTicketInput,  earlyFiveInput, fourCornersInput, firstRowInput, secondRowInput,
                thirdRowInput, fullHousieInput, remainingAmountValue);

        pricingFieldHelper.bindMenuClick(this, backButton);
        pricingFieldHelper.watchCostPerTicket(this, costPerTicketInput);

        // Outside this branch, as far as this method goes, the prize inputs keep the zeros and
        // locked state from setDefaults.
        if(ApplicationModel.getInstance().isNewTicket()){
            optionsButton.setVisibility(View.GONE);
            // The total is the selected ticket count times the stored cost per ticket. For
            // example, 20 tickets at 10 each gives 200.
            int total = ApplicationModel.getInstance().getSelectedTicket()
                    * HousiePreferences.getCostPerTicket(PricingActivity.this);

            // Cost and total are fixed in this mode, so only the prize amounts can change.
            costPerTicketInput.setEnabled(false);
            totalAmountInput.setEnabled(false);
            // number of prizes that can still be edited
            int divider=0;
            // A prize stays locked once its winners set in ApplicationModel is non-null and
            // non-empty.
            if(ApplicationModel.getInstance().getEarlyFiveWinners()!=null &&
                    ApplicationModel.getInstance().getEarlyFiveWinners().size()>0 ) {
                earlyFiveInput.setEnabled(false);
            }else{
                divider++;
                earlyFiveInput.setEnabled(true);
            }

            if(ApplicationModel.getInstance().getFourCornersWinners()!=null &&
                    ApplicationModel.getInstance().getFourCornersWinners().size()>0 ) {
                fourCornersInput.setEnabled(false);
            }else{
                divider++;
                fourCornersInput.setEnabled(true);
            }

            if(ApplicationModel.getInstance().getFirstRowWinners()!=null &&
                    ApplicationModel.getInstance().getFirstRowWinners().size()>0 ) {
                firstRowInput.setEnabled(false);
            }else{
                divider++;
                firstRowInput.setEnabled(true);
            }

            if(ApplicationModel.getInstance().getSecondRowWinners()!=null &&
                    ApplicationModel.getInstance().getSecondRowWinners().size()>0 ) {
                secondRowInput.setEnabled(false);
            }else{
                divider++;
                secondRowInput.setEnabled(true);
            }

            if(ApplicationModel.getInstance().getThirdRowWinners()!=null &&
                    ApplicationModel.getInstance().getThirdRowWinners().size()>0 ) {
                thirdRowInput.setEnabled(false);
            }else{
                divider++;
                thirdRowInput.setEnabled(true);
            }
            // Stored amounts are written into every field first. Locked prizes keep their saved
            // value, while open ones are overwritten just below.
            costPerTicketInput.setText(Integer.toString(HousiePreferences.getCostPerTicket(PricingActivity.this)));
            totalAmountInput.setText(Integer.toString(total));
            earlyFiveInput.setText(Integer.toString(HousiePreferences.getEarlyFive(PricingActivity.this)));
            fourCornersInput.setText(Integer.toString(HousiePreferences.getFourCorner(PricingActivity.this)));
            firstRowInput.setText(Integer.toString(HousiePreferences.getFirstRow(PricingActivity.this)));
            secondRowInput.setText(Integer.toString(HousiePreferences.getSecondRow(PricingActivity.this)));
            thirdRowInput.setText(Integer.toString(HousiePreferences.getThirdRow(PricingActivity.this)));
            fullHousieInput.setText(Integer.toString(HousiePreferences.getFullHousie(PricingActivity.this)));
            remainingAmountValue.setText(Integer.toString(HousiePreferences.getRemainingAmount(PricingActivity.this)));
            // Each open prize is handed the total and the number of open prizes; full housie is
            // not counted in that number.
            if(earlyFiveInput.isEnabled()) {
                pricingFieldHelper.setPriceText(earlyFiveInput, total, divider);
            }
            if(fourCornersInput.isEnabled()) {
                pricingFieldHelper.setPriceText(fourCornersInput, total, divider);
            }
            if(firstRowInput.isEnabled()) {
                pricingFieldHelper.setPriceText(firstRowInput, total, divider);
            }
            if(secondRowInput.isEnabled()) {
                pricingFieldHelper.setPriceText(secondRowInput, total, divider);
            }
            if(thirdRowInput.isEnabled()) {
                pricingFieldHelper.setPriceText(thirdRowInput, total, divider);
            }
            // Each of these fields must hold integer text here, otherwise Integer.valueOf throws
            // and onCreate stops.
            int filledAmount = Integer.valueOf(earlyFiveInput.getText().toString()) +
                    Integer.valueOf(fourCornersInput.getText().toString()) +
                    Integer.valueOf(firstRowInput.getText().toString()) +
                    Integer.valueOf(secondRowInput.getText().toString()) +
                    Integer.valueOf(thirdRowInput.getText().toString());
            // Full housie takes what the other five prizes leave. With a total of 200 and five
            // prizes of 30, it gets 50. The value is negative if the five prizes add up to more
            // than the total.
            int fullPrice = total - filledAmount;
            fullHousieInput.setText(String.valueOf(fullPrice));
            // Unlike in setDefaults, full housie is editable in this mode.
            fullHousieInput.setEnabled(true);
            // Runs after full housie is filled, so the remaining label reflects all six prizes
            // before it is saved.
            pricingFieldHelper.updateRemainingPoints(totalAmountInput, earlyFiveInput,
                    fourCornersInput, firstRowInput, secondRowInput,
                    thirdRowInput, fullHousieInput, remainingAmountValue);
            // The nine values are saved in this order: cost, total, five prizes, full housie,
            // remaining. The remaining label must already hold numeric text.
            HousiePreferences.saveGameAmounts(PricingActivity.this, Integer.valueOf(costPerTicketInput.getText().toString()),
            Integer.valueOf(totalAmountInput.getText().toString()),
                        Integer.valueOf(earlyFiveInput.getText().toString()),
                        Integer.valueOf(fourCornersInput.getText().toString()),
                        Integer.valueOf(firstRowInput.getText().toString()),
                        Integer.valueOf(secondRowInput.getText().toString()),
                        Integer.valueOf(thirdRowInput.getText().toString()),
                        Integer.valueOf(fullHousieInput.getText().toString()),
                        Integer.valueOf(remainingAmountValue.getText().toString()));
        }

        // Bound after the prefill, so the text set above is already in place before these bindings
        // exist.
        pricingFieldHelper.bindPriceFields(this, totalAmountInput, earlyFiveInput,
                fourCornersInput, firstRowInput, secondRowInput,
                thirdRowInput, fullHousieInput, remainingAmountValue, null);

        // Each prize field uses the same argument order. Its own slot is set to null and the total
        // field moves to the last argument.
        pricingFieldHelper.bindPriceFields(this, earlyFiveInput, null,
                fourCornersInput, firstRowInput, secondRowInput,
                thirdRowInput, fullHousieInput, remainingAmountValue, totalAmountInput);

        pricingFieldHelper.bindPriceFields(this, fourCornersInput, earlyFiveInput, null,
                firstRowInput, secondRowInput, thirdRowInput,
                fullHousieInput, remainingAmountValue, totalAmountInput);

        pricingFieldHelper.bindPriceFields(this, firstRowInput, earlyFiveInput,
                fourCornersInput, null, secondRowInput,
                thirdRowInput, fullHousieInput, remainingAmountValue, totalAmountInput);

        pricingFieldHelper.bindPriceFields(this, secondRowInput, earlyFiveInput,
                fourCornersInput, firstRowInput, null,
                thirdRowInput, fullHousieInput, remainingAmountValue, totalAmountInput);

        pricingFieldHelper.bindPriceFields(this, thirdRowInput, earlyFiveInput,
                fourCornersInput, firstRowInput, secondRowInput,
                null, fullHousieInput, remainingAmountValue, totalAmountInput);

        // Full housie follows the same pattern, with its own slot null.
        pricingFieldHelper.bindPriceFields(this, fullHousieInput, earlyFiveInput,
                fourCornersInput, firstRowInput, secondRowInput,
                thirdRowInput, null, remainingAmountValue, totalAmountInput);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Music pauses while this screen is hidden and resumes when it returns.
        super.onPause();
        HousiePreferences.pauseMusic();
    }

    @Override
    public void onResume() {
        super.onResume();
        HousiePreferences.resumeMusic();
    }

}
