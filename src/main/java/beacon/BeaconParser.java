/*
 * Recognizes iBeacon frames in raw BLE scan records and fills a caller-supplied BleDevice from
 * them. parse finds the 0x02 0x15 prefix, and fillBeacon decodes the UUID, major, minor,
 * identifier and level. parse then keeps the device only if its UUID equals filterKey, and adds a
 * distance estimated from the RSSI.
 */
package beacon;

import ble.BleDevice;

import logging.Logger;

/**
 * 蓝牙设备解析
 *
 */
public class BeaconParser {

    private String filterKey = ""; // 过滤key
    private String expectedUuid = "";

    public  BeaconParser() {

    }

    /**
     * Each byte becomes two lowercase hex digits, zero-padded, so 0x0A becomes "0a" and 16 bytes
     * give 32 characters.
     */
    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < bytes.length; ++i) {
            String s = Integer.toHexString(bytes[i] & 0xFF);
            if (s.length() < 2) {
                sb.append(0);
            }
            sb.append(s);
        }

        return sb.toString();
    }

    /**
     * 解析数据帧中beacon信息
     *
     * @param device 蓝牙设备信息
     * @param bytes  数据帧
     * @param offset 数据帧起始位置
     */
    private void fillBeacon(BleDevice device, byte[] bytes, int offset) {

        //解析UUID
        byte[] uuidBytes = new byte[16];
        // Offsets count from index in parse: the UUID is at +4..+19, major at +20..+21 and minor
        // at +22..+23, all read big-endian.
        System.arraycopy(bytes, offset + 4, uuidBytes, 0, 16);
        String uuidStr = toHex(uuidBytes);
        String formattedUuid = formatUuid(uuidStr);
        if (formattedUuid != null) {
            device.setUuid(formattedUuid.toUpperCase());
        }

        //解析Major
        int major = (int) ((bytes[offset + 20] & 0xFF) * 256 + (bytes[offset + 21] & 0xFF));

        device.setMajor(major);


        //解析Minor
        int minor = (int) ((bytes[offset + 22] & 0xFF) * 256 + (bytes[offset + 23] & 0xFF));

        device.setMinor(minor);

        // Major 0x2005 with minor 3 gives identifier (0x005 << 16) + 3 = 327683 and level 0x2005
        // >> 12 = 2.
        int id = ((major & 0xFFF) << 16) + minor;

        device.setIdentifier(id + "");


        int level = major >> 12;
        device.setLevel(level);
    }

    private String formatUuid(String uuidStr) {
        if (uuidStr.length() != 32) {
            return "";
        }

        String part1 = uuidStr.substring(0, 8);
        String part2 = uuidStr.substring(8, 12);
        String part3 = uuidStr.substring(12, 16);
        String part4 = uuidStr.substring(16, 20);
        String part5 = uuidStr.substring(20);
        return part1 + "-" + part2 + "-" + part3 + "-" + part4 + "-" + part5;
    }

    /**
     * RSSI计算距离
     *
     * @param rssi
     * @return
     */
    private double rssiToDistance(int rssi) {
        // Uses path-loss exponent 2 with 59 as the one-metre magnitude: RSSI -59 gives 1, and RSSI
        // -79 gives 10^((79 - 59) / 20) = 10.
        double abs = Math.abs(rssi);
        double ab = 59.0d;
        double exp = (double) ((abs - ab) / (10d * 2d));
        return Math.pow(10d, exp);
    }

    /**
     * 对收到的beacon数据包进行解析
     *
     * @param device  当前设置的设备信息
     * @param rssi    传入的Rssi值
     * @param scanRec 传入的扫描包内容信息
     * @return 如果是iBeacon且满足滤波配置，则返回解析后的设备信息，否则返回null
     */
    public BleDevice parse(BleDevice device, int rssi, byte scanRec[]) {

        //判断是否为iBeacon帧
        boolean isBLE = false;
        int index = 2;
        // In a record that starts with a 3-byte flags structure, the 0x02 0x15 pair sits at
        // positions 7 and 8, so the match is found at index 5.
        for (index = 2; index <= 5 && index + 3 < scanRec.length; ++index) {
            if (((int) (scanRec[index + 2] & 0xff) == 0x02)
                    && ((int) (scanRec[index + 3] & 0xff) == 0x15)) {
                isBLE = true;
                break;
            }
        }

        // The last minor byte is read at index + 23, so with index 5 the record needs 29 bytes or
        // more.
        if (isBLE && index + 23 < scanRec.length) {
            fillBeacon(device, scanRec, index);

            //过滤器
            if (!device.getUuid().equals(filterKey)) { // UUID不一致
                return null;
            }

            //设置设备距离
            Logger.info("BluetoothDeviceModel", "扫到劳务场景标签");
            device.setDistance(rssiToDistance(rssi));
            return device;

        }
        return null;
    }
}
