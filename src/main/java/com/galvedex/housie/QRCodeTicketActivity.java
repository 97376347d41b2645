/*
 * Creates or continues an online game and shows a QR ticket for each ticket number. onCreate binds
 * the views, which also registers the connectivity receiver and may show a one-time join message.
 * It then reads the game ID into ticketPrefix, starts syncTicketState and wires the menu clicks.
 * When online, it either creates a fresh five-digit game ID or, for an admin already in a game,
 * may advance lastScannedId. It then starts a QrTicketLoader, whose onTicketLoaded callback counts
 * the ticket and stores its JSON under the game's ticket node. ConnectivityReceiver repeats the
 * setup when the connection returns, and onDestroy unregisters the receiver and removes the
 * listener held in ticketStateListener.
 */
package com.galvedex.housie;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import unnamed.ApplicationModel;
import unnamed.BaseActivity;
import unnamed.GameListener;
import unnamed.HousieScreenController;
import unnamed.HousiePreferences;
import unnamed.QrTicketLoader;
import unnamed.TicketData;
import unnamed.DataSnapshot;
import unnamed.DatabaseError;
import unnamed.DatabaseProvider;
import unnamed.DatabaseReference;
import unnamed.DbValueListener;

public class QRCodeTicketActivity extends BaseActivity implements GameListener {

    TextView ticketsLabel;
    Button startGameButton, copyTicketCodeButton;
    ImageButton leftNavButton, rightNavButton, backButton;
    ImageView qrCodeImage;
    private TextView ticketIdText;
    Group ticketCodeGroup;

    HousieScreenController ticketViewHelper = new HousieScreenController();
    DatabaseProvider database;
    DatabaseReference databaseRef;
    /**
     * SecureRandom picks the five-digit game IDs.
     */
    Random random = new SecureRandom();
    /**
     * The game ID, also used as the prefix of every shown ticket ID. It stays empty until onCreate
     * reads it from ApplicationModel.
     */
    String ticketPrefix = "";
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    DatabaseReference gameRef;
    DbValueListener ticketStateListener;

    public QRCodeTicketActivity() {
        super(R.layout.activity_qr_code);
    }

    /**
     * Marks the message as seen before closing it, so later visits skip it.
     */
    private void dismissDialog(AlertDialog dialogBuilder, View view){
        HousiePreferences.setJoinMessageSeen(QRCodeTicketActivity.this,true);
        dialogBuilder.cancel();
    }

    /**
     * Copies the displayed ticket ID, which is the game ID followed by the ticket number, as plain
     * text.
     */
    private void copyTicketCode(View view) {
        String ticketCode = ticketIdText.getText().toString();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("TICKET_CODE",ticketCode);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Ticket Code Copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the new ID the current game in ApplicationModel. It then writes a fresh record at that
     * game's node: this device's Android ID, six false flags and a 0.
     */
    private void saveTicket(String ticketPrefix) {
        ApplicationModel.getInstance().setGameId(ticketPrefix);
        String androidId = HousiePreferences.getAndroidId(QRCodeTicketActivity.this);
        TicketData ticketData = new TicketData(androidId, false, false, false, false, false, false, 0);
        DatabaseReference ticketRef = databaseRef.child(ticketPrefix);
        ticketRef.setValue(ticketData.toMap());
    }

    /**
     * When online, the code group is shown and the label keeps whatever the caller set. When
     * offline, the group is hidden and the label is set here. Copying is enabled in both cases.
     */
    private void showTicketCode(String ticketPosition) {

        if (HousiePreferences.isNetworkConnected(QRCodeTicketActivity.this)) {
            findViewById(R.id.grp_ticket_code_content).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.grp_ticket_code_content).setVisibility(View.GONE);
            ticketIdText.setText(ticketPrefix + ticketPosition);
        }
        copyTicketCodeButton.setEnabled(true);
    }

