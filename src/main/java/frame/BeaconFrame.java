/*
 * Scans advertisement bytes for the first iBeacon block and keeps its fields; fromBytes is the
 * only way to build one.
 */
package frame;

/**
 * An iBeacon frame found in an advertisement: UUID, major, minor and the measured TX power.
 */
public class BeaconFrame {
    private final String uuid;
    private final int major;
    private final int minor;
    private final int txPower;

    private BeaconFrame(String uuid, int major, int minor, int txPower) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
    }

    /**
     * @return the frame, or null when the bytes hold no iBeacon (0x02 0x15) block
     */
    public static BeaconFrame fromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // i + 22 must be a valid index, because the block runs from the 0x02 0x15 marker through
        // the TX power byte, 23 bytes in all.
        for (int i = 0; i + 22 < bytes.length; i++) {
            if ((bytes[i] & 0xFF) == 0x02 && (bytes[i + 1] & 0xFF) == 0x15) {
                StringBuilder hex = new StringBuilder();
                for (int k = 0; k < 16; k++) {
                    hex.append(String.format("%02X", bytes[i + 2 + k]));
                    // Dashes after bytes 3, 5, 7 and 9 give the 8-4-4-4-12 character groups of a
                    // UUID string.
                    if (k == 3 || k == 5 || k == 7 || k == 9) {
                        hex.append('-');
                    }
                }
                // Major is read big-endian, so bytes 0x01 0x02 give 258.
                int major = ((bytes[i + 18] & 0xFF) << 8) | (bytes[i + 19] & 0xFF);
                int minor = ((bytes[i + 20] & 0xFF) << 8) | (bytes[i + 21] & 0xFF);
                // TX power stays a signed byte, so 0xC5 becomes -59.
                return new BeaconFrame(hex.toString(), major, minor, bytes[i + 22]);
            }
        }
        return null;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getTxPower() {
        return txPower;
    }
}
