package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Zebra RFID reader (com.zebra.rfid.api3, served by no registry). It keeps the
 * connection state, event settings, inventory state and antenna power the callers set; no radio
 * stands behind it, so an inventory reads only the tags a test puts in range with its trigger.
 */
public class RFIDReader {

    private final String mHostName;
    private boolean mConnected;
    public final EventSettings Events = new EventSettings();
    public final ReaderActions Actions = new ReaderActions();
    public final ReaderConfig Config = new ReaderConfig();
    public final Capabilities ReaderCapabilities = new Capabilities();

    RFIDReader(String hostName) {
        mHostName = hostName;
    }

    /**
     * Never fails, unlike a real connect, which throws when the reader can't be reached.
     */
    public void connect() throws InvalidUsageException, OperationFailureException {
        mConnected = true;
    }

    public void disconnect() throws InvalidUsageException, OperationFailureException {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public String getHostName() {
        return mHostName;
    }

    private final List<TagData> mInRange = new ArrayList<>();
    private final List<TagData> mRead = new ArrayList<>();

    /** The user pulls the trigger with these tags in range: the listeners hear the press. */
    public void pullTrigger(String... tagIds) {
        synchronized (mRead) {
            mInRange.clear();
            for (String tagId : tagIds) {
                mInRange.add(new TagData(tagId, 1));
            }
        }
        Events.notifyStatus(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED);
    }

    public void releaseTrigger() {
        Events.notifyStatus(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED);
    }

    public class EventSettings {
        private final List<RfidEventsListener> mListeners = new ArrayList<>();

        public void addEventsListener(RfidEventsListener listener) throws InvalidUsageException, OperationFailureException {
            mListeners.add(listener);
        }

        public void removeEventsListener(RfidEventsListener listener) throws InvalidUsageException, OperationFailureException {
            mListeners.remove(listener);
        }

        /**
         * No-op: listeners get every read and trigger event anyway, whereas Zebra's API sends only
         * the events switched on here or by setHandheldEvent.
         */
        public void setTagReadEvent(boolean enabled) {
        }

        private void notifyStatus(HANDHELD_TRIGGER_EVENT_TYPE trigger) {
            for (RfidEventsListener listener : new ArrayList<>(mListeners)) {
                listener.eventStatusNotify(new RfidStatusEvents(STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT, trigger));
            }
        }

        private void notifyRead() {
            for (RfidEventsListener listener : new ArrayList<>(mListeners)) {
                listener.eventReadNotify(new RfidReadEvents());
            }
        }

        public void setHandheldEvent(boolean enabled) {
        }
    }

    public class ReaderActions {
        public final InventoryAction Inventory = new InventoryAction();

        /** The tags read since the last call, at most maxTags of them. */
        public TagData[] getReadTags(int maxTags) {
            synchronized (mRead) {
                List<TagData> tags = new ArrayList<>(mRead.subList(0, Math.min(maxTags, mRead.size())));
                mRead.subList(0, tags.size()).clear();
                return tags.toArray(new TagData[0]);
            }
        }
    }

    public class InventoryAction {
        /** Reads the tags in range and tells the listeners. */
        public void perform() throws InvalidUsageException, OperationFailureException {
            // Reads once, each tag seen once; a real inventory runs until stop(), which is a no-op
            // here.
            synchronized (mRead) {
                mRead.addAll(mInRange);
            }
            if (!mInRange.isEmpty()) {
                Events.notifyRead();
            }
        }

        public void stop() throws InvalidUsageException, OperationFailureException {
        }
    }

    public static class ReaderConfig {
        public final AntennaSettings Antennas = new AntennaSettings();

        public void resetFactoryDefaults() throws InvalidUsageException, OperationFailureException {
            Antennas.mRfConfig.setTransmitPowerIndex(Capabilities.POWER_LEVELS - 1);
        }
    }

    public static class AntennaSettings {
        private final AntennaRfConfig mRfConfig = new AntennaRfConfig();

        /**
         * Every antenna id shares this one config, where a real reader keeps one per antenna.
         */
        public AntennaRfConfig getAntennaRfConfig(int antennaId) throws InvalidUsageException, OperationFailureException {
            return mRfConfig;
        }

        public void setAntennaRfConfig(int antennaId, AntennaRfConfig config) throws InvalidUsageException, OperationFailureException {
            mRfConfig.setTransmitPowerIndex(config.getTransmitPowerIndex());
        }
    }

    public static class AntennaRfConfig {
        private int mTransmitPowerIndex = Capabilities.POWER_LEVELS - 1;

        public int getTransmitPowerIndex() {
            return mTransmitPowerIndex;
        }

        public void setTransmitPowerIndex(int index) {
            mTransmitPowerIndex = index;
        }
    }

    public static class Capabilities {
        static final int POWER_LEVELS = 300;

        /**
         * Fixed table 0, 10, ... 2990, not the connected reader's own levels.
         */
        public int[] getTransmitPowerLevelValues() {
            int[] values = new int[POWER_LEVELS];
            for (int i = 0; i < POWER_LEVELS; i++) {
                values[i] = i * 10;
            }
            return values;
        }
    }
}
