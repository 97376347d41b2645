/*
 * Shows a non-cancelable yes/no alert. No simply closes the dialog, and Yes leaves for the home
 * screen. If the current activity's local class name differs from PlayGameActivity's simple name,
 * Yes first clears the game's node in the remote database (only when a game id exists and a
 * network is connected). It also nulls the winner lists and highlighted numbers held in
 * ApplicationModel.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.galvedex.housie.HomeActivity;
import com.galvedex.housie.PlayGameActivity;
import com.galvedex.housie.R;

import java.util.ArrayList;

@SuppressWarnings({"SameReturnValue", "unused"})
public class AlertDialogs {

    public static void showExitDialog(Activity activity, String msg) {
        // Any exception from building or showing the dialog is printed and swallowed, so the
        // caller continues without a dialog.
        try {
            new AlertDialog.Builder(activity, (R.style.hg_AlertDialog))
                    .setTitle("Alert!")
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, which) -> resetAndExitToHome(activity, dialog, which))
                    .setNegativeButton("No", (dialog, which) -> cancelDialog(dialog, which)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void resetAndExitToHome(Activity activity, DialogInterface dialog, int which) {
        // The comparison is against the simple class name, so any activity whose local class name
        // is not exactly that string takes the reset path.
        if (!activity.getLocalClassName().equals(PlayGameActivity.class.getSimpleName())) {
            String gameId = ApplicationModel.getInstance().getGameId();
            if ((gameId != null) && (!gameId.isEmpty()) && (HousiePreferences.isNetworkConnected(activity))) {
                // The database write is attempted only with a non-empty id and an active network,
                // and its outcome is not checked here.
                DatabaseProvider.getInstance().getRoot("MHousieDB").child(gameId).setValue(null);
            }

            // All six winner lists and the highlighted numbers are cleared in ApplicationModel so
            // the next game starts without the previous game's results.
            ApplicationModel.getInstance().setEarlyFiveWinners(null);
            ApplicationModel.getInstance().setFourCornersWinners(null);
            ApplicationModel.getInstance().setFirstRowWinners(null);
            ApplicationModel.getInstance().setSecondRowWinners(null);
            ApplicationModel.getInstance().setThirdRowWinners(null);
            ApplicationModel.getInstance().setFullHousieWinners(null);
            ApplicationModel.getInstance().setHighlightedNumbers(null);
            // Replaced with a new list rather than set to null, so later reads of scrollHighligtedNumbers
            // find it empty.
            NumberCallAnimator.scrollHighligtedNumbers = new ArrayList<>();
        }

        // The dialog is cancelled and this activity finished before HomeActivity is launched with
        // CLEAR_TOP and SINGLE_TOP. An existing home instance is then brought forward with
        // everything above it cleared, instead of a second copy being stacked.
        dialog.cancel();
        activity.finish();

        HousiePreferences.startActivitySafely(activity,
                HomeActivity.class, null,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                HousiePreferences.NORMAL_ACTIVITY);
    }

    // Handles the No button, leaving all game state as it was.
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
