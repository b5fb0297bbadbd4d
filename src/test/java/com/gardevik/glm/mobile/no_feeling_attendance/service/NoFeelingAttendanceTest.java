/*
 * Tests the background attendance chain under Robolectric. An alarm in the boot receiver starts an
 * intent service, which starts the core service; its binder scans location, saves GPS rows with
 * check rows in LitePal, and publishes them over MQTT to an in-process Moquette broker. setUp
 * stretches the work hours to the whole day, cuts the location timeout to one second, switches the
 * feature on, stores a worker and device code, and sends a sticky battery broadcast at level 80.
 * Started services are kept in a ServiceController field so tearDown can destroy them. waitFor
 * polls conditions while advancing the main looper.
 */
package com.gardevik.glm.mobile.no_feeling_attendance.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import app.service.core.CoreServiceBinder;
import com.gardevik.glm.mobile.app_part.utils.CrashManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.receiver.MyBootReceiver;
import com.gardevik.glm.mobileattendance.view.MyNotifyManager;
import com.gardevik.unifyface.mysql.sqlmodel.AccessServiceConfig;
import com.gardevik.unifyface.mysql.sqlmodel.ExceptionLog;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecord;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecordCheck;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import config.LocationConfig;
import core.CoreServiceStarter;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import location.LocationRecordStore;
import location.WorkTimeUtil;

