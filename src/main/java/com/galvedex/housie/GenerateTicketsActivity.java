/*
 * Screen where the player enters how many tickets to generate. The base-class constructor supplies
 * the layout, and onCreate applies a font to the whole view tree before finding the views. It then
 * hands the input field, next button and back button to HousieScreenController's bind and watch
 * methods. Background music is paused in onPause and resumed in onResume, and the back key simply
 * finishes the screen.
 */
package com.galvedex.housie;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import unnamed.BaseActivity;
import unnamed.HousiePreferences;
import unnamed.HousieScreenController;

public class GenerateTicketsActivity extends BaseActivity {
    HousieScreenController uiHelper = new HousieScreenController();
    RelativeLayout ticketsLayout;
    EditText ticketCountInput;
    Button nextButton;
    ImageButton menuBackButton;

    public GenerateTicketsActivity() {
        super(R.layout.activity_hg_tickets);
    }

    void initViews() {
        ticketsLayout = findViewById(R.id.rl_hg_tickets);
        ticketCountInput = findViewById(R.id.edt_hg_no_tickets);
        nextButton = findViewById(R.id.btn_hg_next);
        menuBackButton = findViewById(R.id.ibtn_hg_menu_back);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HousiePreferences.applyFont(this, getWindow().getDecorView().getRootView(), "font/dimbo_regular.ttf");
        // initViews must run before the controller calls below, since they read the fields it
        // fills; until it runs, every view field is null.
        initViews();
        uiHelper.bindNoTicketsTouch(ticketsLayout, ticketCountInput);
        uiHelper.bindMenuClick(this, ticketCountInput);
        uiHelper.bindMenuClick(this, nextButton);
        uiHelper.bindMenuClick(this, menuBackButton);
        uiHelper.watchCostPerTicket(this, ticketCountInput);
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
        HousiePreferences.resumeMusic();
    }
}
