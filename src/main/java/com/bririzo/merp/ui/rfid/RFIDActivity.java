/*
 * Screen for driving a Zebra RFID reader through RFIDHandler, which reports back through the
 * ResponseHandlerInterface callbacks. The activity forwards its create, pause, resume and destroy
 * steps to the handler and shows the status string returned on resume. Four buttons run handler
 * commands and show their returned text. Pressing the reader's trigger clears the tag display and
 * starts an inventory, and releasing it stops the inventory. Tags read in between are appended to
 * the display on the UI thread.
 */
package com.bririzo.merp.ui.rfid;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bririzo.merp.R;
import com.zebra.rfid.api3.TagData;

public class RFIDActivity extends AppCompatActivity implements
        RFIDHandler.ResponseHandlerInterface {

    static final String TAG = "RFID_SAMPLE";

    RFIDHandler rfidHandler;
    public TextView statusTextViewRFID = null;
    private TextView textrfid;
    private TextView testStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // get reference to RFID status textview
        statusTextViewRFID = (TextView) findViewById(R.id.textStatus);
        textrfid = (TextView) findViewById(R.id.textViewdata);
        testStatus = (TextView) findViewById(R.id.testStatus);

        // The handler receives this activity twice: as the context and as the target for tag,
        // trigger and connection callbacks.
        rfidHandler = new RFIDHandler();
        rfidHandler.onCreate(this, this);


        // Each button calls the handler on the UI thread, and the string it returns replaces the
        // test status text.
        findViewById(R.id.button_config).setOnClickListener(v -> {
            String text = rfidHandler.getConfig();
            testStatus.setText(text);
        });

        findViewById(R.id.button).setOnClickListener(v -> {
            String text = rfidHandler.Test1();
            testStatus.setText(text);
        });

        findViewById(R.id.button2).setOnClickListener(v -> {
            String text = rfidHandler.Test2();
            testStatus.setText(text);
        });

        findViewById(R.id.button3).setOnClickListener(v -> {
            String text = rfidHandler.Defaults();
            testStatus.setText(text);
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        rfidHandler.onPause();
    }

    /**
     * Resuming the handler here, after the activity has fully resumed, means its status string is
     * shown once the screen is active.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        String resp = rfidHandler.onResume();
        statusTextViewRFID.setText(resp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rfidHandler.onDestroy();
    }

    @Override
    public void handleTagdata(TagData tagData) {
        // Adds the tag id once for each time the reader saw it, and at least once: a seen count of
        // 3 gives three lines, and a count of 0 gives one line.
        final StringBuilder sb = new StringBuilder();

        if (tagData.getTagSeenCount() > 0) {
            for (int j = 0; j < tagData.getTagSeenCount(); j++) {
                sb.append(tagData.getTagID() + "\n");
            }
        } else {
            sb.append(tagData.getTagID() + "\n");
        }


        // The text is built on the calling thread, but the view is only touched inside
        // runOnUiThread.
        runOnUiThread(() -> {
            // update UI to display tag data
            textrfid.append(sb.toString());
        });

    }


    @Override
    public void handleTriggerPress(boolean pressed) {
        // A press starts a fresh read: clearing the display before inventory begins keeps only
        // tags from this trigger pull on screen.
        if (pressed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // update UI to clear tag data
                    textrfid.setText("");
                }
            });

            rfidHandler.performInventory();
        } else
            rfidHandler.stopInventory();
    }


    /**
     * Runs when the reader connects and shows its current configuration in the status view on the
     * UI thread.
     */
    @Override
    public void connected() {
        // handler to update UI
        runOnUiThread(() ->
                testStatus.setText(rfidHandler.getConfig()));
    }

}
