/*
 * Draws a 3 by 9 number ticket for one ticket id on a worker thread, encodes it as a QR bitmap and
 * shows it, keeping the screen disabled meanwhile. The constructor must run on the UI thread,
 * since it finds views, dims or hides them and disables the whole view tree. Calling execute then
 * runs onPreExecute, doInBackground and onPostExecute in that order. In the background, loadQrCode
 * reuses the bitmap cached in ApplicationModel for this id, or builds a ticket, caches its QR
 * bitmap and calls the GameListener. showResult shows the image and scanned state and restores the
 * screen.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvedex.housie.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class QrTicketLoader extends AsyncTask {

    private Activity activity;
    private int ticketId;
    private String tag;
    private GameListener callback;
    private TextView loaderHint;
    private CheckBox scannedCheckBox;
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView qrFrame, qrImage, overlayImage;
    private ImageButton backButton;
    private Bitmap qrBitmap = null;
    private HousieScreenController uiHelper = new HousieScreenController();

    public QrTicketLoader(Activity activity, int ticketId, GameListener callback, String tag) {
        this.activity = activity;
        this.ticketId = ticketId;
        this.tag = tag;
        this.callback = callback;
        qrFrame = activity.findViewById(R.id.rl_hg_qr_code);
        qrFrame.setAlpha(0.5f);
        qrImage = activity.findViewById(R.id.img_hg_qr_code_image);
        qrImage.setVisibility(View.INVISIBLE);
        loadingIndicator = activity.findViewById(R.id.hg_avi);
        loadingIndicator.setVisibility(View.VISIBLE);
        loaderHint = activity.findViewById(R.id.tv_hg_loader_hint);
        loaderHint.setVisibility(View.VISIBLE);
        overlayImage = activity.findViewById(R.id.img_hg_transparent);
        overlayImage.setVisibility(View.INVISIBLE);
        backButton = activity.findViewById(R.id.ibtn_hg_menu_back);
        backButton.setAlpha(0.5f);
        scannedCheckBox = this.activity.findViewById(R.id.chk_hg_scanned);
        uiHelper.bindTicketCheckBox(this.activity, null, scannedCheckBox, null, ticketId, "");

        // Every view is disabled until showResult turns them back on, so a constructed task that
        // is never executed leaves the screen unusable.
        HousiePreferences.setEnabledRecursive(this.activity.getWindow().getDecorView().getRootView(), false);
    }

    /**
     * Each attempt builds markedNumberSet, twelve positions from 1 to 27 where position p is row
     * (p-1)/9 and column (p-1)%9, and ticketNumberSet, 27 values in row order. Any exception is
     * printed and swallowed, so loadQrCode still reports success.
     */
    private void generateTicketNumbers() {
        try {
            Random random;
            int randomNumber, minRange, maxRange;
            Set<Integer> markedNumberSet, ticketNumberSet;
            List<Set<Integer>> ticketNumberSets = null;
            boolean matchFound;
            if (ApplicationModel.getInstance().getTicketSets() != null) {
                ticketNumberSets = ApplicationModel.getInstance().getTicketSets();
            }
            // Retry until the new ticket does not contain any earlier ticket
            do {
                random = new Random();
                markedNumberSet = new LinkedHashSet<>();
                boolean twoElementsAdded = false;
                for (int row = 0; row < 3; row++) {
                    // LinkedHashSet drops repeats, so drawing continues until the set holds 4, 8
                    // and then 12 entries, which is four distinct positions per row.
                    while (markedNumberSet.size() < 4 * (row + 1)) {
                        minRange = (9 * row) + 1;
                        maxRange = 9 * (row + 1);
                        randomNumber = minRange + random.nextInt(maxRange - minRange + 1);
                        // A row-1 position p is kept only if p - 9, the same column in row 0, is
                        // unmarked. For example, with 3 marked, a draw of 12 is rejected.
                        if (row == 1) {
                            if (!(markedNumberSet.contains(randomNumber - 9))) {
                                markedNumberSet.add(randomNumber);
                            }
                        } else if (row == 2 && !twoElementsAdded) {
                            if (!(markedNumberSet.contains(randomNumber - 9)
                                    && markedNumberSet.contains(randomNumber - 18))) {
                                markedNumberSet.add(randomNumber);
                                twoElementsAdded = true;
                            }
                        } else {
                            markedNumberSet.add(randomNumber);
                        }
                    }
                }
                // 3 x 9 grid; each cell is greater than the one above it in the same column
                ticketNumberSet = new LinkedHashSet<>();
                int count = 0;
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 9; j++) {
                        count++;
                        ArrayList<Integer> cells = new ArrayList<>(ticketNumberSet);
                        // Column 0 of row 0 draws from 1..7, other columns j from 10j..10j+7, and
                        // column 8 from 80..88. Each lower row raises the top by one and starts
                        // just above the cell over it. Example for column 3: row 0 draws 34, row 1
                        // then draws from 35..38, say 36, and row 2 from 37..39.
                        if (j == 0 && i == 0) {
                            minRange = (j * 10) + 1;
                        } else if (i == 0) {
                            minRange = j * 10;
                        } else {
                            // count - 1 is this cell's row-major index, so subtracting 9 gives the
                            // cell above; this holds only because every earlier cell added exactly
                            // one value.
                            minRange = cells.get(count - 1 - 9) + 1;
                        }
                        if (j == 8) {
                            maxRange = (10 * j) + (8 + i);
                        } else {
                            maxRange = (10 * j) + (8 + i - 1);
                        }
                        if (ticketNumberSet.size() == 0) {
                            ticketNumberSet.add(minRange + random.nextInt(maxRange - minRange + 1));
                        } else {
                            int setSize = ticketNumberSet.size();
                            do {
                                ticketNumberSet.add(minRange + random.nextInt(maxRange - minRange + 1));
                            } while (ticketNumberSet.size() == setSize);
                        }
                    }
                }
                matchFound = false;
                if (ticketNumberSets != null) {
                    for (int n = 0; n < ticketNumberSets.size(); n++) {
                        // Sets built here all hold 27 values, so containment means the same
                        // values. Setting n to the size ends the scan, and matchFound makes the
                        // whole draw, marks included, start over.
                        if (ticketNumberSet.containsAll(ticketNumberSets.get(n))) {
                            n = ticketNumberSets.size();
                            matchFound = true;
                        }
                    }
                }
            } while (matchFound);
            renderQrCode(markedNumberSet, ticketNumberSet);
            String template;
            if (ticketNumberSets == null) {
                ticketNumberSets = new ArrayList<>();
                ticketNumberSets.add(ticketNumberSet);
                ApplicationModel.getInstance().setTicketSets(ticketNumberSets);
                template = "createdTicketNumberSet" + Arrays.toString(ticketNumberSets.toArray());
            } else {
                ticketNumberSets.add(ticketNumberSet);
                ApplicationModel.getInstance().setTicketSets(ticketNumberSets);
                template = "createdTicketNumberSet" + Arrays.toString(ticketNumberSets.toArray());
            }
            Log.d("QRTicketSet", template);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception is printed and swallowed, leaving qrBitmap unchanged and the callback
     * uncalled.
     */
    private void renderQrCode(Set<Integer> markedNumbers, Set<Integer> tktSets) {
        try {
            // Marked number tagging
            List<Integer> ticketNumbersList = new ArrayList<>(tktSets);
            int index = 0;
            while (index < tktSets.size()) {
                // A marked position p overwrites list index p - 1 with 222, so the 12 marked cells
                // carry that value and 15 cells keep their drawn numbers.
                if (markedNumbers.contains(index + 1)) {
                    ticketNumbersList.remove(index);
                    ticketNumbersList.add(index, 222);
                }
                index++;
            }
            // List.toString separates entries with a comma and a space, so after the split every
            // entry but the first keeps a leading space: [5, 222, 31] gives "5", " 222", " 31".
            String ticketNumbersString = ticketNumbersList.toString().trim()
                    .replace("[", "").replace("]", "");
            // Highlighter
            List<String> ticketsArray = new ArrayList<>(Arrays.asList(ticketNumbersString.split(",")));
            StringBuilder formattedStringBuilder = new StringBuilder();
            for (index = 0; index < ticketsArray.size(); index++) {
                boolean highlighted = isHighlighted(ticketsArray.get(index).trim());
                // Highlighted entries are trimmed and prefixed with " *", others keep their
                // spacing, and no comma follows the last entry. With 31 highlighted, the example
                // becomes "5, 222, *31".
                if (highlighted) {
                    if (index == ticketsArray.size() - 1) {
                        formattedStringBuilder.append(" *");
                        formattedStringBuilder.append(ticketsArray.get(index).trim());
                    } else {
                        formattedStringBuilder.append(" *");
                        formattedStringBuilder.append(ticketsArray.get(index).trim());
                        formattedStringBuilder.append(",");
                    }
                } else {
                    if (index == ticketsArray.size() - 1) {
                        formattedStringBuilder.append(String.valueOf(ticketsArray.get(index)));
                    } else {
                        formattedStringBuilder.append(String.valueOf(ticketsArray.get(index)));
                        formattedStringBuilder.append(",");
                    }
                }
            }
            if (ticketId == ApplicationModel.getInstance().getTicketIndex()) {
                ApplicationModel.getInstance().setTicketNumbersText(formattedStringBuilder);
            }

            String deviceId = HousiePreferences.getAndroidId(activity);
            String gameId = ApplicationModel.getInstance().getGameId();
            // Values are joined without escaping: a null id appears as the text null, and the
            // numbers run straight into "and Ticket ID" with no space.
            String qrCodeData = "{\"QRCode\": " + "\"" + formattedStringBuilder + "and Ticket ID " + ticketId + "\"" + "," + "\"UniqueIdentityNumber\": " + "\"" + deviceId + "\"" + "," + "\"GameId\": " + "\"" + gameId + "\"" + "}";
            Log.d("QRTicketSet", "qrCodeData --> " + qrCodeData);

            // Create QR Code Bitmap
            MultiFormatWriter codeWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = codeWriter.encode(qrCodeData, BarcodeFormat.QR_CODE, 200, 200, null);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();

            // Convert BitMatrix to Bitmap
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // Set modules take the barcode colour resource, and the rest are fully
                    // transparent, so the view behind shows through.
                    pixels[offset + x] = bitMatrix.get(x, y) ? ContextCompat.getColor(activity, R.color.color_hg_black_barcode) : ContextCompat.getColor(activity, android.R.color.transparent);
                }
            }
            qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, 200, 0, 0, width, height);
            HashMap<Integer, Bitmap> bitmaps = ApplicationModel.getInstance().getQrBitmaps();
            if (qrBitmap != null) {
                if (bitmaps == null) {
                    bitmaps = new HashMap<>();
                }
                // Caching by ticket id lets a later loader for the same id skip generation; a
                // missing map is created and stored first.
                bitmaps.put(ticketId, qrBitmap);
                ApplicationModel.getInstance().setQrBitmaps(bitmaps);
            }

            // Reached only after a fresh render, and on the worker thread; a reused cached bitmap
            // never triggers it.
            callback.onTicketLoaded(qrCodeData, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares by numeric value after unboxing; text that is not a whole number makes parseInt
     * throw, and renderQrCode catches it.
     */
    private static boolean isHighlighted(String ticketNumber) {
        if (ApplicationModel.getInstance().getHighlightedNumbers() != null) {
            for (Integer num : ApplicationModel.getInstance().getHighlightedNumbers()) {
                if (num == Integer.parseInt(ticketNumber)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The parameters are ignored. Because generation swallows its own exceptions, a failed draw
     * still returns "success" with qrBitmap null. "failure" comes only from an exception in the
     * cache lookup.
     */
    protected String loadQrCode(String... params) {
        String message;
        try {
            if (ApplicationModel.getInstance().getQrBitmaps() != null && ApplicationModel.getInstance().getQrBitmaps().get(ticketId) != null) {
                qrBitmap = ApplicationModel.getInstance().getQrBitmaps().get(ticketId);
            } else {
                generateTicketNumbers();
            }
            message = "success";
        } catch (Exception e) {
            e.printStackTrace();
            message = "failure";
        }
        return message;
    }

    /**
     * On success with a bitmap, the scanned box follows this id's stored state, and the overlay
     * appears only when that state is true. On success without a bitmap, nothing is shown and no
     * toast appears. The indicator, hint, alphas and enabled state are restored in every case.
     */
    protected void showResult(String result) {
        super.onPostExecute(result);
        if (result.equals("success")) {
            if (qrBitmap != null) {
                if (ApplicationModel.getInstance().getCheckedStates() != null && ApplicationModel.getInstance().getCheckedStates().get(ticketId) != null) {
                    scannedCheckBox.setChecked(ApplicationModel.getInstance().getCheckedStates().get(ticketId));
                    if (ApplicationModel.getInstance().getCheckedStates().get(ticketId)) {
                        overlayImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    scannedCheckBox.setChecked(false);
                }
                qrImage.setVisibility(View.VISIBLE);
                qrImage.setImageBitmap(qrBitmap);
            }
        } else {
            Toast.makeText(activity, "Try Again", Toast.LENGTH_LONG).show();
        }
        loadingIndicator.hide();
        loaderHint.setVisibility(View.GONE);
        qrFrame.setAlpha(1f);
        backButton.setAlpha(1f);

        HousiePreferences.setEnabledRecursive(activity.getWindow().getDecorView().getRootView(), true);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadQrCode();
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((String) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingIndicator.show();
    }
}
