package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Zebra RFID reader (com.zebra.rfid.api3, served by no registry). It keeps the
 * connection state, event settings, inventory state and antenna power the callers set; no radio
 * stands behind it, so an inventory reads no tags.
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

    public static class EventSettings {
        private final List<RfidEventsListener> mListeners = new ArrayList<>();

        public void addEventsListener(RfidEventsListener listener) throws InvalidUsageException, OperationFailureException {
            mListeners.add(listener);
        }

        public void removeEventsListener(RfidEventsListener listener) throws InvalidUsageException, OperationFailureException {
            mListeners.remove(listener);
        }

        public void setTagReadEvent(boolean enabled) {
        }

        public void setHandheldEvent(boolean enabled) {
        }
    }

    public static class ReaderActions {
        public final InventoryAction Inventory = new InventoryAction();

        public TagData[] getReadTags(int maxTags) {
            return new TagData[0];
        }
    }

    public static class InventoryAction {
        private boolean mRunning;

        public void perform() throws InvalidUsageException, OperationFailureException {
            mRunning = true;
        }

        public void stop() throws InvalidUsageException, OperationFailureException {
            mRunning = false;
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

        public int[] getTransmitPowerLevelValues() {
            int[] values = new int[POWER_LEVELS];
            for (int i = 0; i < POWER_LEVELS; i++) {
                values[i] = i * 10;
            }
            return values;
        }
    }
}
