/*
 * Wraps one Zebra RFID reader for a screen. The lifecycle methods queue connect and disconnect on
 * a single-thread executor, so those reader calls never overlap. Read and status events come in on
 * the reader's thread. Tags are pulled in batches and passed to the handler, trigger presses
 * become booleans, and a disconnection event queues a disconnect. mStatus keeps a readable
 * connection state, which the config methods return when no reader is connected.
 */
package com.bririzo.merp.ui.rfid;

import android.content.Context;
import android.util.Log;

import com.zebra.rfid.api3.ENUM_TRANSPORT;
import com.zebra.rfid.api3.HANDHELD_TRIGGER_EVENT_TYPE;
import com.zebra.rfid.api3.InvalidUsageException;
import com.zebra.rfid.api3.OperationFailureException;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.rfid.api3.RfidReadEvents;
import com.zebra.rfid.api3.RfidStatusEvents;
import com.zebra.rfid.api3.STATUS_EVENT_TYPE;
import com.zebra.rfid.api3.TagData;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connects to the first Zebra RFID reader found and passes its tag reads and trigger presses to a
 * ResponseHandlerInterface. Connecting and reader calls run on one background thread; the callbacks
 * arrive on that thread or the reader's, never on the UI thread. Without a reader it stays idle.
 */
public class RFIDHandler implements RfidEventsListener {

    private static final String TAG = "RFID_SAMPLE";
    /**
     * Largest number of tags taken from the reader in one read event.
     */
    private static final int MAX_TAGS_PER_EVENT = 100;
    /**
     * Antenna number passed to every antenna config call.
     */
    private static final int ANTENNA = 1;

    /**
     * One thread, so connect, disconnect, inventory start and stop run strictly in the order they
     * were queued.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Readers mReaders;
    /**
     * Volatile because the executor writes it and the reader's callback thread reads it.
     */
    private volatile RFIDReader mReader;
    private ResponseHandlerInterface mHandler;
    private volatile String mStatus = "Connecting…";

    public interface ResponseHandlerInterface {
        void handleTagdata(TagData tagData);

        void handleTriggerPress(boolean pressed);

        void connected();
    }

    /**
     * Must be called first: it sets the handler and the Readers object that every later call uses.
     */
    public void onCreate(Context context, ResponseHandlerInterface handler) {
        mHandler = handler;
        // The application context is used, so the Readers object does not hold on to the screen.
        mReaders = new Readers(context.getApplicationContext(), ENUM_TRANSPORT.ALL);
        mExecutor.execute(this::connect);
    }

    /**
     * Connects again after a pause. Returns the last known connection status.
     */
    public String onResume() {
        // Returns at once with the status from before this reconnect, because the queued connect
        // has not run yet.
        mExecutor.execute(this::connect);
        return mStatus;
    }

    public void onPause() {
        mExecutor.execute(this::disconnect);
    }

    public void onDestroy() {
        // Disconnect and Dispose are queued behind any pending work, and shutdown still lets them
        // run. After shutdown, every method that queues work throws RejectedExecutionException.
        mExecutor.execute(() -> {
            disconnect();
            mReaders.Dispose();
        });
        mExecutor.shutdown();
    }

    private void connect() {
        // Makes repeated onResume calls harmless while a reader is already connected.
        if (isConnected()) {
            return;
        }
        try {
            List<ReaderDevice> devices = mReaders.GetAvailableRFIDReaderList();
            if (devices == null || devices.isEmpty()) {
                mStatus = "No RFID reader found";
                return;
            }
            // Only the first reader in the list is used.
            RFIDReader reader = devices.get(0).getRFIDReader();
            reader.connect();
            reader.Events.addEventsListener(this);
            reader.Events.setTagReadEvent(true);
            reader.Events.setHandheldEvent(true);
            // Published only after the listener and events are set, so the other methods never see
            // a half-set-up reader.
            mReader = reader;
            mStatus = "Connected: " + reader.getHostName();
            // Called on the executor thread.
            mHandler.connected();
        } catch (InvalidUsageException | OperationFailureException e) {
            mStatus = "Connection failed: " + e.getMessage();
            Log.e(TAG, mStatus, e);
        }
    }