    /**
     * When offline, the database write is skipped.
     */
    private void removeOnlineTicket() {
        if (HousiePreferences.isNetworkConnected(QRCodeTicketActivity.this)) {
            DatabaseProvider.getInstance().getRoot("MHousieDB").child(ticketPrefix).setValue(null);
        }
    }

    @Override
    public void onTicketLoaded(String json, String position) {

        DatabaseReference ticketRef = DatabaseProvider.getInstance().getRoot("MHousieDB").child(ticketPrefix).child("ticket");
        // In every other case the count goes up by one, so a total of 3 stores this ticket under
        // key 4.
        int selectedTicket = ApplicationModel.getInstance().getTotalTickets();
        // RIGHT_ONLINE keeps the current ticket number
        if (!position.equals("RIGHT_ONLINE")) {
            selectedTicket = selectedTicket + 1;
        }
        ApplicationModel.getInstance().setTotalTickets(selectedTicket);

        // Keeps the text before the first "and", with the leading QRCode key removed. A JSON
        // beginning {"QRCode": "1,2,3 and ... leaves "1,2,3 ", trailing space included.
        String ticketCode = json.split("and")[0].replace("{\"QRCode\": \"", "");
        ApplicationModel.getInstance().setTicketCode(ticketCode);
        String ticketNumber = String.valueOf(selectedTicket);
        Log.d("gameId", ticketPrefix + " " + ticketNumber);
        // View updates go through runOnUiThread, so they run on the main thread whichever thread
        // delivers this callback.
        runOnUiThread(() -> ticketIdText.setText(ticketPrefix + ticketNumber));
        HashMap<String, Object> map = new HashMap<>();
        map.put(ticketNumber, json);
        // Only the single key for this ticket number is passed.
        ticketRef.updateChildren(map);
        runOnUiThread(() -> showTicketCode(ticketNumber));
    }

    void bindViews() {
        // The receiver is registered on the application context until this screen is destroyed.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getApplicationContext().registerReceiver(connectivityReceiver, intentFilter);
        ticketsLabel = findViewById(R.id.tv_hg_tickets);
        leftNavButton = findViewById(R.id.ibtn_hg_left_navigation);
        rightNavButton = findViewById(R.id.ibtn_hg_right_navigation);
        backButton = findViewById(R.id.ibtn_hg_menu_back);
        startGameButton = findViewById(R.id.btn_hg_start_game);
        qrCodeImage = findViewById(R.id.img_hg_qr_code_image);
        // Left navigation starts dimmed.
        leftNavButton.setAlpha(.5f);
        ticketCodeGroup = findViewById(R.id.grp_ticket_code_content);
        ticketIdText = findViewById(R.id.tv_new_game_ticket_id);
        copyTicketCodeButton = findViewById(R.id.btn_new_game_copy_ticket_code);
        // Stays disabled until showTicketCode runs after a ticket loads.
        copyTicketCodeButton.setEnabled(false);
        copyTicketCodeButton.setOnClickListener(view -> copyTicketCode(view));

        // The join message shows while isJoinMessageSeen returns false, and it can be closed only
        // through its OK label.
        if (!HousiePreferences.isJoinMessageSeen(QRCodeTicketActivity.this)){
            AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(QRCodeTicketActivity.this,R.style.hg_AlertDialog);
            alertDialogBuilder.setCancelable(false);
            @SuppressLint("InflateParams") View dialogView = View.inflate(this, R.layout.view_join_message, null);
            alertDialogBuilder.setView(dialogView);
            TextView joinMessageViewLabel= dialogView.findViewById(R.id.tv_join_message);
            TextView okGotItLabel= dialogView.findViewById(R.id.tv_ok_got_it);
            joinMessageViewLabel.setTextColor(getResources().getColor(android.R.color.white));
            okGotItLabel.setTextColor(getResources().getColor(android.R.color.white));
            AlertDialog alertDialog = alertDialogBuilder.create();
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            okGotItLabel.setOnClickListener(view -> dismissDialog(alertDialog,view));
            alertDialog.show();
        }
    }

