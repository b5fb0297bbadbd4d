/*
 * Runs one BLE scan that feeds two features, each switched on or off separately. The first parses
 * beacons with BeaconParser and collects them for the scan. The second decodes badge
 * advertisements into IDs and keeps the shortest distance seen for each ID. Both switches and the
 * distance limit are read from preferences once, at construction, and enabling the badge check
 * also starts a BleAdvertiser. When a scan finishes, the nearest beacon and a copy of the badge
 * map go to the listener through onBleRecord, and both temporary collections are cleared for the
 * next scan.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import beacon.BeaconParser;
import beacon.BleAdvertiser;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import ble.BleDevice;
import blemanager.AppConfig;
import blecallback.BleScanCallback;
import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothModel {

   private Context context;

   // 蓝牙
   private boolean noFeelingEnabled = false;   // 无感蓝牙开关
   private boolean nearbyCheckEnabled = false; // 防挂机工牌

   private BeaconParser beaconParser;
   private AppConfig<BleDevice> bleScanner;
   private BluetoothListener listener;
   private List<BleDevice> scannedDevices;     // 扫描无感蓝牙设备临时列表

   /**
    * A value of zero or less turns off distance filtering for badges.
    */
   private double nearbyDistanceLimit = 0;     // 邻近距离设置
   private BleAdvertiser advertiser;
   /**
    * Keyed by decoded badge ID and holding the smallest distance seen during the current scan.
    * onScanFinished copies it and then clears it.
    */
   private Map<String, Double> distanceByTag = new HashMap<>();    // 扫描防挂机工牌临时列表

   public BluetoothModel(Context context) {
      this.context = context;
      this.scannedDevices = new ArrayList<>();
      bleScanner = AppConfig.getInstance();
      beaconParser = new BeaconParser();
      noFeelingEnabled = SpUtils.getBoolean("NO_FEELING_BLE");    // 是否启用无感蓝牙
      nearbyCheckEnabled = SpUtils.getBoolean("NEARBY_DEVICE_CHECK_ENABLED"); // 是否启用工牌
      // Rounds the stored distance to two decimals: 1.234 becomes 123.4, then 123, then 1.23.
      nearbyDistanceLimit = roundDistance(SpUtils.getFloat("NEARBY_DEVICE_CHECK_DISTANCE"));
      if (nearbyCheckEnabled) {
         advertiser = new BleAdvertiser(context);
         advertiser.start();
      }
   }

   /**
    * 关闭扫描
    */
   public void stopScan() {
      if (bleScanner.isScanning())
         bleScanner.cancelScan();
   }

   private void startScan() {
      // Any running scan is cancelled first, so repeated start calls restart scanning instead of
      // overlapping.
      stopScan();
      // From API S onward, scanning needs the BLUETOOTH_SCAN runtime permission. Without it the
      // method only logs an error, and the listener gets no scan callbacks at all.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         if (ContextCompat.checkSelfPermission(context,
               Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            Logger.error("BluetoothModel","没有蓝牙扫描权限");
         } else {
            bleScanner.scan(scanCallback);
         }
      } else {
         bleScanner.scan(scanCallback);
      }
   }

   /**
    * 判断手机蓝牙状态是否支持和打开
    */
   private void checkBluetoothAndScan() {
      // Missing BLE support is reported first, then a disabled adapter through
      // onBluetoothStatusChanged(false); scanning starts only when both checks pass. With no
      // listener set, a failed check does nothing.
      if (!bleScanner.isSupportBle(context)) {
         if (listener != null)
            listener.noSuportBluetoothDevice();
      } else if (!bleScanner.isBluetoothEnabled()) {
         if (listener != null)
            listener.onBluetoothStatusChanged(false);
      } else
         startScan();
   }

   /**
    * 四舍五入两位小数
    */
   private double roundDistance(float value) {
      // 乘以 100 保留两位小数
      double scaled = value * 100.0;

      // 四舍五入
      long rounded = Math.round(scaled);

      // 转换为 double 并返回
      return (double) rounded / 100;
   }

   /**
    * RSSI转距离公式
    * @param rssi 接收信号强度
    */
   private double rssiToDistance(int rssi) {
      // Log-distance formula, distance = 10^((|rssi| - 59) / 20). An rssi of -69 gives 10^0.5,
      // about 3.16 m; -59 gives 1 m; magnitudes below 59 give less than 1 m.
      int txPower = 59;
      double n = 2.0;
      double distance = Math.pow(10, ((double) (Math.abs(rssi) - txPower) / (10 * n)));
      return distance;
   }

   /**
    * 扫描蓝牙，获取蓝牙标签
    *
    */
   private BleScanCallback<BleDevice> scanCallback = new BleScanCallback<BleDevice>() {

      @Override
      public void onDeviceScanned(BleDevice bleDevice, int rssi, byte[] scanRecord) {
         // The beacon branch runs whether or not the badge branch below applies, so one record can
         // feed both features.
         if (noFeelingEnabled) {
            BleDevice device = beaconParser.parse(bleDevice, rssi, scanRecord);
            if (device != null) {
               Logger.info("BluetoothModel","扫描蓝牙标签SN:" + device.getSn() + " 距离：" + device.getDistance() + "米 电量：" + device.getBattery());
               // Scan time and rssi are set after the device is added to the list, but it is the
               // same object, so the list entry carries them.
               scannedDevices.add(device);
               device.setScanTime(System.currentTimeMillis());
               device.setRssi(rssi);
               if (BluetoothModel.this.listener != null) {
                  BluetoothModel.this.listener.onLeScan(device, rssi, scanRecord);
               }
            }
         }

         // Returning here skips only the badge handling; the beacon part above has already run.
         if (!nearbyCheckEnabled || scanRecord == null) {
            return;
         }

         // 查找 0x02 0x15 标记
         int from = 0;
         // Looks for the byte 0x02 followed by 0x15, starting two bytes into the record; the loop
         // ends with from at length - 3 when nothing matches.
         for (; from < scanRecord.length - 3; from++) {
            byte val = scanRecord[from + 2];
            int type = val & 0xFF;
            if (type != 0x02) {
               continue;
            }
            val = scanRecord[from + 3];
            int major = val & 0xFF;
            if (major == 0x15) {
               break;
            }
         }

         // from only reaches length - 3 when the search found no marker, so the record is dropped.
         if (from >= scanRecord.length - 3) {
            return;
         }

         // UUID 在 scanRecord 的 from+4 到 from+20
         if (scanRecord.length < from + 4 + 16) return;

         byte[] uuidBytes = Arrays.copyOfRange(scanRecord, from + 4, from + 20);
         StringBuilder uuid = new StringBuilder();
         // Only the first four UUID bytes are compared, as uppercase hex, against the fixed
         // prefix; every other record is ignored.
         for (int i = 0; i < 4; i++) {
            uuid.append(String.format("%02X", uuidBytes[i]));
         }
         if (!uuid.toString().equals("74278BDA")) {
            return;
         }

         // UUID byte 4 is a type that must equal the first byte of BleAdvertiser.emptyBytes. Byte
         // 5 gives the digit count for decodeDigits, and the last ten bytes hold the packed
         // digits.
         int tagType = uuidBytes[4] & 0xff;
         int highMark = 0xff & uuidBytes[5]; // 第六个字节是数字位数

         if (tagType != BleAdvertiser.emptyBytes[0]) return;

         String body = decodeDigits(Arrays.copyOfRange(uuidBytes, 6, uuidBytes.length), highMark);

         // The distance comes from the raw rssi through rssiToDistance, independently of any
         // beacon distance parsed above.
         double distance = rssiToDistance(rssi);

         Logger.info("BluetoothModel", "工人ID: " + body + " 距离：" + distance + "米, 标识: " + tagType + "，过滤距离" + nearbyDistanceLimit);

         // With the limit at zero or below, every badge is recorded. Otherwise only badges at or
         // inside the limit are kept: with a limit of 2.0, a badge at 1.8 is kept and one at 3.16
         // is dropped.
         if (nearbyDistanceLimit <= 0 ) {
            //取消过滤
            Logger.info("BluetoothModel", "距离不限制");
            recordDistance(body, distance);
         } else if (distance <= nearbyDistanceLimit) {
            recordDistance(body, distance);
         } else {
            Logger.info("BluetoothModel", "距离过大，直接过滤");
         }
      }

      @Override
      public void onScanFailed(int errorCode) {
         super.onScanFailed(errorCode);
         Logger.error("BluetoothModel","扫描失败: " + errorCode);
         // 扫描失败回调
         if (BluetoothModel.this.listener != null) {
            BluetoothModel.this.listener.onScanFailed(errorCode);
         }
      }

      @Override
      public void onScanStarted() {
         super.onScanStarted();
         // 开始扫描回调
         Logger.debug("BluetoothModel","开始扫描");
         if (BluetoothModel.this.listener != null) {
            BluetoothModel.this.listener.onScanStart();
         }
      }

      @Override
      public void onScanFinished() {
         super.onScanFinished();
         Logger.debug("BluetoothModel","停止扫描");

         // With a single device, it is taken directly. Otherwise every entry is compared by
         // getDistance with strict less-than, so the smallest distance wins. The result is null
         // when no beacon was parsed.
         int size = scannedDevices.size();
         BleDevice nearlyDevice = null;   // 只取离自己近的无感蓝牙
         if (size > 0) {
            if (size == 1) {
               nearlyDevice = scannedDevices.get(0);
            } else {
               nearlyDevice = scannedDevices.get(1);
               for (int i = 0; i < size; i++) {
                  BleDevice device = scannedDevices.get(i);
                  if (device.getDistance() < nearlyDevice.getDistance()) {
                     nearlyDevice = device;
                  }
               }
            }
         }
         // With the badge check on, the listener gets a copy of the map, so the clear below does
         // not empty what it received. With the check off, the map argument is null. The device
         // may be null in both cases.
         if (nearbyCheckEnabled) {
            Map<String, Double> targetMap = new HashMap<>();
            targetMap.putAll(distanceByTag);
            if (nearlyDevice != null) {
               if (BluetoothModel.this.listener != null)
                  BluetoothModel.this.listener.onBleRecord(nearlyDevice, targetMap);
            } else {
               if (BluetoothModel.this.listener != null)
                  BluetoothModel.this.listener.onBleRecord(nearlyDevice, targetMap);
            }
            // Clearing after delivery makes each onBleRecord report only the badges seen in that
            // scan.
            distanceByTag.clear();
         } else {
            if (nearlyDevice != null) {
               if (BluetoothModel.this.listener != null)
                  BluetoothModel.this.listener.onBleRecord(nearlyDevice, null);
            } else {
               if (BluetoothModel.this.listener != null)
                  BluetoothModel.this.listener.onBleRecord(nearlyDevice, null);
            }
         }
         // 清空无感蓝牙临时列表
         scannedDevices.clear();

         // 扫描结束回调
         Logger.debug("BluetoothModel","停止扫描");
         // onScanStop comes after onBleRecord, so a listener sees the scan's results before the
         // stop notice.
         if (BluetoothModel.this.listener != null) {
            BluetoothModel.this.listener.onScanStop();
         }


      }
   };

   /**
    * Unpacks decimal digits stored four bits each, high nibble first, and stops after length
    * digits. An odd length takes only the low nibble of the first byte. Example: bytes 0x12 0x34
    * with length 3 give "2", then "3" and "4", so "234"; with length 4 they give "1234". pos
    * advances twice per byte, once in the body and once in the loop header.
    */
   public static String decodeDigits(byte[] bytes, int length) {
      StringBuilder str = new StringBuilder();
      int index = 0;
      int pos = 0;

      // 位数为奇数时，第一个字节只取低4位
      if (length % 2 != 0) {
         str.append(bytes[0] & 0x0F);
         index = 1;
         pos = 1;
      }

      for (; index < bytes.length && pos < length; index++, pos++) {
         int high = (bytes[index] >> 4) & 0x0F;
         int low = bytes[index] & 0x0F;
         if (pos < length)
            str.append(high);
         pos++;
         if (pos < length)
            str.append(low);
      }

      return str.toString();
   }

   /**
    * 记录该user id 的最小距离
    */
   public void recordDistance(String bleUserId, double distance) {
      // The first sighting of an ID is always stored; later sightings replace it only if strictly
      // closer.
      if (!distanceByTag.containsKey(bleUserId) || distance < distanceByTag.get(bleUserId)) {
         distanceByTag.put(bleUserId, distance);
      }
   }

   /**
    * Stops the advertiser started for the badge check; scanning itself is stopped separately
    * through stopScan.
    */
   public void destroy() {
      context = null;
      if (advertiser != null) {
         advertiser.stop();
      }
   }

   public void setListener(BluetoothListener listener) {
      this.listener = listener;
   }

   public void start() {
      checkBluetoothAndScan();
   }


   public interface BluetoothListener {
      /**
       * 上报蓝牙数据
       * @param scanDeviceTmp 防挂机逻辑
       */
      void onBleRecord(BleDevice device, Map<String, Double> scanDeviceTmp);

      /**
       * 开始扫描
       */
      void onScanStart();

      /**
       * 停止扫描
       */
      void onScanStop();

      /**
       * 扫描出现错误异常
       */
      void onScanFailed(int errorCode);

      /**
       * 蓝牙状态改变
       */
      void onBluetoothStatusChanged(boolean open);

      /**
       * 扫描结果回调
       */
      void onLeScan(BleDevice bleDevice, int rssi, byte[] scanRecord);

      /**
       * 不支持蓝牙功能
       */
      void noSuportBluetoothDevice();
   }
}
