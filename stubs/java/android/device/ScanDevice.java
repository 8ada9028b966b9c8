package android.device;

/**
 * Stand-in for the SKU scanner device (android.device.ScanDevice, served by no registry; the
 * device's system image provides it). Creating one fails on a device without that scanner, as here.
 */
public class ScanDevice {

    public ScanDevice() {
        // Always throws, so stopScan and getOutScanMode are never reached.
        throw new RuntimeException("No scan device on this machine");
    }

    public boolean stopScan() {
        return false;
    }

    public int getOutScanMode() {
        return 0;
    }
}