    @SuppressLint("SetTextI18n")
    void syncTicketState() {
        if (HousiePreferences.isNetworkConnected(QRCodeTicketActivity.this)) {
            String androidId = HousiePreferences.getAndroidId(QRCodeTicketActivity.this);
            gameRef = DatabaseProvider.getInstance().getRoot("MHousieDB").child(ticketPrefix);
            gameRef.addValueListener(ticketStateListener = new DbValueListener() {
                @Override
                public void onSnapshot(DataSnapshot dataSnapshot) {
                    String uniqueId = dataSnapshot.child("UniqueId").getValue(String.class);
                    Log.d("uniqueId", "uniqueId --> " + uniqueId);
                    if (uniqueId != null && uniqueId.equals(androidId)) {
                        int selectedTicket = ApplicationModel.getInstance().getTotalTickets();
                        // lastScannedId must be present, since the Integer is unboxed into an int.
                        int lastScannedId = dataSnapshot.child("lastScannedId").getValue(Integer.class);
                        Log.d("uniqueId", "totalTickets --> " + selectedTicket);
                        Log.d("uniqueId", "lastScannedId --> " + lastScannedId);

                        // Example: with a total of 3 and lastScannedId 5, the selected ticket
                        // becomes 5 and ticket 4 is shown and loaded with ONLINE. onTicketLoaded
                        // then raises the total to 4. With a total of 6, only the ID label is
                        // refreshed.
                        if (selectedTicket < lastScannedId || selectedTicket == lastScannedId) {
                            ApplicationModel.getInstance().setSelectedTicket(lastScannedId);
                            int selPosition = ApplicationModel.getInstance().getTotalTickets() + 1;
                            ticketsLabel.setText("Ticket No. " + selPosition);
                            String ticketNumber = String.valueOf(selPosition);
                            ticketIdText.setText(ticketPrefix + ticketNumber);

                            new QrTicketLoader(QRCodeTicketActivity.this, selPosition, QRCodeTicketActivity.this, "ONLINE").execute();
                        } else {
                            String ticketNumber = String.valueOf(selectedTicket);
                            ticketIdText.setText(ticketPrefix + ticketNumber);
                        }
                    }
                }

                @Override
                public void onError(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * A new-ticket flow returns to the number board. Otherwise the online game is deleted and the
     * home screen opens.
     */
    @Override
    public void onBackPressed() {
        Class activity;
        finish();
        if (ApplicationModel.getInstance().isNewTicket()) {
            activity = NumberBoardActivity.class;
        } else {
            removeOnlineTicket();
            activity = HomeActivity.class;
        }

        HousiePreferences.startActivitySafely(this, activity, null, 0, HousiePreferences.NORMAL_ACTIVITY);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HousiePreferences.applyFont(this, getWindow().getDecorView().getRootView(),
                "font/dimbo_regular.ttf");

        bindViews();

        ticketViewHelper.setListener(this);
        // Read before syncTicketState, which builds its database path from it.
        ticketPrefix = ApplicationModel.getInstance().getGameId();
        syncTicketState();
        ticketViewHelper.bindMenuClick(this, leftNavButton);
        ticketViewHelper.bindMenuClick(this, rightNavButton);
        ticketViewHelper.bindMenuClick(this, startGameButton);
        ticketViewHelper.bindMenuClick(this, backButton);
        ticketViewHelper.bindMenuClick(this, findViewById(R.id.btn_hg_start_game_without_price));

        database = DatabaseProvider.getInstance();
        databaseRef = database.getRoot("MHousieDB");

        // Writes a fixed title under App-Title on every create, without checking the connection
        // first.
        DatabaseReference appTitleRef = database.getRoot("App-Title");
        appTitleRef.setValue("M-Housie");
        String androidId = HousiePreferences.getAndroidId(QRCodeTicketActivity.this);
        HousiePreferences.setDeviceId(QRCodeTicketActivity.this, androidId);
        if (HousiePreferences.isNetworkConnected(QRCodeTicketActivity.this)) {
            // A new game is made when there is no game ID or no ticket yet. The ID is 10000 plus a
            // value below 90000, so it always has five digits, from 10000 to 99999.
            if (ticketPrefix == null || ticketPrefix.isEmpty() || ApplicationModel.getInstance().getTotalTickets() == 0) {
                ticketPrefix = String.valueOf(random.nextInt(90000) + 10000);
                saveTicket(ticketPrefix);
            } else {
                if (ApplicationModel.getInstance().isAdminPlaying()) {
                    DatabaseReference myRef = DatabaseProvider.getInstance().getRoot("MHousieDB").child(ticketPrefix).child("lastScannedId");
                    // The value is read once rather than followed.
                    myRef.addSingleValueListener(new DbValueListener() {
                        @Override
                        public void onSnapshot(DataSnapshot dataSnapshot) {
                            // The increment happens only when the parent key, which is the game
                            // ID, equals this device's Android ID.
                            if (dataSnapshot.getRef().getParent().getKey()!=null &&
                                    dataSnapshot.getRef().getParent().getKey().equals(androidId)){
                                long lastScannedId = (Long) dataSnapshot.getValue();
                                myRef.setValue(lastScannedId + 1L);
                            }
                        }

                        @Override
                        public void onError(DatabaseError databaseError) {

                        }
                    });
                }
            }

        }
        // The first visit shows ticket 1. Later visits show the selected ticket plus one, so a
        // selected ticket of 4 gives 5.
        int selectedTicket = 0;
        int ticketNumber = 1;
        if (ApplicationModel.getInstance().getTotalTickets() != 0) {
            selectedTicket = ApplicationModel.getInstance().getSelectedTicket();
            ticketNumber = selectedTicket + 1;
        }
        // RIGHT_ONLINE stops onTicketLoaded from adding one again, so its stored key matches this
        // number once the total below is set.
        new QrTicketLoader(this, ticketNumber, this, "RIGHT_ONLINE").execute();

        Log.d("Position", "ticketNumber --> " + ticketNumber);
        ApplicationModel.getInstance().setTotalTickets(ticketNumber);
        ticketsLabel.setText("Ticket No. " + ticketNumber);

        ticketIdText.setText(ticketPrefix + ticketNumber);
    }

    @Override
    public void onDestroy() {
        // Clears the helper's listener before the rest of the teardown.
        ticketViewHelper.setListener(null);
        // Unregistered on the application context to match bindViews; otherwise the receiver would
        // outlive this screen.
        getApplicationContext().unregisterReceiver(connectivityReceiver);
        if (gameRef != null)
            gameRef.removeValueListener(ticketStateListener);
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

    /**
     * Runs on every connectivity change while it is registered.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {
            if (HousiePreferences.isNetworkConnected(context)) {
                // Uses the same five-digit game creation as onCreate, for a game that was started
                // offline.
                if (ticketPrefix == null || ticketPrefix.isEmpty() || ApplicationModel.getInstance().getTotalTickets() == 0) {
                    int gameId = random.nextInt(90000) + 10000;
                    ticketPrefix = String.valueOf(gameId);
                    saveTicket(ticketPrefix);
                }
                // Pushes the current ticket code with the current total as its key, then shows the
                // code group and runs syncTicketState again.
                DatabaseReference ticketRef = DatabaseProvider.getInstance().getRoot("MHousieDB").child(ticketPrefix).child("ticket");
                HashMap<String, Object> map = new HashMap<>();
                map.put(String.valueOf(ApplicationModel.getInstance().getTotalTickets()),
                        ApplicationModel.getInstance().getTicketCode());
                ticketRef.updateChildren(map);
                ticketCodeGroup.setVisibility(View.VISIBLE);
                syncTicketState();
            } else {
                // When offline, right navigation stays visible, while the code group is hidden and
                // copying is disabled.
                rightNavButton.setVisibility(View.VISIBLE);
                ticketCodeGroup.setVisibility(View.GONE);
                copyTicketCodeButton.setEnabled(false);
            }
        }
    }
}
