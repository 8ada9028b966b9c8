package com.symbol.emdk.barcode;

/**
 * Stand-in for the EMDK scanner configuration (com.symbol.emdk.barcode), holding the two decoder
 * switches the app sets.
 */
public class ScannerConfig {

    public final DecoderParams decoderParams = new DecoderParams();

    /**
     * True only for these two names on any device, unlike EMDK, which asks the device.
     */
    public boolean isParamSupported(String param) {
        return "config1.decoderParams.msi.enabled".equals(param) || "config1.decoderParams.i2of5.enabled".equals(param);
    }

    public static class DecoderParams {
        public final Decoder msi = new Decoder();
        public final Decoder i2of5 = new Decoder();
    }

    public static class Decoder {
        public boolean enabled;
    }
}
