/*
 * Broadcasts this device as a non-connectable iBeacon whose UUID carries a device code read from
 * SpUtils under "id_worker". The constructor stores the context, starts a HandlerThread with an
 * AdvertiseHandler and looks up the LE advertiser. start() posts message 100, which builds the
 * 23-byte payload, stops any running advertisement, starts a new one and reposts itself every 3000
 * ms. stop() cancels the cycle, stops advertising, quits the thread and nulls the shared fields,
 * so a stopped instance stays inert.
 */
package beacon;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

import config.AppConfig;

import logging.Logger;

/**
 * BLE iBeacon 广播
 */

public class BleAdvertiser {

    /**
     * context is assigned before initHandler because the handler captures it in a weak reference
     * and ignores every message once that reference is empty.
     */
    public BleAdvertiser(Context context) {
        Logger.error("BluetoothBLeAdvertiser", "");
        deviceCode = SpUtils.getString("id_worker");
        Logger.info("BluetoothBLeAdvertiser","deviceCode:"+deviceCode);
        this.context = context;
        initHandler();
        initAdvertiser();
    }

    /**
     * Leaves advertiser null when there is no default adapter or no LE advertiser. advertise()
     * calls this again on each cycle and returns without broadcasting until one is found.
     */
    private void initAdvertiser() {
        //广播
        if (advertiser == null) {
            android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                advertiser = adapter.getBluetoothLeAdvertiser();
            }
        }
    }

    private void initHandler() {
        HandlerThread advThread = new HandlerThread("BluetoothBLeAdvertiserHandler");
        advThread.start();
        handler = new AdvertiseHandler(advThread.getLooper(), context);
    }

    public static final byte[] emptyBytes = new byte[]{};
    private BluetoothLeAdvertiser advertiser;
    private Context context;
    /**
     * These are static and shared by all instances. They are written as 16-bit big-endian values,
     * so only the low 16 bits count: 65537 is sent as 1.
     */
    public static int major = 1;
    public static int minor = 1;
    private AdvertiseHandler handler;
    private final long restartDelayMs = 3000L;
    private String deviceCode;

    /**
     * Queued cycles are removed first so that no message 100 restarts advertising afterwards.
     * stopAdvertising is skipped when BLE is disabled in settings or, on Android 12 and later,
     * when BLUETOOTH_ADVERTISE is not granted. Exceptions are only logged.
     */
    public void stop() {
        Logger.error("BluetoothBLeAdvertiser", "");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            try {
                if (advertiser != null
                        && advertiseCallback != null
                        && AppConfig.getSettings().isBleEnabled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE)
                                == PackageManager.PERMISSION_GRANTED) {
                            advertiser.stopAdvertising(advertiseCallback);
                        }
                    } else {
                        advertiser.stopAdvertising(advertiseCallback);
                    }

                }

            } catch (Exception e) {
                Logger.error("BluetoothBLeAdvertiser", "" + e.getMessage());
            }

            Looper looper = handler.getLooper();
            if (looper != null) {
                looper.quitSafely();
            }
            handler = null;
        }
        advertiser = null;
        advertiseCallback = null;
        context = null;
    }

    /**
     * Removing queued messages first keeps a single advertising cycle alive even when start() is
     * called repeatedly.
     */
    public void start() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(100);
        }
    }

    class AdvertiseHandler extends Handler {

        public AdvertiseHandler(Looper looper, Context context) {
            super(looper);
            // A weak reference does not keep the context alive; once it has been collected,
            // handleMessage drops every message.
            contextRef = new WeakReference(context);
        }

        WeakReference<Context> contextRef;

        /**
         * Packs characters two per byte as decimal nibbles, each computed as the character minus
         * '0'. An odd length puts the first digit alone in byte 0, so "12345" gives {0x01, 0x23,
         * 0x45} and "1234" gives {0x12, 0x34}.
         */
        private byte[] hexToBytes(String input) {
            int len = input.length();
            int offset = 0;

            byte[] result = new byte[len / 2 + len % 2];
            if (len % 2 != 0) {
                result[0] = (byte) (input.charAt(0) - '0' & 0x0F);
                ++offset;
            }

            for (int i = offset; i < len; i += 2) {
                result[offset + i / 2] = (byte) ((input.charAt(i) - '0' << 4) |
                        (input.charAt(i + 1) - '0'));
            }

            return result;
        }

        //广播
        private byte[] buildAdvertisementData() {
            /*
             * 协议实现:
             * 1. 加入备案标识字段
             * 2. 加入UUID[4]标识
             * 3. 加入设备编号字段
             * 4. 加入位置字段
             */
            UUID uuid = buildUuid("", deviceCode, emptyBytes[0]);
            ByteBuffer uuidBuffer = ByteBuffer.allocate(16);
            uuidBuffer.putLong(uuid.getMostSignificantBits());
            uuidBuffer.putLong(uuid.getLeastSignificantBits());
            byte[] uuid1 = uuidBuffer.array();//获取字节,存放到byte[]

            // The 23 bytes are type 0x02 and length 0x15, where 21 = 16 UUID + 2 major + 2 minor +
            // 1 TxPower, followed by those fields. BeaconParser looks for the same prefix and
            // offsets.
            ByteBuffer buffer = ByteBuffer.allocate(23);
            buffer.order(ByteOrder.BIG_ENDIAN);
            buffer.put((byte) 0x02); //iBeacon
            buffer.put((byte) 0x15); //固定长度

            buffer.put(uuid1);
            buffer.putShort((short) major);
            buffer.putShort((short) minor);
            // 0xC5 read as a signed byte is -59, the same one-metre magnitude that rssiToDistance
            // in BeaconParser uses.
            buffer.put((byte) 0xc5); //TxPower

            Logger.debug("BluetoothBLeAdvertiser", "" + uuid.toString());
            Logger.debug("BluetoothBLeAdvertiser", "" + Arrays.toString(uuid1));

            return buffer.array();
        }

        private void advertise() {
            try {
                if (advertiser == null) {
                    initAdvertiser();
                    return;
                }

                byte[] data = buildAdvertisementData();

                Logger.debug("BluetoothBLeAdvertiser", "" + Arrays.toString(data));

                AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder()
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                        .setConnectable(false)
                        .build();

                // The payload is sent as manufacturer data under company ID 0x004C. The stack
                // prefixes the length, the 0xFF type and the little-endian ID, which gives the
                // layout BeaconParser scans for.
                AdvertiseData advertiseData = new AdvertiseData.Builder()
                        .addManufacturerData(0x004C, data)
                        .build();

                // The running advertisement is stopped with the same callback before each restart.
                // If BLE is disabled in AppConfig or the Android 12+ advertise permission is
                // missing, this returns without starting, and handleMessage still schedules the
                // next attempt.
                if (advertiseCallback != null) {
                    if (AppConfig.getSettings().isBleEnabled()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                advertiser.stopAdvertising(advertiseCallback);
                            } else {
                                return;
                            }
                        } else {
                            advertiser.stopAdvertising(advertiseCallback);
                        }
                    } else {
                        return;
                    }
                }

                advertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);

            } catch (Exception e) {
                Logger.error("BluetoothBLeAdvertiser", "发射BLE广播失败: " + e.getMessage());
            }
        }


        /**
         * Bytes 0-3 come from the first eight hex characters of institutionCode, byte 4 is the
         * type and byte 5 is the device code length in characters. Bytes 6-15 hold up to ten
         * packed bytes of the device code (20 digits), and unused bytes stay zero. The 16 bytes
         * are then read as two big-endian longs.
         */
        private UUID buildUuid(String institutionCode, String deviceCode, byte type) {
            byte[] uuidBytes = new byte[16];

            // 2. 机构编号4字节
            for (int i = 0; i < 4; i++) {
                uuidBytes[i] = (byte) Integer.parseInt(institutionCode.substring(i * 2, i * 2 + 2), 16);
            }

            // 3. 位置类型1字节
            uuidBytes[4] = type; // 预留或位置类型

            // 4. 设备编号长度1字节
            uuidBytes[5] = (byte) deviceCode.length();

            // 5. 设备编号，最多10字节
            byte[] deviceCodeBytes = hexToBytes(deviceCode);
            System.arraycopy(deviceCodeBytes, 0, uuidBytes, 6, Math.min(deviceCodeBytes.length, 10));

            // 转换为UUID
            ByteBuffer buffer = ByteBuffer.wrap(uuidBytes);
            long mostSigBits = buffer.getLong();
            long leastSigBits = buffer.getLong();
            return new UUID(mostSigBits, leastSigBits);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (contextRef == null || contextRef.get() == null) {
                return;
            }

            switch (msg.what) {
                // Message 100 advertises and then reposts itself after 3000 ms, so each cycle
                // stops and restarts the broadcast, including after a failed attempt.
                case 100:
                    advertise();
                    sendEmptyMessageDelayed(100, 3000L);
                    break;
                // Message 101 looks up the advertiser and stops advertising under the same enabled
                // and permission checks. It schedules nothing and leaves any pending 100 in place.
                case 101:
                    try {
                        initAdvertiser();
                        if (advertiser != null
                                && advertiseCallback != null) {
                            if (AppConfig.getSettings().isBleEnabled()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        advertiser.stopAdvertising(advertiseCallback);
                                    } else {
                                        return;
                                    }
                                } else {
                                    advertiser.stopAdvertising(advertiseCallback);
                                }
                            } else {
                                return;
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("BluetoothBLeAdvertiser", "" + e.getMessage());
                    }
                    break;
            }
        }
    }

    /**
     * One callback is created per instance and reused for every start and stop, because
     * stopAdvertising must receive the callback that started the advertisement.
     */
    private AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            Logger.error("BluetoothBLeAdvertiser", "" + errorCode);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            Logger.debug("BluetoothBLeAdvertiser", "" + settingsInEffect.toString());
        }
    };
}