/** The background chain: alarm -> intent service -> core service -> binder -> records -> MQTT. */
@RunWith(RobolectricTestRunner.class)
public class NoFeelingAttendanceTest {
    private Application app;
    /**
     * Set only by tests that create the service; tearDown destroys it when non-null.
     */
    private ServiceController<GlmCoreService> service;
    /**
     * Non-null only after startBroker has run, so tearDown stops the broker only in the MQTT test.
     */
    private Server broker;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LitePal.initialize(app);
        // Work hours become 0:00 to 23:59, both in the static config and in the stored
        // WORK_TIME_DURATION2 string, so any time of day the test runs counts as work time.
        LocationConfig.workStartHour = 0;
        LocationConfig.workStartMinute = 0;
        LocationConfig.workEndHour = 23;
        LocationConfig.workEndMinute = 59;
        // A one-second timeout keeps scans that find no location short, so waits and sleeps below
        // stay brief.
        LocationConfig.TIMEOUT_SECONDS = 1;
        SpUtils.putString("WORK_TIME_DURATION2", "0-0-23-59");
        SpUtils.putBoolean("NO_FEELING_GPS", true);
        SpUtils.putString("id_worker", "w1");
        SpUtils.putString("DEVICE_CODE", "d1");
        // Being sticky, this intent with level 80 is handed to any later registration for battery
        // changes.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        if (broker != null) {
            broker.stopServer();
        }
    }

    @Test
    public void alarmStartsCoreServiceOnlyWhenModeWorkerAndDeviceAreSet() {
        // The alarm action makes the receiver start GlmCoreIntentService; the started intent is
        // captured so it can be replayed below.
        new MyBootReceiver().onReceive(app, new Intent("MY_ALARM_CLOCK"));
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(GlmCoreIntentService.class.getName(), work.getComponent().getClassName());
        // handleIntent runs the intent service's work on the test thread; with the mode, worker
        // and device code all set, it starts GlmCoreService.
        Robolectric.buildIntentService(GlmCoreIntentService.class, work).create().handleIntent();
        assertEquals(GlmCoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With the device code cleared and LAST_WORKERMANAGER_TIME reset to 0, running the same
        // intent again must start no service at all.
        SpUtils.putString("DEVICE_CODE", "");
        SpUtils.putLong("LAST_WORKERMANAGER_TIME", 0);
        Robolectric.buildIntentService(GlmCoreIntentService.class, work).create().handleIntent();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void scanTickStoresShadowedGpsFixWithItsCheckRow() {
        // Fine-location permission, an enabled GPS provider and a simulated location at 31.2,
        // 121.5 with 8 m accuracy, so the scan can read a usable location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);

        // Bound before any start (as the H5 shell does): onBind makes the binder, which runs a tick.
        service = Robolectric.buildService(GlmCoreService.class).create();
        // Only the binder's type is checked; the test then waits until a check row exists in
        // LitePal.
        assertTrue(service.get().onBind(new Intent()) instanceof CoreServiceBinder);
        waitFor(() -> LitePal.count(GPSRecordCheck.class) > 0);

        GPSRecord record = LitePal.findLast(GPSRecord.class);
        // Error code 0 and location type "GPS" mark a successful scan, and the latitude must be
        // within 0.01 of the simulated 31.2.
        assertEquals(0, record.getErrorCode());
        assertEquals("GPS", record.getLocationType());
        assertEquals(31.2, record.getLatitude(), 0.01);
        assertEquals("未上传", LitePal.findLast(GPSRecordCheck.class).getUploadState());
    }

    @Test
    public void binderPublishesPendingRowsAndATopicMessageBecomesANotice() throws Exception {
        // startBroker returns the port it picked. The config row points the service at it,
        // publishing to glm/attendance and subscribing to glm/notify/d1, with device code d1 as in
        // setUp.
        int port = startBroker();
        AccessServiceConfig config = new AccessServiceConfig();
        config.setDeviceCode("d1");
        config.setEndPoint("127.0.0.1");
        config.setTcpPort(port);
        config.setTopic("glm/attendance");
        config.setSub("glm/notify/d1");
        config.setQos(1);
        config.setCleanSession(true);
        config.save();
        BlockingQueue<String> published = new LinkedBlockingQueue<>();
        // A second MQTT client plays the server side: it subscribes to the publish topic at QoS 1
        // and queues each payload as UTF-8 text.
        MqttClient server = new MqttClient("tcp://127.0.0.1:" + port, "server", new MemoryPersistence());
        server.connect();
        server.subscribe("glm/attendance", 1, (topic, message) -> published.add(new String(message.getPayload(), "UTF-8")));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Two pending rows are saved before the service starts; with the one failed row the tick
        // adds, three are expected. The wait ends when no GPS rows remain and
        // TOTAL_UPLOAD_GPS_COUNT is 3.
        LocationRecordStore.saveGpsRecord(0, fix, "w1", null, true, "RAW", false, false, false, null, null, null);
        LocationRecordStore.saveGpsRecord(0, fix, "w1", null, true, "RAW", false, false, false, null, null, null);

        // No location permission: the tick adds one failed GPS row before publishing. In work
        // hours with the switch on, the service shows its foreground notice.
        SpUtils.putBoolean("NO_FEELING_FOREGROUND_SERVICE", true);
        service = Robolectric.buildService(GlmCoreService.class).create().startCommand(0, 1);
        waitFor(() -> LitePal.count(GPSRecord.class) == 0 && SpUtils.getLong("TOTAL_UPLOAD_GPS_COUNT") == 3);

        // Waits up to 5 seconds for one payload; the payload is also the assertion message, so a
        // mismatch prints what was sent.
        String payload = published.poll(5, TimeUnit.SECONDS);
        assertTrue(payload, payload.contains("\"event\":\"scan\"") && payload.contains("\"workerId\":\"w1\""));
        List<GPSRecordCheck> checks = LitePal.findAll(GPSRecordCheck.class);
        // All three check rows remain after the GPS rows are gone, and each must hold the uploaded
        // state.
        assertEquals(3, checks.size());
        for (GPSRecordCheck check : checks) {
            assertEquals("已上传", check.getUploadState());
        }

        // Two notices stand beside the service notice, which stays through the next start command.
        server.publish("glm/notify/d1", "考勤已记录".getBytes("UTF-8"), 1, false);
        server.publish("glm/notify/d1", "明日停工".getBytes("UTF-8"), 1, false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).size() == 3);
        service.startCommand(0, 2);
        // A second start command must neither add nor remove a notification, so the count stays at
        // 3.
        assertEquals(3, shadowOf(nm).size());
        // The first published message's notice sits at NotifyId + 1 and carries that message as
        // its text.
        Notification notice = shadowOf(nm).getNotification(MyNotifyManager.NotifyId + 1);
        assertEquals("考勤已记录", notice.extras.getString(Notification.EXTRA_TEXT));

        // The network drops and comes back: MQTT is connected again.
        CoreServiceBinder binder = (CoreServiceBinder) service.get().onBind(new Intent());
        binder.disconnectNetwork();
        binder.connectNetwork();
        // The wait ends when the MQTT_STATE preference starts with the connected text again.
        waitFor(() -> SpUtils.getString("MQTT_STATE").startsWith("MQTT已连接"));
        // Only the test client disconnects here; the broker is stopped in tearDown.
        server.disconnect();
    }

    @Test
    public void alarmsWithinTheReportIntervalMakeNoExtraScan() throws Exception {
        // No location permission: each scan leaves one failed GPS row (no broker, nothing is sent).
        service = Robolectric.buildService(GlmCoreService.class).create().startCommand(0, 1);
        waitFor(() -> LitePal.count(GPSRecord.class) == 1);
        // A second start command comes right away. After a 1.5 s sleep, longer than the one-second
        // timeout, and a looper idle, there must still be one row, so this command made no scan.
        service.startCommand(0, 2);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LitePal.count(GPSRecord.class));

        // Advancing the main looper clock by 600 seconds lets the third start command scan again,
        // which adds a second row.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.SECONDS);
        service.startCommand(0, 3);
        waitFor(() -> LitePal.count(GPSRecord.class) == 2);
    }

    @Test
    public void anotherWorkerLoggingInRebuildsTheBinderForThatWorker() {
        service = Robolectric.buildService(GlmCoreService.class).create().startCommand(0, 1);
        waitFor(() -> LitePal.count(GPSRecord.class) == 1);
        // Once the first row for w1 exists, the stored worker changes to w2, and the next start
        // command must produce a row with worker ID w2.
        SpUtils.putString("id_worker", "w2");
        service.startCommand(0, 2);
        waitFor(() -> "w2".equals(LitePal.findLast(GPSRecord.class).getWorkerId()));
    }

    @Test
    public void starterDecidesForegroundFromTheStoredWorkHours() {
        SpUtils.putBoolean("NO_FEELING_FOREGROUND_SERVICE", true);
        // A fresh process holds the default 8:00-19:00; the stored hours say the opposite about now.
        LocationConfig.workStartHour = 8;
        LocationConfig.workEndHour = 19;
        LocationConfig.workEndMinute = 0;
        boolean inDefaultHours = WorkTimeUtil.isInWorkTime();
        // The stored hours are chosen to disagree with the default about now. For example, at
        // 10:00 the default says in hours, so "0-0-1-0" (0:00 to 1:00) is stored and no foreground
        // start is expected; at 21:00 the whole day is stored and a foreground start is expected.
        SpUtils.putString("WORK_TIME_DURATION2", inDefaultHours ? "0-0-1-0" : "0-0-23-59");
        // A one-element array lets the anonymous wrapper set the flag from inside its override.
        boolean[] foreground = new boolean[1];
        ContextWrapper context = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent intent) {
                foreground[0] = true;
                return super.startForegroundService(intent);
            }
        };

        CoreServiceStarter.start(context, "test");
        assertEquals(!inDefaultHours, foreground[0]);
    }

    @Test
    public void uncaughtExceptionLeavesAnExceptionLogRow() {
        // After init, the default uncaught exception handler is invoked directly on this thread;
        // the newest ExceptionLog row must hold the exception's class name and message.
        CrashManager.getInstance().init("1.0");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        ExceptionLog log = LitePal.findLast(ExceptionLog.class);
        assertNotNull(log);
        assertTrue(log.getExceptionMessage().contains("IllegalStateException: boom"));
    }

    private int startBroker() throws Exception {
        int port;
        // Opening a ServerSocket on port 0 makes the system choose a free port; the socket is
        // closed before Moquette binds that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        // Websocket listener off, no persistence, anonymous clients allowed, bound to loopback.
        props.setProperty("websocket_port", "disabled");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("allow_anonymous", "true");
        broker = new Server();
        broker.startServer(new MemoryConfig(props));
        return port;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls with a 20-second deadline. Each round advances the main looper clock by 100 ms,
        // running due tasks, then sleeps 50 ms for background threads. A timeout fails with "timed
        // out", and an interrupt becomes an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