    private void disconnect() {
        RFIDReader reader = mReader;
        // Cleared before disconnecting, so read events that are still arriving find no reader and
        // stop passing tags on.
        mReader = null;
        if (reader == null) {
            return;
        }
        try {
            reader.Events.removeEventsListener(this);
            reader.disconnect();
            mStatus = "Disconnected";
        } catch (InvalidUsageException | OperationFailureException e) {
            Log.e(TAG, "Disconnect failed", e);
        }
    }

    private boolean isConnected() {
        return mReader != null && mReader.isConnected();
    }

    public void performInventory() {
        mExecutor.execute(() -> {
            try {
                if (isConnected()) {
                    mReader.Actions.Inventory.perform();
                }
            } catch (InvalidUsageException | OperationFailureException e) {
                Log.e(TAG, "Inventory failed to start", e);
            }
        });
    }

    public void stopInventory() {
        mExecutor.execute(() -> {
            try {
                if (isConnected()) {
                    mReader.Actions.Inventory.stop();
                }
            } catch (InvalidUsageException | OperationFailureException e) {
                Log.e(TAG, "Inventory failed to stop", e);
            }
        });
    }

    @Override
    public void eventReadNotify(RfidReadEvents readEvents) {
        // Local copy, because disconnect can clear the field while this runs.
        RFIDReader reader = mReader;
        if (reader == null) {
            return;
        }
        // Returns up to 100 tags per call.
        TagData[] tags = reader.Actions.getReadTags(MAX_TAGS_PER_EVENT);
        if (tags != null) {
            for (TagData tag : tags) {
                mHandler.handleTagdata(tag);
            }
        }
    }

    @Override
    public void eventStatusNotify(RfidStatusEvents statusEvents) {
        STATUS_EVENT_TYPE type = statusEvents.StatusEventData.getStatusEventType();
        if (type == STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT) {
            mHandler.handleTriggerPress(statusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent()
                    == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED);
        } else if (type == STATUS_EVENT_TYPE.DISCONNECTION_EVENT) {
            // Queued on the executor so the cleanup runs in order with the other connect and
            // disconnect work.
            mExecutor.execute(this::disconnect);
        }
    }

    /**
     * The reader and its antenna power, as text for the screen.
     */
    public String getConfig() {
        if (!isConnected()) {
            return mStatus;
        }
        try {
            return mReader.getHostName() + "\nPower index: " + mReader.Config.Antennas.getAntennaRfConfig(ANTENNA).getTransmitPowerIndex();
        } catch (InvalidUsageException | OperationFailureException e) {
            return e.getMessage();
        }
    }

    /**
     * Lowest antenna power: only tags next to the reader are read.
     */
    public String Test1() {
        // Power index 0 is the lowest level.
        return setPower(0);
    }

    /**
     * Highest antenna power.
     */
    public String Test2() {
        if (!isConnected()) {
            return mStatus;
        }
        // The last index of the reader's power level table is its highest power; e.g. a table of
        // 300 values gives index 299.
        return setPower(mReader.ReaderCapabilities.getTransmitPowerLevelValues().length - 1);
    }

    public String Defaults() {
        if (!isConnected()) {
            return mStatus;
        }
        try {
            // On success the method returns the config read after the reset.
            mReader.Config.resetFactoryDefaults();
        } catch (InvalidUsageException | OperationFailureException e) {
            return e.getMessage();
        }
        return getConfig();
    }

    private String setPower(int index) {
        if (!isConnected()) {
            return mStatus;
        }
        try {
            // Read, change, write back: only the power index changes, and the antenna's other
            // settings are kept.
            RFIDReader.AntennaRfConfig config = mReader.Config.Antennas.getAntennaRfConfig(ANTENNA);
            config.setTransmitPowerIndex(index);
            mReader.Config.Antennas.setAntennaRfConfig(ANTENNA, config);
        } catch (InvalidUsageException | OperationFailureException e) {
            return e.getMessage();
        }
        return getConfig();
    }
}
