/*
 * Builds the prize-option rows of a results screen from the ApplicationModel singleton and
 * HousiePreferences. Each bind first disables the row and sets margins from the screen height. It
 * then picks a price, an enable rule and a winners set by comparing the row title with
 * array_hg_ticket_options. A row is re-enabled only when enough numbers are highlighted and, for
 * every option except entry 5, the matching HousiePreferences flag is unset. Tapping an enabled
 * row opens TicketsSelectionActivity with the row title, and setTicketsText fills the ticket list
 * text from the chosen winners set.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvedex.housie.R;
import com.galvedex.housie.TicketsSelectionActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Lists the prize options. Each row's title is matched against entries 0–5 of
 * array_hg_ticket_options. Entry k takes its amount from pricing index k+1 and its winning tickets
 * from that prize's winners set in ApplicationModel.
 */
public class OptionsResultAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    /**
     * Each element's toString is both the shown title and the key compared with
     * array_hg_ticket_options. An element matching no entry stays disabled, shows no tickets and
     * gets no price text of its own, so it keeps whatever price a recycled view showed.
     */
    private List items;
    /**
     * Indexed by adapter position, unlike the pricing options, which are indexed by option; only
     * setTicketsText reads it.
     */
    private Double[] prices;

    public OptionsResultAdapter(Activity activity, List items, Double[] prices) {
        this.activity = activity;
        this.items = items;
        this.prices = prices;
    }

    @Override
    public int getItemCount() {
        // The row count follows the supplied list; the six-entry option array does not limit it.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns an OptionHolder.
        bindOptionHolder((OptionHolder) holder, position);

    }

    /**
     * Joins one entry per winner, each followed by ", ", then cuts the last two characters. With a
     * price of 0 and winners {3, 7} the text is "Ticket - 3, Ticket - 7", and a non-zero price
     * appends the rupees symbol string and the price to every entry. Entry order is the set's own
     * iteration order. An empty set makes substring(0, -2) throw, and the catch then leaves the
     * text as the caller just cleared it. A null or missing prices entry is caught the same way.
     */
    private void setTicketsText(TextView ticketId, Set<Integer> winners, int position, RelativeLayout optionRoot) {
        try {
            String ticketIds = "";
            if(prices[position] == 0) {
                for (final Integer winner : winners) {
                    ticketIds += "Ticket - " + winner + ", ";
                }
            } else {
                for (final Integer winner : winners) {
                    ticketIds += "Ticket - " + winner + " -  " + activity.getString(R.string.rupees_symbol) + prices[position] + ", ";
                }
            }
            ticketId.setText(ticketIds.substring(0, ticketIds.length() - 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateOptionHolder(parent, viewType);
    }

    public void bindOptionHolder(final OptionHolder holder, final int position) {
        if (HousiePreferences.isUpdated(activity) && ApplicationModel.getInstance().getEarlyFiveWinners() != null) {
            holder.optionRoot.setClickable(false);
            holder.optionRoot.setEnabled(false);
        }
        if (HousiePreferences.isUpdatedFourCorner(activity) && ApplicationModel.getInstance().getFourCornersWinners() != null) {
            holder.optionRoot.setClickable(false);
            holder.optionRoot.setEnabled(false);
        }
        if (HousiePreferences.isUpdatedFirstRow(activity) && ApplicationModel.getInstance().getFirstRowWinners() != null) {
            holder.optionRoot.setClickable(false);
            holder.optionRoot.setEnabled(false);
        }
        if (HousiePreferences.isUpdatedSecondRow(activity) && ApplicationModel.getInstance().getSecondRowWinners() != null) {
            holder.optionRoot.setClickable(false);
            holder.optionRoot.setEnabled(false);
        }
        if (HousiePreferences.isUpdatedThirdRow(activity) && ApplicationModel.getInstance().getThirdRowWinners() != null) {
            holder.optionRoot.setClickable(false);
            holder.optionRoot.setEnabled(false);
        }
        // Every bind ends up disabled here, whatever the checks above found, so a recycled row
        // never keeps the enabled state of its previous option; only the per-option blocks below
        // turn it back on.
        holder.optionRoot.setClickable(false);
        holder.optionRoot.setEnabled(false);

        // The title's own params are edited in place and then reassigned so that the new margins
        // take effect.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleText.getLayoutParams();
        float screenHeightDp = ApplicationModel.getInstance().getScreenHeightDp();
        // Side margins are 60dp at a screen height of 800 dp or above and 30dp otherwise. They are
        // converted with +0.5 rounding, so density 2.0 gives 120px or 60px.
        if(screenHeightDp >= 800) {
            // Truncating after +0.5 rounds to the nearest pixel, so at density 1.5, 30dp becomes
            // 45px and 60dp becomes 90px.
            final float density = activity.getResources().getDisplayMetrics().density;
            int px = (int) (60 * density + 0.5f);
            int pxRight = (int) (60 * density + 0.5f);
            params.setMargins(px, 0, pxRight, 0);
        } else {
            final float density = activity.getResources().getDisplayMetrics().density;
            int px = (int) (30 * density + 0.5f);
            int pxRight = (int) (30 * density + 0.5f);
            params.setMargins(px, 0, pxRight, 0);
        }
        holder.titleText.setLayoutParams(params);

        // Made visible on every bind; the text itself is reset further down, before any winners
        // are written.
        holder.ticketIdText.setVisibility(View.VISIBLE);

        holder.titleText.setText(items.get(position).toString());
        if (ApplicationModel.getInstance().getPricingOptions() != null) {
            // Entry 0 reads pricing index 1 into an int. A positive amount shows the rupees symbol
            // string followed by the amount, so 250 shows the symbol then "250". Zero or a
            // negative amount shows "0.0" after the symbol. The other five blocks follow this
            // pattern with their own index and threshold.
            if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(0))) {
                // A null entry at index 1 throws on unboxing, out of onBindViewHolder.
                int EARLY_FIVE_AMT = ApplicationModel.getInstance().getPricingOptions().get(1);
                Log.d("Position", "EARLY_FIVE_AMT --> " + EARLY_FIVE_AMT + " " + 1);
                if (EARLY_FIVE_AMT > 0) {
                    holder.priceText.setText(activity.getString(R.string.rupees_symbol) + String.valueOf(EARLY_FIVE_AMT));
                } else {
                    holder.priceText.setText(activity.getString(R.string.rupees_symbol) + "0.0");
                }

                // Enabled once at least 5 numbers are highlighted and isUpdated is false; with 4
                // highlighted, the row stays disabled.
                if (ApplicationModel.getInstance().getHighlightedNumbers().size() >= 5 && !HousiePreferences.isUpdated(activity)) {
                    holder.optionRoot.setClickable(true);
                    holder.optionRoot.setEnabled(true);
               }
            }

            // Entry 1 reads pricing index 2. Each comparison reloads the string array, and
            // equality is exact, so any difference in spacing or case between an item and the
            // array leaves the row unmatched.
            if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(1))) {
                int FOUR_CORNERS_AMT = ApplicationModel.getInstance().getPricingOptions().get(2);
                Log.d("Position", "FOUR_CORNERS_AMT --> " + FOUR_CORNERS_AMT + " " + 2);
                if (FOUR_CORNERS_AMT > 0) {
                    holder.priceText.setText(activity.getString(R.string.rupees_symbol) + String.valueOf(FOUR_CORNERS_AMT));
                } else {
                    holder.priceText.setText(activity.getString(R.string.rupees_symbol) + "0.0");
                }
                // Four corners needs only 4 highlighted numbers, the lowest threshold of the six.
                if (ApplicationModel.getInstance().getHighlightedNumbers().size() >= 4 && !HousiePreferences.isUpdatedFourCorner(activity)) {
                    holder.optionRoot.setClickable(true);
                    holder.optionRoot.setEnabled(true);
                }
            }

            if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(2))) {
                int FIRST_ROW_AMT = ApplicationModel.getInstance().getPricingOptions().get(3);
                Log.d("Position", "FIRST_ROW_AMT --> " + FIRST_ROW_AMT + " " + 3);
                if (FIRST_ROW_AMT > 0) {
                    holder.priceText.setText(activity.getString(R.string.rupees_symbol) + String.valueOf(FIRST_ROW_AMT));
                } else {
                    holder.priceText.setText(activity.getString(R.string.rupees_symbol) + "0.0");
                }
                // Each of the three row prizes needs 5 highlighted numbers and its own
                // HousiePreferences flag to be unset.
                if (ApplicationModel.getInstance().getHighlightedNumbers().size() >= 5 && !HousiePreferences.isUpdatedFirstRow(activity)) {
                    holder.optionRoot.setClickable(true);
                    holder.optionRoot.setEnabled(true);
                }
            }

            if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(3))) {
                int SECOND_ROW_AMT = ApplicationModel.getInstance().getPricingOptions().get(4);
                Log.d("Position", "SECOND_ROW_AMT --> " + SECOND_ROW_AMT + " " + 4);
                if (SECOND_ROW_AMT > 0) {
                    holder.priceText.setText(activity.getString(R.string.rupees_symbol) + String.valueOf(SECOND_ROW_AMT));
                } else {
                    holder.priceText.setText(activity.getString(R.string.rupees_symbol) + "0.0");
                }
                if (ApplicationModel.getInstance().getHighlightedNumbers().size() >= 5 && !HousiePreferences.isUpdatedSecondRow(activity)) {
                    holder.optionRoot.setClickable(true);
                    holder.optionRoot.setEnabled(true);
                }
            }

            if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(4))) {
                int THIRD_ROW_AMT = ApplicationModel.getInstance().getPricingOptions().get(5);
                Log.d("Position", "THIRD_ROW_AMT --> " + THIRD_ROW_AMT + " " + 5);
                if (THIRD_ROW_AMT > 0) {
                    holder.priceText.setText(activity.getString(R.string.rupees_symbol) + String.valueOf(THIRD_ROW_AMT));
                } else {
                    holder.priceText.setText(activity.getString(R.string.rupees_symbol) + "0.0");
                }
                if (ApplicationModel.getInstance().getHighlightedNumbers().size() >= 5 && !HousiePreferences.isUpdatedThirdRow(activity)) {
                    holder.optionRoot.setClickable(true);
                    holder.optionRoot.setEnabled(true);
                }
            }

            // Entry 5 reads pricing index 6, the highest index used here, so a row with this title
            // needs the pricing list to hold at least seven entries.
            if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(5))) {
                int FULL_ROW_AMT = ApplicationModel.getInstance().getPricingOptions().get(6);
                Log.d("Position", "FULL_ROW_AMT --> " + FULL_ROW_AMT + " " + 6);
                if (FULL_ROW_AMT > 0) {
                    holder.priceText.setText(activity.getString(R.string.rupees_symbol) + String.valueOf(FULL_ROW_AMT));
                } else {
                    holder.priceText.setText(activity.getString(R.string.rupees_symbol) + "0.0");
                }
                // This is the only option enabled by count alone, with no HousiePreferences updated check.
                if (ApplicationModel.getInstance().getHighlightedNumbers().size() >= 15
                        ) {
                    holder.optionRoot.setClickable(true);
                    holder.optionRoot.setEnabled(true);
                }
            }

        } else {
            // Without pricing options every row shows "0.0" after the rupees symbol, while the
            // thresholds and flags stay the same as in the priced branch.
            if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(0))) {
                holder.priceText.setText(activity.getString(R.string.rupees_symbol) + "0.0");
                if (ApplicationModel.getInstance().getHighlightedNumbers().size() >= 5 && !HousiePreferences.isUpdated(activity)) {
                    holder.optionRoot.setClickable(true);
                    holder.optionRoot.setEnabled(true);
                }
            }

            if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(1))) {
                holder.priceText.setText(activity.getString(R.string.rupees_symbol) + "0.0");
                if (ApplicationModel.getInstance().getHighlightedNumbers().size() >= 4 && !HousiePreferences.isUpdatedFourCorner(activity)) {
                    holder.optionRoot.setClickable(true);
                    holder.optionRoot.setEnabled(true);
                }
            }

            if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(2))) {
                holder.priceText.setText(activity.getString(R.string.rupees_symbol) + "0.0");
                if (ApplicationModel.getInstance().getHighlightedNumbers().size() >= 5 && !HousiePreferences.isUpdatedFirstRow(activity)) {
                    holder.optionRoot.setClickable(true);
                    holder.optionRoot.setEnabled(true);
               }
            }

            if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(3))) {
                holder.priceText.setText(activity.getString(R.string.rupees_symbol) + "0.0");
                if (ApplicationModel.getInstance().getHighlightedNumbers().size() >= 5 && !HousiePreferences.isUpdatedSecondRow(activity)) {
                    holder.optionRoot.setClickable(true);
                    holder.optionRoot.setEnabled(true);
                }
            }

            if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(4))) {
                holder.priceText.setText(activity.getString(R.string.rupees_symbol) + "0.0");
                if (ApplicationModel.getInstance().getHighlightedNumbers().size() >= 5 && !HousiePreferences.isUpdatedThirdRow(activity)) {
                    holder.optionRoot.setClickable(true);
                    holder.optionRoot.setEnabled(true);
                }
            }

            if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(5))) {
                holder.priceText.setText(activity.getString(R.string.rupees_symbol) + "0.0");

                if (ApplicationModel.getInstance().getHighlightedNumbers().size() >= 15
                        ) {
                    holder.optionRoot.setClickable(true);
                    holder.optionRoot.setEnabled(true);
                }
            }
        }
        // Written again with the same string; onOptionClick later reads this text back as the
        // option name.
        holder.titleText.setText(items.get(position).toString());
        // Cleared before the winners lookup so that a recycled row does not keep another option's
        // ticket list when this option has no winners set yet.
        holder.ticketIdText.setText("");

        // Each option lists its own prize's winners. TicketsSelectionAdapter uses the same mapping
        // per ticket type.
        if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(0))) {
            // A null set skips setTicketsText and leaves the cleared text. A non-null set is
            // listed with the price found at this row's position in prices.
            if (ApplicationModel.getInstance().getEarlyFiveWinners() != null) {
                Set<Integer> earlyFive = ApplicationModel.getInstance().getEarlyFiveWinners();
                setTicketsText(holder.ticketIdText, earlyFive, position, holder.optionRoot);
            }
        } else if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(1))) {
            if (ApplicationModel.getInstance().getFourCornersWinners() != null) {
                Set<Integer> fourCorners = ApplicationModel.getInstance().getFourCornersWinners();
                setTicketsText(holder.ticketIdText, fourCorners, position, holder.optionRoot);
            }
        } else if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(2))) {
            if (ApplicationModel.getInstance().getFirstRowWinners() != null) {
                Set<Integer> firstRow = ApplicationModel.getInstance().getFirstRowWinners();
                setTicketsText(holder.ticketIdText, firstRow, position, holder.optionRoot);
            }
        } else if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(3))) {
            if (ApplicationModel.getInstance().getSecondRowWinners() != null) {
                Set<Integer> secondRow = ApplicationModel.getInstance().getSecondRowWinners();
                setTicketsText(holder.ticketIdText, secondRow, position, holder.optionRoot);
            }
        } else if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(4))) {
            if (ApplicationModel.getInstance().getThirdRowWinners() != null) {
                Set<Integer> thirdRow = ApplicationModel.getInstance().getThirdRowWinners();
                setTicketsText(holder.ticketIdText, thirdRow, position, holder.optionRoot);
            }
        } else if (items.get(position).toString().equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(5))) {
            if (ApplicationModel.getInstance().getFullHousieWinners() != null) {
                // Full house is the one winners set not consulted by the disable checks at the
                // start of the bind.
                Set<Integer> fullHouse = ApplicationModel.getInstance().getFullHousieWinners();
                setTicketsText(holder.ticketIdText, fullHouse, position, holder.optionRoot);
            }
        }
        // Rebound on every bind so that the lambda captures this holder. setOnClickListener makes
        // the view clickable again, so it is the enabled flag set above that keeps taps on a
        // disabled row from reaching onOptionClick.
        holder.optionRoot.setOnClickListener(view -> onOptionClick(holder, view));
    }

    private void onOptionClick(OptionHolder holder, View view) {
        // The trimmed title goes under the key "Options", and startActivitySafely receives the
        // bundle together with 0 and NORMAL_ACTIVITY.
        String option = holder.titleText.getText().toString().trim();
        Bundle bundle = new Bundle();
        bundle.putString("Options", option);
        HousiePreferences.startActivitySafely(activity, TicketsSelectionActivity.class, bundle, 0, HousiePreferences.NORMAL_ACTIVITY);
    }

    public OptionHolder inflateOptionHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so RecyclerView's layout params apply and
        // RecyclerView adds the view itself. The font is applied once per holder, not on each
        // bind.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hg_options_result, parent, false);
        HousiePreferences.applyFont(activity, v, "font/dimbo_regular.ttf");
        return new OptionHolder(v);
    }

    /**
     * Caches the four views found once per inflated row; optionRoot carries both the click
     * listener and the enabled state.
     */
    public class OptionHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView ticketIdText;
        TextView priceText;
        RelativeLayout optionRoot;

        public OptionHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_hg_ticket_options);
            ticketIdText = itemView.findViewById(R.id.tv_hg_ticket_options_id);
            priceText = itemView.findViewById(R.id.tv_option_price);
            optionRoot = itemView.findViewById(R.id.rl_hg_options);
        }
    }
}
