/*
 * Checks the tickets that the new-game path makes, both against the grid rules and against tickets
 * already handed out. The test seeds six one-number sets in the shared model and opens the ticket
 * screen with the tap, open, answer and settle helpers from AppTest. For each of three tickets it
 * then reads the newest set and the comma-separated ticket code from the model. decode reads a
 * ticket QR bitmap back into text with ZXing.
 */
package com.galvedex.housie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ApplicationModel;

public class TicketRulesTest extends AppTest {

    /** Reads a QR image back; its light cells are transparent, so they count as white. */
    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // A pixel with alpha 0 becomes opaque white, because the luminance source reads only
            // the colour bits and a transparent black pixel would otherwise count as dark.
            pixels[i] = (pixels[i] >>> 24) == 0 ? 0xFFFFFFFF : pixels[i];
        }
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // MultiFormatReader.decode throws NotFoundException when it finds no code, so a bad image
        // fails the caller.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void ticketsFollowTheGridRulesAndNeverRepeat() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home, R.id.btn_hg_new_game);
        // Tickets already made hold each of 1 to 6, so column 0 of every new ticket must be 7, 8, 9.
        List<Set<Integer>> earlier = new ArrayList<>();
        for (int n = 1; n <= 6; n++) {
            earlier.add(new HashSet<>(Collections.singleton(n)));
        }
        ApplicationModel.getInstance().setTicketSets(earlier);
        QRCodeTicketActivity tickets = open(home, QRCodeTicketActivity.class);
        settle();
        for (int ticket = 1; ticket <= 3; ticket++) {
            if (ticket > 1) {
                tap(tickets, R.id.ibtn_hg_right_navigation);
                // Moving on asks for confirmation, and the positive button accepts it so a new
                // ticket gets made.
                answer(android.content.DialogInterface.BUTTON_POSITIVE);
                settle();
            }
            List<Set<Integer>> sets = ApplicationModel.getInstance().getTicketSets();
            // Six seeded sets plus one per ticket made so far, so ticket 2 expects 8.
            assertEquals(6 + ticket, sets.size());
            // The set's iteration order is read as a row-major 3 by 9 grid, so the stored set has
            // to keep the order the numbers were placed in.
            List<Integer> numbers = new ArrayList<>(sets.get(sets.size() - 1));
            String[] cells = ApplicationModel.getInstance().getTicketCode().split(",");
            // Both counts are 27, so the set holds a number even for each cell the code shows as
            // blank.
            assertEquals(27, numbers.size());
            assertEquals(27, cells.length);
            for (int row = 0; row < 3; row++) {
                int blanks = 0;
                for (int col = 0; col < 9; col++) {
                    int n = numbers.get(row * 9 + col);
                    int low = col == 0 ? 1 : 10 * col;
                    // Worked bounds: column 0 row 0 allows 1 to 7, column 3 row 1 allows 30 to 38,
                    // and column 8 row 2 allows 80 to 90.
                    int high = col == 8 ? 88 + row : 10 * col + 7 + row;
                    assertTrue(n + " in column " + col + " row " + row, n >= low && n <= high);
                    if (row > 0) {
                        assertTrue("columns grow downwards", n > numbers.get((row - 1) * 9 + col));
                    }
                    String cell = cells[row * 9 + col].trim();
                    // "222" marks a blank cell; with 4 blanks per row, each row shows 5 numbers.
                    if (cell.equals("222")) {
                        blanks++;
                    } else {
                        assertEquals(String.valueOf(n), cell);
                    }
                }
                assertEquals("blanks in row " + row, 4, blanks);
            }
            // Each seeded set is one of 1 to 6, and no ticket may contain a whole earlier set, so
            // row 0 of column 0, which is limited to 1 to 7, can only be 7.
            assertEquals(7, (int) numbers.get(0));
            for (int i = 0; i < sets.size() - 1; i++) {
                assertFalse("repeats an earlier ticket", numbers.containsAll(sets.get(i)));
            }
        }
    }
}
