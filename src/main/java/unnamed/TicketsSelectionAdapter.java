/*
 * Binds one checkbox row per ticket for the single prize option named by ticketType. When that
 * option's winners set exists, each bind restores the checked state and shows the per-ticket prize
 * for winners. It also records the current highlighted-number count through the matching
 * HousiePreferences setter. The checkbox listener is removed before the state is restored, and the
 * checkbox is handed to HousieScreenController.bindTicketCheckBox afterwards. Tapping a row
 * toggles its checkbox, and the whole bind sits in one catch that only prints the exception.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvedex.housie.R;

import java.util.Arrays;

/**
 * One row per ticket, with the count taken from ApplicationModel.getSelectedTicket(). Tickets are 1-based:
 * position 0 is ticket 1. The checkbox shows whether that ticket is in the ApplicationModel winners
 * set for ticketType, and prizeText shows its share of that option's amount.
 */
public class TicketsSelectionAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Compared with array_hg_ticket_options on every bind; a null passed to the constructor makes
     * equals throw, which the bind's catch swallows.
     */
    private String ticketType = "";
    /**
     * Passed through to bindTicketCheckBox; this adapter does not use it itself.
     */
    private RecyclerView recyclerView;
    /**
     * One controller per adapter, shared by all rows.
     */
    private HousieScreenController selectionHelper = new HousieScreenController();

    public TicketsSelectionAdapter(Activity activity, RecyclerView recyclerView, String ticketType) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.ticketType = ticketType;
    }

    @Override
    public int getItemCount() {
        // The row count is the selected ticket count, so 6 gives tickets 1 to 6 and 0 gives an
        // empty list.
        return ApplicationModel.getInstance().getSelectedTicket();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a TicketHolder.
        bindTicketHolder((TicketHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateTicketHolder(parent, viewType);
    }

    @SuppressLint("SetTextI18n")
    public void bindTicketHolder(final TicketHolder holder, final int position) {
        try {
            // Set before the option checks, so this text is written on every bind, even when
            // ticketType matches no option.
            holder.ticketNumberText.setText("Ticket No. " + (position + 1));
            // Removes any listener a recycled checkbox still carries, so the setChecked calls
            // below restore state without firing it. bindTicketCheckBox receives the checkbox only
            // after that state is set.
            holder.ticketCheckBox.setOnCheckedChangeListener(null);

            // ticketType is matched against entries 0–5 of array_hg_ticket_options. Entry k reads
            // pricing index k+1 and one prize's winners set. A ticketType matching none of them
            // leaves the row as it was recycled, apart from the number text.
            if (ticketType.equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(0))) {
                // No winners set yet: the row is unchecked, its prize is hidden and no count is
                // recorded.
                if (ApplicationModel.getInstance().getEarlyFiveWinners() == null) {
                    holder.ticketCheckBox.setChecked(false);
                    holder.prizeText.setVisibility(View.INVISIBLE);
                } else {
                    // Runs on every bind of every row while the set exists, each time storing the
                    // current highlighted-number count for this option.
                    HousiePreferences.setListUpdated(activity, ApplicationModel.getInstance().getHighlightedNumbers().size());
                    // Membership uses the 1-based number: position 2 is checked when the set
                    // contains 3.
                    holder.ticketCheckBox.setChecked(ApplicationModel.getInstance().getEarlyFiveWinners().contains(position + 1));
                    if (!ApplicationModel.getInstance().getEarlyFiveWinners().contains(position + 1)) {
                        holder.prizeText.setVisibility(View.INVISIBLE);
                    } else {
                        // With null pricing options a winning row gets no setVisibility call, so
                        // prizeText keeps the visibility it had when recycled.
                        if (ApplicationModel.getInstance().getPricingOptions() != null) {
                            // Unboxing a null entry throws, and the catch below swallows it.
                            int EARLY_FIVE_AMT = ApplicationModel.getInstance().getPricingOptions().get(1);
                            setPrizeText(holder.prizeText, EARLY_FIVE_AMT, ApplicationModel.getInstance().getEarlyFiveWinners().size());
                        }
                    }
                }

            } else if (ticketType.equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(1))) {
                if (ApplicationModel.getInstance().getFourCornersWinners() == null) {
                    holder.ticketCheckBox.setChecked(false);
                    holder.prizeText.setVisibility(View.INVISIBLE);
                } else {
                    HousiePreferences.setListUpdatedFourCorner(activity, ApplicationModel.getInstance().getHighlightedNumbers().size());
                    holder.ticketCheckBox.setChecked(ApplicationModel.getInstance().getFourCornersWinners().contains(position + 1));
                    if (!ApplicationModel.getInstance().getFourCornersWinners().contains(position + 1)) {
                        holder.prizeText.setVisibility(View.INVISIBLE);
                    } else {
                        if (ApplicationModel.getInstance().getPricingOptions() != null) {
                            int FOUR_CORNERS_AMT = ApplicationModel.getInstance().getPricingOptions().get(2);
                            setPrizeText(holder.prizeText, FOUR_CORNERS_AMT, ApplicationModel.getInstance().getFourCornersWinners().size());
                        }
                    }
                }
            } else if (ticketType.equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(2))) {
                if (ApplicationModel.getInstance().getFirstRowWinners() == null) {
                    holder.ticketCheckBox.setChecked(false);
                    holder.prizeText.setVisibility(View.INVISIBLE);
                } else {
                    HousiePreferences.setListUpdatedFirstRow(activity, ApplicationModel.getInstance().getHighlightedNumbers().size());
                    // The same rule as above, written as one branch: a winner is checked and
                    // priced, and any other ticket is unchecked with its prize hidden.
                    if (ApplicationModel.getInstance().getFirstRowWinners().contains(position + 1)) {
                        holder.ticketCheckBox.setChecked(true);
                        if (ApplicationModel.getInstance().getPricingOptions() != null) {
                            int FIRST_ROW_AMT = ApplicationModel.getInstance().getPricingOptions().get(3);
                            setPrizeText(holder.prizeText, FIRST_ROW_AMT, ApplicationModel.getInstance().getFirstRowWinners().size());
                        }
                    } else {
                        holder.ticketCheckBox.setChecked(false);
                        holder.prizeText.setVisibility(View.INVISIBLE);
                    }

                }
            } else if (ticketType.equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(3))) {
                if (ApplicationModel.getInstance().getSecondRowWinners() == null) {
                    holder.ticketCheckBox.setChecked(false);
                    holder.prizeText.setVisibility(View.INVISIBLE);
                } else {
                    HousiePreferences.setListUpdatedSecondRow(activity, ApplicationModel.getInstance().getHighlightedNumbers().size());
                    if (ApplicationModel.getInstance().getSecondRowWinners().contains(position + 1)) {
                        holder.ticketCheckBox.setChecked(true);
                        if (ApplicationModel.getInstance().getPricingOptions() != null) {
                            int SECOND_ROW_AMT = ApplicationModel.getInstance().getPricingOptions().get(4);
                            setPrizeText(holder.prizeText, SECOND_ROW_AMT, ApplicationModel.getInstance().getSecondRowWinners().size());
                        }
                    } else {
                        holder.ticketCheckBox.setChecked(false);
                        holder.prizeText.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (ticketType.equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(4))) {
                if (ApplicationModel.getInstance().getThirdRowWinners() == null) {
                    holder.ticketCheckBox.setChecked(false);
                    holder.prizeText.setVisibility(View.INVISIBLE);
                } else {
                    HousiePreferences.setListUpdatedThirdRow(activity, ApplicationModel.getInstance().getHighlightedNumbers().size());
                    if (ApplicationModel.getInstance().getThirdRowWinners().contains(position + 1)) {
                        holder.ticketCheckBox.setChecked(true);
                        if (ApplicationModel.getInstance().getPricingOptions() != null) {
                            int THIRD_ROW_AMT = ApplicationModel.getInstance().getPricingOptions().get(5);
                            setPrizeText(holder.prizeText, THIRD_ROW_AMT, ApplicationModel.getInstance().getThirdRowWinners().size());
                        }
                    } else {
                        holder.ticketCheckBox.setChecked(false);
                        holder.prizeText.setVisibility(View.INVISIBLE);
                    }

                }
            } else if (ticketType.equals(Arrays.asList(activity.getResources().getStringArray(R.array.array_hg_ticket_options)).get(5))) {
                if (ApplicationModel.getInstance().getFullHousieWinners() == null) {
                    holder.ticketCheckBox.setChecked(false);
                    holder.prizeText.setVisibility(View.INVISIBLE);
                } else {
                    HousiePreferences.setListUpdatedFullHousie(activity, ApplicationModel.getInstance().getHighlightedNumbers().size());
                    if (ApplicationModel.getInstance().getFullHousieWinners().contains(position + 1)) {
                        holder.ticketCheckBox.setChecked(true);
                        if (ApplicationModel.getInstance().getPricingOptions() != null) {
                            // Full house reads pricing index 6, the highest index any option uses.
                            int FULL_ROW_AMT = ApplicationModel.getInstance().getPricingOptions().get(6);
                            setPrizeText(holder.prizeText, FULL_ROW_AMT, ApplicationModel.getInstance().getFullHousieWinners().size());
                        }
                    } else {
                        holder.ticketCheckBox.setChecked(false);
                        holder.prizeText.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Runs after the state is restored, with the 1-based ticket number, also when
            // ticketType matched no option.
            selectionHelper.bindTicketCheckBox(activity, recyclerView, holder.ticketCheckBox, holder.prizeText, position + 1, ticketType);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Shows the amount split equally among the given number of tickets
    private void setPrizeText(TextView prizeText, int amount, int size) {
        // Callers reach this only after contains succeeded, so size is at least 1. An amount of 0
        // or less changes neither text nor visibility, so the row keeps what it showed before. For
        // 100 among 4 the quotient is 25.0 before formatting.
        if (amount > 0) {
            // The formatted string is parsed back with Double.valueOf, so the text shown is that
            // Double's own string form. A formatter output that does not parse throws into the
            // catch of bindTicketHolder.
            prizeText.setText(activity.getString(R.string.rupees_symbol) + Double.valueOf(NumberFormats.formatter.format(Double.valueOf(amount) / Double.valueOf(size))));
            prizeText.setVisibility(View.VISIBLE);
        }
    }

    public TicketHolder inflateTicketHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, and the font is applied once per holder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hg_tickets_selection, parent, false);
        HousiePreferences.applyFont(activity, v, "font/dimbo_regular.ttf");
        return new TicketHolder(v);
    }

    class TicketHolder extends RecyclerView.ViewHolder {
        TextView ticketNumberText;
        TextView prizeText;
        CheckBox ticketCheckBox;
        View divider;

        TicketHolder(View itemView) {
            super(itemView);
            ticketNumberText = itemView.findViewById(R.id.tv_hg_ticket_id);
            prizeText = itemView.findViewById(R.id.tv_hg_ticket_prize);
            ticketCheckBox = itemView.findViewById(R.id.chk_hg_ticket_id);
            divider = itemView.findViewById(R.id.view_divider);
            // A tap anywhere on the row flips the checkbox, which fires whatever listener the last
            // bind left on it.
            itemView.setOnClickListener(view -> toggleCheckBox(view));
        }

        private void toggleCheckBox(View view) {
            // view is the row itself, so this finds the same checkbox as the ticketCheckBox field.
            CheckBox ticketCheckBox = view.findViewById(R.id.chk_hg_ticket_id);
            ticketCheckBox.setChecked(!ticketCheckBox.isChecked());
        }
    }
}
