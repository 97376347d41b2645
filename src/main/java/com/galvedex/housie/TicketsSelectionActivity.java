/*
 * Lists the tickets for one ticket option and shows the prize total set for that option. The
 * option name arrives as "Options" inside the "EXTRAS" bundle of the starting intent. setupTickets
 * shows it as the title, looks up its prize in the shared pricing list, and builds a vertical list
 * whose adapter is given the option. onCreate then attaches the back, search-key, search-button
 * and empty-area handlers through the screen helper. Background music pauses while the screen is
 * paused and resumes when it returns.
 */
package com.galvedex.housie;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import unnamed.ApplicationModel;
import unnamed.BaseActivity;
import unnamed.HousieScreenController;
import unnamed.HousiePreferences;
import unnamed.TicketsSelectionAdapter;

public class TicketsSelectionActivity extends BaseActivity {
    LinearLayout container;
    RecyclerView ticketsList;
    ImageButton backButton;
    TextView titleView, prizeTotalView;
    EditText searchField;
    Button searchButton;
    /**
     * Holds the option name read from the intent extras; it stays empty until setupTickets runs.
     */
    String option = "";
    /**
     * Prize total for the chosen option; it stays 0 when no pricing list is loaded or no option
     * name matches.
     */
    int prizeValue;
    HousieScreenController uiHelper = new HousieScreenController();

    public TicketsSelectionActivity() {
        super(R.layout.activity_hg_tickets_selection);
    }

    void bindViews() {
        container = findViewById(R.id.ll_tickets_selection);
        titleView = findViewById(R.id.tv_hg_menu_title);
        prizeTotalView = findViewById(R.id.tv_hg_prize_tot);
        searchField = findViewById(R.id.edt_hg_search_ticket);
        backButton = findViewById(R.id.ibtn_hg_menu_back);
        ticketsList = findViewById(R.id.rv_hg_tickets);
        searchButton = findViewById(R.id.btn_hg_search_ticket);
    }

    /**
     * Any exception is caught and printed, and the steps after it are skipped, so the list may be
     * left without an adapter. Examples are a missing "EXTRAS" bundle or a pricing list too short
     * for the matched index.
     */
    void setupTickets() {
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("EXTRAS");
            option = bundle.getString("Options");
            titleView.setText(option);
            // The prize total for each ticket option is stored at index (option position + 1).
            if (ApplicationModel.getInstance().getPricingOptions() != null) {
                // Each branch compares the option with one entry of the ticket-options string
                // array, in order. For example, an option equal to the third entry (index 2) takes
                // its prize from pricing index 3. When nothing matches, the prize text is left
                // untouched.
                if (option.equals(Arrays.asList(getResources().getStringArray(R.array.array_hg_ticket_options)).get(0))) {
                    prizeValue = ApplicationModel.getInstance().getPricingOptions().get(1);
                    // A total of 0 or below leaves the prize view as the layout sets it. A
                    // positive total, say 500, is shown as the rupee symbol followed by 500.
                    if (prizeValue > 0) {
                        prizeTotalView.setText(getString(R.string.rupees_symbol) + String.valueOf(prizeValue));
                        prizeTotalView.setVisibility(View.VISIBLE);
                    }
                } else if (option.equals(Arrays.asList(getResources().getStringArray(R.array.array_hg_ticket_options)).get(1))) {
                    prizeValue = ApplicationModel.getInstance().getPricingOptions().get(2);
                    if (prizeValue > 0) {
                        prizeTotalView.setText(getString(R.string.rupees_symbol) + String.valueOf(prizeValue));
                        prizeTotalView.setVisibility(View.VISIBLE);
                    }
                } else if (option.equals(Arrays.asList(getResources().getStringArray(R.array.array_hg_ticket_options)).get(2))) {
                    prizeValue = ApplicationModel.getInstance().getPricingOptions().get(3);
                    if (prizeValue > 0) {
                        prizeTotalView.setText(getString(R.string.rupees_symbol) + String.valueOf(prizeValue));
                        prizeTotalView.setVisibility(View.VISIBLE);
                    }
                } else if (option.equals(Arrays.asList(getResources().getStringArray(R.array.array_hg_ticket_options)).get(3))) {
                    prizeValue = ApplicationModel.getInstance().getPricingOptions().get(4);
                    if (prizeValue > 0) {
                        prizeTotalView.setText(getString(R.string.rupees_symbol) + String.valueOf(prizeValue));
                        prizeTotalView.setVisibility(View.VISIBLE);
                    }
                } else if (option.equals(Arrays.asList(getResources().getStringArray(R.array.array_hg_ticket_options)).get(4))) {
                    prizeValue = ApplicationModel.getInstance().getPricingOptions().get(5);
                    if (prizeValue > 0) {
                        prizeTotalView.setText(getString(R.string.rupees_symbol) + String.valueOf(prizeValue));
                        prizeTotalView.setVisibility(View.VISIBLE);
                    }
                } else if (option.equals(Arrays.asList(getResources().getStringArray(R.array.array_hg_ticket_options)).get(5))) {
                    prizeValue = ApplicationModel.getInstance().getPricingOptions().get(6);
                    if (prizeValue > 0) {
                        prizeTotalView.setText(getString(R.string.rupees_symbol) + String.valueOf(prizeValue));
                        prizeTotalView.setVisibility(View.VISIBLE);
                    }
                }
            }

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(TicketsSelectionActivity.this, LinearLayoutManager.VERTICAL, false);
            ticketsList.setLayoutManager(mLayoutManager);
            // The adapter is built with this activity, the list view and the option name read
            // above, so the option must be read before this point.
            TicketsSelectionAdapter adapter = new TicketsSelectionAdapter(TicketsSelectionActivity.this, ticketsList, option);
            ticketsList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getWindow().getDecorView().getRootView();
        HousiePreferences.applyFont(this, rootView, "font/dimbo_regular.ttf");
        // bindViews must run before setupTickets and the helper bindings, since they all use the
        // views it fetches.
        bindViews();
        setupTickets();
        uiHelper.bindMenuClick(this, backButton);
        uiHelper.bindNoTicketsTouch(container, searchField);
        uiHelper.bindSearchKey(this, searchField, ticketsList);
        uiHelper.bindMenuClick(this, searchButton);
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
