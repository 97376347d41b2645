/*
 * Supplies a fixed grid of 90 cells labelled 1 to 90. Each cell is inflated once, and its views
 * are kept in a NumberHolder stored as the view's tag so that recycled cells skip the lookups.
 * Font, text size and a hardware layer are applied only at inflation, and each bind just rewrites
 * the label.
 */
package unnamed;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.housie.R;

public class NumberBoardAdapter extends BaseAdapter {

    private Activity _activity;
    /**
     * Overwritten with the container's params at each fresh inflation.
     */
    private ViewGroup.LayoutParams layoutParams;

    public NumberBoardAdapter(Activity activity) {
        _activity = activity;
    }

    @Override
    public int getCount() {
        return 90;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the number shown: position 4 gives 4 while its cell reads 5.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup viewGroup) {
        NumberHolder holder;
        if (rowView == null) {
            LayoutInflater layoutInflater = _activity.getLayoutInflater();
            rowView = layoutInflater.inflate(R.layout.row_hg_number_board, null);
            holder = new NumberHolder();
            holder.numberText = rowView.findViewById(R.id.tv_hg_random_number_each);
            holder.container = rowView.findViewById(R.id.ll_hg_random_number_each);
            HousiePreferences.applyFont(_activity, rowView, "font/dimbo_regular.ttf");
            layoutParams = holder.container.getLayoutParams();
            // The size is chosen at inflation, so a later change to the screen height does not resize
            // cells that already exist.
            if(ApplicationModel.getInstance().getScreenHeightDp() >= 800) {
                holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            } else {
                holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            holder.container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The tag carries the holder to later binds of this recycled view.
            rowView.setTag(holder);
        } else {
            holder = (NumberHolder) rowView.getTag();
        }

        try {
            // Labels are 1-based, so position 0 shows 1 and position 89 shows 90.
            holder.numberText.setText(String.valueOf(position + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }

    static class NumberHolder {
        TextView numberText;
        LinearLayout container;
    }
}
