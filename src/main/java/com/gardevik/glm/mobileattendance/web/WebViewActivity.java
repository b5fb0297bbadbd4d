/*
 * Hosts the attendance H5 app in a WebView and bridges it to native features. The page calls into
 * action and the other JSAction methods, and native code answers by evaluating named JavaScript
 * functions such as receivePositionInfo or receiveQRScanMsg on the UI thread. A connection
 * listener, the WebView client callbacks and a background debounce thread together decide when the
 * error page replaces the WebView, with a token counter cancelling stale error requests. Location
 * runs through a background LocationHandler that polls AssistLocationClient every ten seconds
 * while the page needs it, and the last fix is kept in SpUtils so getLocation can replay it.
 * onCreate builds the views, the debounce thread and the WebView before anything can show or hide
 * the error page, and onDestroy tears these down again.
 */
package com.gardevik.glm.mobileattendance.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.js.JSAction;
import com.gardevik.glm.mobile.app_part.js.JSTask;
import com.gardevik.glm.mobile.app_part.js.JSTaskFactory;
import com.gardevik.glm.mobile.app_part.js.option.CopyAndPaste;
import com.gardevik.glm.mobile.app_part.js.option.GoBack;
import com.gardevik.glm.mobile.app_part.js.option.OpenCamera;
import com.gardevik.glm.mobile.app_part.js.option.ProjectId;
import com.gardevik.glm.mobile.app_part.utils.DialogUtil2;
import com.gardevik.glm.mobile.app_part.utils.OfflineAttendanceDialogUtil;
import com.gardevik.glm.mobile.app_part.view.AutoWebView;
import com.gardevik.glm.mobile.app_part.view.WaterCameraView;
import com.gardevik.glm.mobile.mobile_http_api.bean.OfflineFromH5Param;
import com.gardevik.glm.mobile.mobile_http_api.bean.WorkerRecentPhotoInfo;
import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.CheckDeviceLoginUserModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.GetCurrentTimeModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.UploadDoubleLocationInfoResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.UploadInfoModel;
import com.gardevik.glm.mobile.mobile_http_api.net.DataModel;
import com.gardevik.glm.mobile.mobile_http_api.net.Result;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.ServiceManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.AppUtils;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.MyApplication;
import com.gardevik.glm.mobileattendance.activity.OAuthCardIdActivity;
import com.gardevik.glm.mobileattendance.activity.offline_activity.OfflineHomeActivity;
import com.gardevik.glm.mobileattendance.activity.offline_activity.OfflineRecordActivity;
import com.gardevik.glm.mobileattendance.activity.permission_state.PermissionStateActivity;
import com.gardevik.glm.mobileattendance.activity.qr_activity.QRActivityFirst;
import com.gardevik.glm.mobileattendance.activity.salary_activity.SaralyVerifyActivity;
import com.gardevik.glm.mobileattendance.js.option.OpenFaceDetect;
import com.gardevik.glm.mobileattendance.js.option.OpenFaceDetectOutWork;
import com.gardevik.glm.mobileattendance.js.option.OpenLogin;
import com.gardevik.glm.mobileattendance.view.MyNotifyManager;
import com.gardevik.glm.mobileattendance.web.tencent.TencentWebViewActivity;
import com.gardevik.unifyface.mysql.sqlmodel.AccessServiceConfig;
import com.gardevik.unifyface.mysql.sqlmodel.OfflineRecordUploadNo;
import com.gardevik.unifyface.mysql.sqlmodel.PeriodicWork;
import com.permissionx.guolindev.base_model.PermissionPurposeTip;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import assistlocation.AssistLocationClient;

import base.PermissionGatedActivity;

import lifecycle.ActivityLifecycleRegistry;
import common.NetworkUtil;

import config.AppConstants;
import config.WebUrls;

import amap.AmapLocationClient;
import amap.LocationInfo;
import location.LocationParam;
import amap.LocationResult;

import dialog.LoadingDialog;

import assistlistener.AssistLocationCallback;

import logging.Logger;

import network.ConnectionInfo;
import network.ConnectionListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

import permission.PermissionHelper;

import app.dorlanor.LocalComparePhotoCache;

import app.service.core.ActivityTracker;

public class WebViewActivity extends PermissionGatedActivity implements JSAction, SyncWorkConfigView {
   /**
    * The page's WebView; initWebView also publishes it through the static sharedWebView so
    * jumpToAttendanceRecord can reach it.
    */
   AutoWebView webView;
   GetCurrentTimeModel currentTimeModel;
   String url;
   /**
    * Read from the "is_first" extra, which startWebViewFull fills from fromLogin. When true, back
    * walks the page history and ends in the double-press exit; when false, back exits through
    * ActivityLifecycleRegistry.
    */
   boolean isFirst;
   /**
    * Runs on its own HandlerThread. Message 1 requests a fix and re-arms itself, message 2 pauses
    * location, message 3 calls logoutHelper.uploadInfo.
    */
   LocationHandler locationHandler;
   private AssistLocationClient assistLocationClient;
   private AssistLocationCallback locationListener;
   /**
    * Throttle stamp for location errors: it is advanced at most once every 10000 ms, and only
    * while the attendance page is showing.
    */
   private long lastNetworkErrorToastTime;
   private AmapLocationClient amapLocationClient;
   private CoreServicePresenter attendanceHelper;
   private PopupWindow photoPopup;
   private TextView signalText;
   private TextView offlineStateText;
   /**
    * Time of the last back press that showed the exit hint; a second press within 2000 ms of it
    * sends the user to the launcher.
    */
   private long lastBackPressTime;
   private RelativeLayout rootLayout;
   private RelativeLayout lowSignalLayout;
   private LinearLayout lowSignalClickLayout;
   private ImageView dismissLowSignalButton;
   /**
    * Handles message 5 on a second HandlerThread by showing the low-signal banner when offline
    * attendance is enabled.
    */
   OfflineTipHandler offlineTipHandler;
   private View errorLayout;
   private RelativeLayout oneButtonLayout;
   private LinearLayout twoButtonLayout;
   private Button oneButtonReload;
   private Button twoButtonReload;
   private Button goOfflineButton;
   private TextView errorDetailsText;
   private LinearLayout splashLayout;
   /**
    * Dedicated thread for the error-page debounce, so the delayed network check in
    * showErrorRunnable never runs on the UI thread.
    */
   private HandlerThread errorThread;
   private Handler errorHandler;
   /**
    * Bumped by every show request, by hideErrorPage and by onDestroy. A queued error page is shown
    * only if the counter still equals the token that was taken when it was requested.
    */
   private final AtomicInteger errorTokenCounter = new AtomicInteger(0);
   /**
    * Snapshot of errorTokenCounter taken by the latest show request; showErrorRunnable carries it
    * to the UI thread for comparison.
    */
   private int errorToken;
   /**
    * Message of the latest show request; a newer request overwrites it, so only the last message
    * can appear.
    */
   private String pendingErrorMessage;
   // Shows the error page only if no newer request came in and the network is still unavailable.
   private final Runnable showErrorRunnable = new Runnable() {
      // Runs on the UI thread. Example: a request takes token 4, then hideErrorPage raises the
      // counter to 5; when this runs, 4 != 5 and nothing is shown. A finishing activity or a
      // network that came back also cancels the page.
      private void showIfStillPending(int token, boolean networkAvailable, String message) {
         if (WebViewActivity.this.isFinishing()) {
            return;
         }
         if (token != WebViewActivity.this.errorTokenCounter.get()) {
            return;
         }
         if (networkAvailable) {
            return;
         }
         WebViewActivity.this.showErrorPage(message);
      }

      @Override
      public void run() {
         // Runs on errorThread. Token and message are copied here, before the hop to the UI
         // thread, so a request made in between cannot change what this run checks.
         int token = WebViewActivity.this.errorToken;
         String message = WebViewActivity.this.pendingErrorMessage;
         // Connectivity is checked on the background thread at the moment the delay expires, not
         // when the error was requested.
         boolean networkAvailable = NetworkUtil.isConnected();
         WebViewActivity.this.runOnUiThread(() -> showIfStillPending(token, networkAvailable, message));
      }
   };
   private WaterCameraView waterCameraView;
   /**
    * Last top margin passed to openWaterCamera; 0 until the page opens the camera.
    */
   private float waterCameraTopMargin = 0;
   /**
    * Last watermark text passed to openWaterCamera, already reduced to a string.
    */
   private String waterCameraText = "";
   private WebViewHttpPresenter logoutHelper;
   /**
    * Static, so it holds the WebView of the most recently initialised instance of this activity.
    */
   static WebView sharedWebView;
   private ConnectionListener networkListener;
   /**
    * False by default; when true the signal and offline-state texts are visible, and
    * sendOfflineAttendanceParamterToOrigin writes the offline state into them.
    */
   boolean showSignalViews = false;
   /**
    * Cleared when the user dismisses the low-signal banner and set again on every onResume, so a
    * dismissal lasts only until the screen returns to the foreground.
    */
   boolean lowSignalAllowed = true;
   /**
    * From the "no_web_cache" extra; read by initWebView to choose the cache mode, so onCreate must
    * set it first.
    */
   boolean noWebCache;
   /**
    * Kept in step with the connection listener; onResume uses it to decide whether to start
    * offline uploads and fetch the server time.
    */
   boolean networkConnected = false;
   /**
    * False until the listener's first onConnected loads the URL. From then on, reconnects, new
    * intents and retries reload the page instead of loading the URL again.
    */
   boolean pageLoadedOnce = false;
   private boolean firstShow = true;
   /**
    * Set by both page callbacks. Together with networkDisconnected it decides whether a reconnect
    * reloads and whether onNewIntent only sends the message notice.
    */
   private boolean loadFailed = false;
   /**
    * Set when the connection drops or a load fails with one of the network error codes; cleared by
    * any other load error and by retryLoad.
    */
   private boolean networkDisconnected = false;
   /**
    * Time of the last fix forwarded to the page; native fixes closer than 1000 ms to it are
    * dropped.
    */
   private long lastLocationUpdateTime;
   WebViewClientImpl webViewClient;
   WebViewChromeClient webChromeClient;
   /**
    * Kind of the last page callback; null until the first one arrives, which onJsReady treats as a
    * plain success.
    */
   private PageLoadState lastPageState;
   /**
    * Once true, hideSplash does nothing. onJsReady hides the splash first and sets this
    * afterwards, so the first ready callback still removes the splash.
    */
   private boolean errorShown;

   /**
    * Both listeners are created here so they exist before onResume registers networkListener and
    * before showPhotoChooser attaches photoChooseListener.
    */
   public WebViewActivity() {
      this.networkListener = new ConnectionListener() {
         @Override
         public void onConnected(ConnectionInfo connectionInfo) {
            Logger.i("WebViewActivity", "网络连接web");
            WebViewActivity.this.networkConnected = true;
            if (WebViewActivity.this.webView != null) {
               if (WebViewActivity.this.pageLoadedOnce) {
                  if (WebViewActivity.this.loadFailed && WebViewActivity.this.networkDisconnected) {
                     WebViewActivity.this.webView.reload();
                  }
               } else {
                  WebViewActivity.this.webView.loadUrl(WebViewActivity.this.url);
                  WebViewActivity.this.pageLoadedOnce = true;
               }
            }

            WebViewActivity.this.handleNetworkState(true);
         }

         @Override
         public void onDisconnected() {
            Logger.e("WebViewActivity", "网络断开");
            WebViewActivity.this.networkConnected = false;
            WebViewActivity.this.networkDisconnected = true;
            WebViewActivity.this.handleNetworkState(false);
         }
      };
      // Shared by the camera, album, cancel and background views of the popup. Only album (request
      // code 12) and camera (request code 10) start an activity; every click while the popup is
      // showing ends by dismissing it.
      this.photoChooseListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (WebViewActivity.this.photoPopup != null) {
               if (WebViewActivity.this.photoPopup.isShowing()) {
                  int i = v.getId();

                  if(i == R.id.album) {
                     Intent photoIntent = new Intent();
                     photoIntent.setAction(Intent.ACTION_PICK);
                     photoIntent.setType("image/*");
                     WebViewActivity.this.startActivityForResult(photoIntent, 12);
                  } else if(i == R.id.camera) {
                     Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                     // If no activity can take the capture intent, nothing is started and the
                     // popup is still dismissed below.
                     if (takePhotoIntent.resolveActivity(WebViewActivity.this.getPackageManager()) != null) {
                        WebViewActivity.this.startActivityForResult(takePhotoIntent, 10);
                     }
                  }

                  WebViewActivity.this.photoPopup.dismiss();
               }
            }
         }
      };
   }

   /**
    * Looks up the error page views and wires them up. Both reload buttons run retryLoad, and the
    * go-offline button opens the offline home screen; showErrorPage chooses which button row is
    * visible.
    */
   private void initErrorViews() {
      this.errorLayout = this.findViewById(R.id.error_layout);
      this.errorLayout.setVisibility(View.GONE);
      this.oneButtonLayout = this.findViewById(R.id.error_page_one_button_layout);
      this.twoButtonLayout = this.findViewById(R.id.error_page_two_button_layout);
      this.errorDetailsText = this.findViewById(R.id.error_page_details);
      this.oneButtonReload = this.findViewById(R.id.one_button_reload);
      this.twoButtonReload = this.findViewById(R.id.two_button_reload);
      this.goOfflineButton = this.findViewById(R.id.two_button_go_offline);
      this.oneButtonReload.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            WebViewActivity.this.retryLoad();
         }
      });
      this.twoButtonReload.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            WebViewActivity.this.retryLoad();
         }
      });
      this.goOfflineButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            WebViewActivity.this.openOfflineHome();
         }
      });
   }

   /**
    * Registers task objects by option key in JSTaskFactory. action handles some options itself and
    * passes all others to JSTaskFactory.loadJsonData, which resolves them against these keys.
    */
   private void registerJsTasks() {
      JSTaskFactory.registerTask("goBack", new GoBack());
      JSTaskFactory.registerTask("openLogin", new OpenLogin());
      JSTaskFactory.registerTask("openFaceDetect", new OpenFaceDetect());
      JSTaskFactory.registerTask("openFaceDetectOutWork", new OpenFaceDetectOutWork());
      JSTaskFactory.registerTask("projectId", new ProjectId());
      JSTaskFactory.registerTask(OpenCamera.getKey(), new OpenCamera());
      JSTaskFactory.registerTask("copyAndPaste", new CopyAndPaste());
   }

   /**
    * The dismiss button hides the low-signal banner and blocks it until the next onResume; tapping
    * the banner body opens the offline home screen.
    */
   private void initSignalViews() {
      this.signalText = this.findViewById(R.id.singnal_tv);
      this.offlineStateText = this.findViewById(R.id.offline_state_tv);
      this.lowSignalLayout = this.findViewById(R.id.low_signal_layout);
      this.lowSignalClickLayout = this.findViewById(R.id.low_signal_layout_click);
      this.dismissLowSignalButton = this.findViewById(R.id.dismiss_low_signal);
      this.dismissLowSignalButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            WebViewActivity.this.lowSignalAllowed = false;
            WebViewActivity.this.hideLowSignal();
         }
      });
      this.lowSignalClickLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            OfflineHomeActivity.actionActivity(WebViewActivity.this);
         }
      });
      if (this.showSignalViews) {
         this.signalText.setVisibility(View.VISIBLE);
         this.offlineStateText.setVisibility(View.VISIBLE);
      } else {
         this.signalText.setVisibility(View.GONE);
         this.offlineStateText.setVisibility(View.GONE);
      }

   }

   /**
    * If the layout yields no camera view, nothing is registered and openWaterCamera later logs and
    * returns.
    */
   private void initWaterCamera() {
      this.waterCameraView = this.findViewById(R.id.water_camera_container);
      if (this.waterCameraView != null) {
         this.waterCameraView.setActivity(this);
         this.waterCameraView.setOnImageCapturedListener(new WaterCameraView.OnImageCapturedListener() {
            @Override
            public void onError(String error) {
               WebViewActivity.this.showToastError(error);
            }

            // Sends the capture to the page as {"imageBase64": ...} through
            // receiveWaterCameraImage.
            @Override
            public void onImageCaptured(String base64Image) {
               JSONObject param = new JSONObject();
               param.put("imageBase64", base64Image);
               String jsonStr = param.toJSONString();
               WebViewActivity.this.webView.evaluateJavascript("javascript:receiveWaterCameraImage(" + jsonStr + ")", null);
               Logger.i("WebViewActivity", "Image sent to H5:" + jsonStr);
            }
         });
      }

   }

   /**
    * Enables JavaScript, DOM storage, database storage and media playback without a user gesture,
    * turns off remote debugging, and installs the chrome client, the page client and the "Android"
    * JavaScript interface that carries the page's calls into this activity.
    */
   private void initWebView() {
      sharedWebView = this.webView = this.findViewById(R.id.webview);
      this.rootLayout = this.findViewById(R.id.root);
      WebSettings settings = this.webView.getSettings();
      settings.setMediaPlaybackRequiresUserGesture(false);
      settings.setDomStorageEnabled(true);
      settings.setJavaScriptEnabled(true);
      settings.setBlockNetworkImage(false);
      // Without the web cache the existing cache is also wiped.
      if (this.noWebCache) {
         settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
         this.webView.clearCache(true);
         Logger.i("WebViewActivity", "不使用缓存");
      } else {
         settings.setCacheMode(WebSettings.LOAD_DEFAULT);
         Logger.i("WebViewActivity", "使用缓存");
      }

      settings.setDatabaseEnabled(true);
      this.webView.setBackgroundColor(Color.WHITE);
      WebView.setWebContentsDebuggingEnabled(false);
      this.webChromeClient = new WebViewChromeClient(this, this.permissionManager);
      // The listener turns page events into the loading-dialog, splash and error-page state kept
      // in this activity.
      this.webViewClient = new WebViewClientImpl(this.isCompany, this, new WebViewClientImpl.PageEventListener() {
         @Override
         public void onJsReady() {
            Logger.e("WebViewActivity", "action123 webView error 测试 2--->");
            LoadingDialog.getInstance().dismiss();
            WebViewActivity.this.loadFailed = true;
            WebViewActivity.this.hideSplash();
            WebViewActivity.this.errorShown = true;
            // Runs after every ready callback; it does nothing unless a new-message flag is
            // pending.
            WebViewActivity.this.sendMessageNotice();
            PageLoadState newState = PageLoadState.onFinish;
            if (newState != WebViewActivity.this.lastPageState && WebViewActivity.this.lastPageState != null) {
               if (!WebViewActivity.this.networkDisconnected) {
                  WebViewActivity.this.hideErrorPage();
               } else {
                  WebViewActivity.this.showErrorPageDelayed("请检查网络是否可用");
               }
            } else {
               WebViewActivity.this.hideErrorPage();
            }

            WebViewActivity.this.lastPageState = newState;
         }

         @Override
         public void onLoadError(WebView view, int errorCode, String description, String failingUrl) {
            LoadingDialog.getInstance().dismiss();
            WebViewActivity.this.loadFailed = true;
            Logger.e("WebViewActivity", "webView error 测试 1--->" + errorCode);
            if (-6 != errorCode && -8 != errorCode && -2 != errorCode) {
               WebViewActivity.this.networkDisconnected = false;
            } else {
               WebViewActivity.this.networkDisconnected = true;
               Logger.e("WebViewActivity", "webView error 测试 2--->" + errorCode);
               WebViewActivity.this.showErrorPageDelayed("请检查网络是否可用");
            }

            WebViewActivity.this.lastPageState = PageLoadState.onError;
         }

         // Leaving the attendance page stops assistLocationClient at once rather than waiting for the
         // next polling message.
         @Override
         public void updateToolbar(boolean isAttendancePage, boolean shouldSendCount) {
            Logger.i("WebViewActivity", "考勤页" + isAttendancePage + shouldSendCount);
            if (isAttendancePage) {
               WebViewActivity.this.onAttendancePage = true;
               // Offline counts are pushed only when the client asks for them, not on every
               // arrival at the attendance page.
               if (shouldSendCount) {
                  WebViewActivity.this.sendOfflineCountToJs();
               }
            } else {
               WebViewActivity.this.onAttendancePage = false;
               if (WebViewActivity.this.assistLocationClient != null) {
                  WebViewActivity.this.assistLocationClient.stopLocation();
               }
            }

         }
      });
      this.webView.setWebViewClient(this.webViewClient);
      this.webView.setWebChromeClient(this.webChromeClient);
      this.webView.addJavascriptInterface(new AndroidInterface(this), "Android");
      this.initWaterCamera();
   }

   @Override
   public void setContentView() {
      this.setContentView(R.layout.activity_web_view);
   }

   /**
    * Clears the HTTP cache, the login and location preferences, the local compare photo cache and
    * all AccessServiceConfig rows. OFFLINE_ATTENDANCE_NEED is written as false rather than
    * removed. It then finishes the other activities and restarts this screen on the home URL with
    * fromLogin set to true.
    */
   private void logoutAndClear() {
      ServiceManager.cleanCache();
      SpUtils.remove("LAST_DO_NO_FEELING_ASSIST_LOCATION_TIME");
      SpUtils.remove("workHourStart");
      SpUtils.remove("workHourEnd");
      SpUtils.remove("projectId");
      SpUtils.remove("cookies");
      SpUtils.remove("id_worker");
      SpUtils.remove("DEVICE_CODE");
      SpUtils.putBoolean("OFFLINE_ATTENDANCE_NEED", false);
      SpUtils.remove("NAME_WORKER");
      SpUtils.remove("uid");
      SpUtils.remove("userId");
      SpUtils.remove("allAuthenticated");
      SpUtils.remove("LOGIN_FACE_URL");
      SpUtils.remove("LOGIN_FACE_URL");
      SpUtils.remove("LOCAL_COMPARE_GROUP_NAME");
      SpUtils.remove("LOCAL_COMPARE_WORKER_NAME");
      SpUtils.remove("LOCAL_COMPARE_RECENT_PHOTO");
      LocalComparePhotoCache.getInstance().release();
      LitePal.deleteAll(AccessServiceConfig.class, new String[0]);
      ActivityTracker.finishOthers(this, "WebViewActivity");
      // Switching screens and clearing the WebView happen on the UI thread; any exception from
      // that step is swallowed.
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            try {
               String supplierWebUrl = WebUrls.getHomeUrl();
               WebViewActivity.startWebView(WebViewActivity.this, supplierWebUrl, true, false, false);
               WebViewActivity.this.finish();
               if (WebViewActivity.this.webView != null) {
                  WebViewActivity.this.webView.clearCache(true);
                  WebViewActivity.this.webView.clearHistory();
               }
            } catch (Exception ex) {
            }
         }
      });
   }

   /**
    * Declared to throw because it is used as an RxJava consumer. Null group and worker names are
    * stored as empty strings, and a null photo syncs the cache with an empty string; a failed or
    * empty result is only logged.
    */
   private void handleRecentPhotoResult(Result result) throws Exception {
      if (result != null && result.isSuccess() && result.getData() != null) {
         WorkerRecentPhotoInfo info = (WorkerRecentPhotoInfo) result.getData();
         SpUtils.putString("LOCAL_COMPARE_GROUP_NAME", info.getGroupName() != null ? info.getGroupName() : "");
         SpUtils.putString("LOCAL_COMPARE_WORKER_NAME", info.getWorkerName() != null ? info.getWorkerName() : "");
         LocalComparePhotoCache.getInstance().syncRecentPhoto(info.getRecentPhoto() != null ? info.getRecentPhoto() : "");
         Logger.i("WebViewActivity", "近照 workerName=" + info.getWorkerName() + " groupName=" + info.getGroupName() + " recentPhoto=" + info.getRecentPhoto());
      } else {
         Logger.e("WebViewActivity", "近照信息失败: " + (result != null ? result.getMessage() : "null"));
      }
   }

   /**
    * Error consumer for the recent-photo request; it only logs.
    */
   private void handleRecentPhotoError(Throwable throwable) throws Exception {
      Logger.e("WebViewActivity", "近照信息异常: " + throwable.getMessage());
   }

   @Override
   public void openWaterCamera(String params) {
      Logger.i("WebViewActivity", "openWaterCamera: " + params);
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            try {
               // All view work is posted to the UI thread, and a missing camera view ends the call
               // there.
               if (WebViewActivity.this.waterCameraView == null) {
                  Logger.e("WebViewActivity", "waterCameraView is null");
                  return;
               }

               JSONObject paramMap = JSON.parseObject(params);
               float topMargin = paramMap.getFloatValue("topMargin");
               Object textObj = paramMap.get("text");
               String watermarkText = "";
               if (textObj instanceof JSONObject) {
                  watermarkText = ((JSONObject)textObj).toJSONString();
               } else if (textObj instanceof String) {
                  watermarkText = (String)textObj;
               }

               WebViewActivity.this.waterCameraTopMargin = topMargin;
               WebViewActivity.this.waterCameraText = watermarkText;
               WebViewActivity.this.waterCameraView.checkRequestPermissionThenShow(WebViewActivity.this, topMargin, watermarkText);
            } catch (Exception e) {
               Logger.e("WebViewActivity", "openWaterCamera error: " + e.getMessage());
               WebViewActivity.this.showToastError("打开相机失败: " + e.getMessage());
            }

         }
      });
   }

   @Override
   public void hideWaterCamera() {
      Logger.i("WebViewActivity", "hideWaterCamera");
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (WebViewActivity.this.waterCameraView != null) {
               WebViewActivity.this.waterCameraView.hide();
            }

         }
      });
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Logger.e("WebViewActivity", "扫描到了" + requestCode);
      String msg;
      String errorMsg;
      // The face-attendance screen's result only counts when it carries a non-empty
      // FACE_ATTENDANCE_RESULT; the page is then sent to the attendance record.
      if (requestCode == 2000) {
         if (data != null && !TextUtils.isEmpty(data.getStringExtra("FACE_ATTENDANCE_RESULT"))) {
            this.jumpToAttendanceRecord();
            Logger.e("WebViewActivity", "人脸考勤 onActivityResult");
         }
      } else if (requestCode == 6000) {
         if (resultCode != Activity.RESULT_OK) {
            return;
         }

         if (data != null) {
            boolean isSuccess = data.getBooleanExtra("QR_SCAN_RESULT", false);
            msg = data.getStringExtra("QR_SCAN_MSG");
            final JSONObject params = new JSONObject();
            params.put("result", isSuccess);
            params.put("msg", msg);
            Logger.i("WebViewActivity", "二维码页回调：" + params);
            this.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  WebViewActivity.this.webView.evaluateJavascript("javascript:receiveQRScanMsg(" + params + ")", new ValueCallback<String>() {
                     @Override
                     public void onReceiveValue(String value) {
                        Logger.d("Android2Js", value + " : ");
                     }
                  });
               }
            });
         }
      } else if (requestCode == 100) {
         // 100 and 101 hide the permission tip before rebinding the core service; 102 only rebinds.
         PermissionPurposeTip.dismiss();
         this.bindCoreService();
      } else if (requestCode == 101) {
         PermissionPurposeTip.dismiss();
         this.bindCoreService();
      } else if (requestCode == 102) {
         this.bindCoreService();
      } else if (requestCode == 17) {
         // The file chooser's video capture: the page's file input waits for this answer.
         if (this.webChromeClient != null && this.webChromeClient.filePathCallback != null) {
            // A cancelled capture or missing data answers with null so the page's file input
            // completes empty. The callback is cleared afterwards so the next chooser can install
            // a new one.
            Uri video = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            this.webChromeClient.filePathCallback.onReceiveValue(video != null ? new Uri[]{video} : null);
            this.webChromeClient.filePathCallback = null;
         }
      } else if (requestCode == 103) {
         Logger.e("WebViewActivity", "扫描到了");
      } else if (requestCode == 5000) {
         if (resultCode != Activity.RESULT_OK) {
            return;
         }

         if (data != null) {
            boolean isSuccess = data.getBooleanExtra("SALARY_VERIFY_RESULT", false);
            final JSONObject verifyParams = new JSONObject();
            verifyParams.put("success", isSuccess);
            Logger.i("WebViewActivity", "电子签回调：" + verifyParams);
            this.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  WebViewActivity.this.webView.evaluateJavascript("javascript:receiveTencentSignMsg(" + verifyParams + ")", new ValueCallback<String>() {
                     @Override
                     public void onReceiveValue(String value) {
                        Log.d("Android2Js", value + " : ");
                     }
                  });
               }
            });
         }
      } else if (requestCode == 3000) {
         if (resultCode != Activity.RESULT_OK) {
            return;
         }

         if (data != null) {
            boolean salaryVerifyResult = data.getBooleanExtra("SALARY_VERIFY_RESULT", false);
            errorMsg = data.getStringExtra("SALARY_VERIFY_RESULT_MSG");
            final JSONObject verifyParams = new JSONObject();
            verifyParams.put("result", salaryVerifyResult);
            verifyParams.put("msg", errorMsg);
            Logger.i("WebViewActivity", "工资验证页回调：" + verifyParams);
            this.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  WebViewActivity.this.webView.evaluateJavascript("javascript:receiveSalaryVerifyMsg(" + verifyParams + ")", new ValueCallback<String>() {
                     @Override
                     public void onReceiveValue(String value) {
                        Logger.d("Android2Js", value + " : ");
                     }
                  });
               }
            });
         }
      }

   }

   /**
    * Uses the static sharedWebView, and does nothing when it is null.
    */
   private void jumpToAttendanceRecord() {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (WebViewActivity.sharedWebView != null) {
               WebViewActivity.sharedWebView.evaluateJavascript("javascript:jumpAttendanceRecord()", new ValueCallback<String>() {
                  @Override
                  public void onReceiveValue(String value) {
                     Logger.d("Android2Js", value + " : ");
                  }
               });
            }

         }
      });
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      MyApplication.initSensitiveResources();
      // The push registration id is stored only when the push SDK reports itself initialised and
      // the id is non-empty.
      MyNotifyManager.getInstance().realInitJiguang();
      if (MyNotifyManager.jiguangHasInit) {
         String id = JPushInterface.getRegistrationID(MyApplication.getInstance());
         Logger.e("WebViewActivity", "jiguang registrationID:" + id);
         if (!TextUtils.isEmpty(id)) {
            SpUtils.putString("registrationId", id);
         }
      }

      Logger.e("WebViewActivity", "来自onCreate");
      this.url = this.getIntent().getStringExtra("web_url");
      Logger.i("WebViewActivity", "跳转URL:" + this.url);
      this.noWebCache = this.getIntent().getBooleanExtra("no_web_cache", false);
      // Removes the last stored fix and resets systime to 0, so getLocation asks AMap instead of
      // replaying an old position.
      this.clearLocationPrefs();
      if (!this.isCompany) {
         String workerId = SpUtils.getString("id_worker");
         if (!TextUtils.isEmpty(workerId)) {
            // Device code is deviceId_model_serial_workerId with every space removed; for example
            // "ab 1_Pixel 7_S9_42" becomes "ab1_Pixel7_S9_42".
            SpUtils.putString("DEVICE_CODE", (AppConstants.deviceId + "_" + MyApplication.deviceModel + "_" + MyApplication.serialNumber + "_" + workerId).replaceAll(" ", ""));
            // debugMode is true when MyApplication.enabled is set and the worker id is one of the
            // two listed ids, false for any other logged-in worker, and true when no worker id is
            // stored. Company mode leaves it unchanged.
            if (MyApplication.enabled) {
               if (!workerId.equals("5000055") && !workerId.equals("100185")) {
                  MyApplication.debugMode = false;
               } else {
                  MyApplication.debugMode = true;
               }
            } else {
               MyApplication.debugMode = false;
            }
         } else {
            MyApplication.debugMode = true;
         }
      }

      this.initSignalViews();
      this.permissionLayout = this.findViewById(R.id.permission_layout_content);
      this.errorShown = false;
      this.splashLayout = this.findViewById(R.id.splash_bg);
      // Started before initWebView because showErrorPageDelayed posts to errorHandler without a
      // null check.
      this.errorThread = new HandlerThread("WebViewPageErrorDebounce");
      this.errorThread.start();
      this.errorHandler = new Handler(this.errorThread.getLooper());
      this.initWebView();
      this.initErrorViews();
      this.registerJsTasks();
      this.isFirst = this.getIntent().getBooleanExtra("is_first", false);
      // With isFirst, back on one of the two index routes (#/index, #/revisionIndexCLOCK), or with
      // no history left, goes to the double-press exit; anywhere else it steps back in the page
      // history.
      this.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
         @Override
         public void handleOnBackPressed() {
            if (WebViewActivity.this.isFirst) {
               if (WebViewActivity.this.webView.canGoBack()) {
                  if (WebViewActivity.this.webViewClient != null && (WebViewActivity.this.webViewClient.getCurrentUrl().contains("#/index") || WebViewActivity.this.webViewClient.getCurrentUrl().contains("#/revisionIndexCLOCK"))) {
                     WebViewActivity.this.handleBackExit();
                  } else {
                     WebViewActivity.this.webView.goBack();
                  }
               } else {
                  WebViewActivity.this.handleBackExit();
               }
            } else {
               ActivityLifecycleRegistry.getInstance().exit(false);
            }
         }
      });
      this.locationListener = new AssistLocationCallback() {
         @Override
         public void UpdateLocation(Location location, boolean isHighPrecision, boolean isMockLocation) {
            // Fixes are forwarded only while the activity is in the foreground and at least 1000
            // ms after the previous forwarded fix.
            Logger.i("WebViewActivity", "webView经度:" + location.getLongitude() + "纬度:" + location.getLatitude());
            if (WebViewActivity.this.isForeground && System.currentTimeMillis() - WebViewActivity.this.lastLocationUpdateTime > 1000L) {
               WebViewActivity.this.onLocationUpdate(location, isHighPrecision, isMockLocation);
               WebViewActivity.this.lastLocationUpdateTime = System.currentTimeMillis();
            }

         }

         @Override
         public void UpdateLocationError(String error) {
            Logger.i("WebViewActivity", error);
            if (WebViewActivity.this.onAttendancePage && System.currentTimeMillis() - WebViewActivity.this.lastNetworkErrorToastTime > 10000L) {
               WebViewActivity.this.lastNetworkErrorToastTime = System.currentTimeMillis();
            }

         }

         @Override
         public void needUploadDoubleLog(AMapLocation amapLocation, Location nativeLocation) {
            WebViewActivity.this.uploadDoubleLocation(AppConstants.deviceId, amapLocation, nativeLocation);
         }
      };
      // Configured from stored preferences; the timeout preference falls back to 3 when unset.
      this.assistLocationClient = new AssistLocationClient(
            this,
            SpUtils.getInt("INITIATIVE_SDK"),
            SpUtils.getBoolean("INITIATIVE_LOCATIN_LOG"),
            SpUtils.getInt("INITIATIVE_ORIGINAL_CONFIG_TIME_OUT", 3),
            SpUtils.getBoolean("INITIATIVE_AMAP_CONFIG_GPS_FIRST"),
            false,
            SpUtils.getBoolean("ASSIST_LOCATION_GPS_FIRST")
      );
      this.assistLocationClient.setLocationCallback(this.locationListener);
      // Location polling and the offline tip each get their own looper thread, so delayed messages
      // never run on the UI thread; onDestroy quits both loopers.
      HandlerThread handlerThread = new HandlerThread("WebViewActivityHandler");
      handlerThread.start();
      this.locationHandler = new LocationHandler(handlerThread.getLooper(), this);
      handlerThread = new HandlerThread("WebViewActivityHandler2");
      handlerThread.start();
      this.offlineTipHandler = new OfflineTipHandler(handlerThread.getLooper(), this);
      if (!this.isCompany) {
         if (this.logoutHelper == null) {
            this.logoutHelper = new WebViewHttpPresenter(new UploadInfoModel());
         }

         // Pending messages are removed first so only one upload is queued: it runs after 1000 ms
         // when a project id is stored, and after 10000 ms otherwise.
         if (!TextUtils.isEmpty(SpUtils.getString("projectId"))) {
            if (this.locationHandler != null) {
               this.locationHandler.removeMessages(3);
               this.locationHandler.sendEmptyMessageDelayed(3, 1000L);
            }
         } else if (this.locationHandler != null) {
            this.locationHandler.removeMessages(3);
            this.locationHandler.sendEmptyMessageDelayed(3, 10000L);
         }
      }

      (new Thread(new Runnable() {
         @Override
         public void run() {
            // Trims the PeriodicWork table off the UI thread. With more than 1999 rows in
            // descending id order, every row whose time is earlier than that of the row at index
            // 1999 is deleted; for example, 2500 rows are cut back to roughly the newest 2000.
            List<PeriodicWork> list = LitePal.order("id desc").find(PeriodicWork.class);
            if (list != null && list.size() > 1999) {
               Iterator<PeriodicWork> iterator = LitePal.where("time < ?", String.valueOf(list.get(1999).getTime()))
                     .find(PeriodicWork.class).iterator();

               while(iterator.hasNext()) {
                  PeriodicWork periodicWork = iterator.next();
                  periodicWork.delete();
               }
            }

         }
      })).start();

      // Analytics event named "glm" plus the worker id; any failure here is ignored so it cannot
      // break startup.
      try {
         String eventId = "glm" + SpUtils.getString("id_worker");
         Map params = new HashMap();
         params.put("env", EnvironmentManager.INSTANCE().getEnvironment().getHost());
         params.put("page", "WebViewActivity");
         params.put("deviceCode", "" + SpUtils.getString("DEVICE_CODE"));
         params.put("version", "" + MyApplication.versionCode);
         MobclickAgent.onEvent(this, eventId, params);
      } catch (Exception ignored) {
      }

      isAutoUploadOfflineAttendances = true;
      // Project configuration is refreshed at start only for a logged-in worker outside company
      // mode.
      if (!TextUtils.isEmpty(SpUtils.getString("id_worker")) && !this.isCompany) {
         this.refreshProjectConfig();
      }

      // Startup safety net: after 3000 ms the error page appears only if no page callback or hide
      // has bumped the token and the network is still unavailable.
      this.showErrorPageWithDelay("检测到网络异常了", 3000L);
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      Logger.e("WebViewActivity", "来自onNewIntent");
      this.url = intent.getStringExtra("web_url");
      this.hasNewMessage = intent.getBooleanExtra("has_message", false);
      this.isCompany = intent.getBooleanExtra("is_company", false);
      // After a failed load that was not caused by the network, only the pending message notice is
      // sent; otherwise the page is reloaded, or loaded fresh if it never loaded.
      if (this.loadFailed && !this.networkDisconnected) {
         this.sendMessageNotice();
      } else if (this.webView != null) {
         if (this.pageLoadedOnce) {
            this.webView.reload();
         } else {
            this.webView.loadUrl(this.url);
         }
      }

   }

   /**
    * Convenience entry that keeps the web cache on.
    */
   public static void startWebView(Activity activity, String url, boolean fromLogin, boolean isCompany, boolean hasMessage) {
      startWebViewFull(activity, url, fromLogin, isCompany, hasMessage, false);
   }

   /**
    * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing WebViewActivity in the task
    * before this one is delivered.
    */
   public static void startWebViewFull(Activity activity, String url, boolean fromLogin, boolean isCompany, boolean hasMessage, boolean noCache) {
      Intent intent = new Intent(activity, WebViewActivity.class);
      intent.putExtra("web_url", url);
      intent.putExtra("is_first", fromLogin);
      intent.putExtra("is_company", isCompany);
      intent.putExtra("has_message", hasMessage);
      intent.putExtra("no_web_cache", noCache);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(intent);
   }

   /**
    * Without a connection, only the network dialog is shown. With one, the network flag is cleared
    * first so the next ready callback hides the error page, and the loading dialog stays up until
    * a page callback dismisses it.
    */
   private void retryLoad() {
      if (NetworkUtil.isNetworkAvailable(this.getApplicationContext())) {
         this.networkDisconnected = false;
         this.hideDialogs();
         LoadingDialog.getInstance().show("重试中...", this);
         if (this.webView != null) {
            if (this.pageLoadedOnce) {
               this.webView.reload();
            } else {
               this.webView.loadUrl(this.url);
            }
         }
      } else {
         this.showNetworkErrorDialog();
      }
   }

   private void openOfflineHome() {
      OfflineHomeActivity.actionActivity(this);
   }

   /**
    * Must run on the UI thread. Company mode and workers without offline attendance get the single
    * reload button; workers with offline attendance also get the go-offline button.
    */
   private void showErrorPage(String message) {
      this.hideWaterCamera();
      this.errorDetailsText.setText(message);
      if (this.isCompany) {
         this.oneButtonLayout.setVisibility(View.VISIBLE);
         this.twoButtonLayout.setVisibility(View.GONE);
      } else if (SpUtils.getBoolean("OFFLINE_ATTENDANCE_NEED")) {
         this.oneButtonLayout.setVisibility(View.GONE);
         this.twoButtonLayout.setVisibility(View.VISIBLE);
      } else {
         this.oneButtonLayout.setVisibility(View.VISIBLE);
         this.twoButtonLayout.setVisibility(View.GONE);
      }

      this.webView.setVisibility(View.GONE);
      this.errorLayout.setVisibility(View.VISIBLE);
      this.hideSplash();
   }

   private void hideDialogs() {
      DialogUtil2.hideISureQuitDialog();
      DialogUtil2.hideIKnownDialog();
   }

   /**
    * One-second debounce. Each call takes a new token and replaces the queued runnable, so only
    * the last message can show. Example: a disconnect at 0 s and a page error at 0.5 s leave only
    * the second, checked at 1.5 s.
    */
   private void showErrorPageDelayed(String message) {
      this.pendingErrorMessage = message;
      this.errorToken = this.errorTokenCounter.incrementAndGet();
      this.errorHandler.removeCallbacks(this.showErrorRunnable);
      this.errorHandler.postDelayed(this.showErrorRunnable, 1000L);
   }

   /**
    * Same as showErrorPageDelayed but with a caller-chosen delay, used for the 3000 ms startup
    * check.
    */
   private void showErrorPageWithDelay(String message, long delayMillis) {
      this.pendingErrorMessage = message;
      this.errorToken = this.errorTokenCounter.incrementAndGet();
      this.errorHandler.removeCallbacks(this.showErrorRunnable);
      this.errorHandler.postDelayed(this.showErrorRunnable, delayMillis);
   }

   /**
    * Raising the counter makes even an already-running showErrorRunnable see a stale token;
    * removeCallbacks alone only stops runs that have not started.
    */
   private void hideErrorPage() {
      this.errorTokenCounter.incrementAndGet();
      if (this.errorHandler != null) {
         this.errorHandler.removeCallbacks(this.showErrorRunnable);
      }

      this.errorLayout.setVisibility(View.GONE);
      this.webView.setVisibility(View.VISIBLE);
      this.hideSplash();
   }

   /**
    * systime = 0 is the marker that getLocation uses to tell "no stored fix".
    */
   private void clearLocationPrefs() {
      SpUtils.remove("longitude");
      SpUtils.remove("Latitude");
      SpUtils.remove("position_type");
      SpUtils.putLongRaw("systime", 0L);
   }

   private void hideSplash() {
      if (!this.errorShown) {
         this.splashLayout.setVisibility(View.GONE);
      }

   }

   /**
    * Example: presses 1500 ms apart open the launcher, leaving the activity alive; presses 2500 ms
    * apart each show the hint again and restart the window.
    */
   private void handleBackExit() {
      if (System.currentTimeMillis() - this.lastBackPressTime < 2000L) {
         Intent homeIntent = new Intent(Intent.ACTION_MAIN);
         homeIntent.addCategory(Intent.CATEGORY_HOME);
         homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         this.startActivity(homeIntent);
      } else {
         this.lastBackPressTime = System.currentTimeMillis();
         this.showToastSuccess("再按一次退出");
      }

   }

   @Override
   public void action(final String params) {
      Logger.i("WebViewActivity", "action123:" + params);
      String option = JSON.parseObject(params).getString("option");
      // vueFinished is also read by LocationHandler, which keeps polling location while it is true
      // even off the attendance page.
      if ("vuefinish".equals(option)) {
         this.vueFinished = true;
      }

      if (!TextUtils.isEmpty(option)) {
         JSTask task;
         if ("goBack".equals(option)) {
            this.finish();
         } else {
            // Once the page reports it is ready, location starts, the core service is bound in
            // company mode or when needNoFeelingTask is set, and in debug mode the work
            // configuration is requested.
            if ("vuefinish".equals(option)) {
               this.startGetLocation();
               if (this.isCompany) {
                  this.bindCoreService();
               } else {
                  if (this.needNoFeelingTask) {
                     this.bindCoreService();
                  }

                  if (MyApplication.debugMode) {
                     this.requestWorkConfig();
                  }
               }

               return;
            }

            if ("goPermissionState".equals(option)) {
               this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     PermissionStateActivity.actionActivity(WebViewActivity.this);
                  }
               });
               return;
            }

            if ("goSalaryVerify".equals(option)) {
               Logger.i("WebViewActivity", "跳转到工资验证");
               this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     SaralyVerifyActivity.startForResult(WebViewActivity.this, params);
                  }
               });
               return;
            }

            if ("goToQRScanPage".equals(option)) {
               Logger.i("WebViewActivity", "跳转到二维码扫描");
               this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     QRActivityFirst.startQrActivity(WebViewActivity.this, false);
                  }
               });
               return;
            }

            String projectId;
            // Stores the new project id from "data", refreshes the project configuration, and for
            // a logged-in worker refreshes the recent-photo data that backs local face comparison.
            if ("changeProjectId".equals(option)) {
               projectId = JSON.parseObject(params).getString("data");
               SpUtils.putString("projectId", projectId);
               Logger.e("WebViewActivity", "项目id为：" + projectId);
               this.refreshProjectConfig();

               String workerId = SpUtils.getString("id_worker");
               if (!TextUtils.isEmpty(workerId)) {
                  DataModel.fetchWorkerRecentPhotoInfo(workerId).subscribe(result -> WebViewActivity.this.handleRecentPhotoResult(result),
                        throwable -> WebViewActivity.this.handleRecentPhotoError(throwable));
               }

               return;
            }

            if ("tellSendParams".equals(option)) {
               if (this.webViewClient != null) {
                  this.webViewClient.sendParamsAsync();
               }

               return;
            }

            if ("openCamera".equals(option)) {
               this.runOnUiThread(this::showPhotoChooser);
               return;
            }

            // Company mode goes to the card login screen and closes this one; a worker logs out
            // through logoutSafely, which uploads pending data first.
            if ("openLogin".equals(option)) {
               if (this.isCompany) {
                  this.startActivitySpecial(new Intent(this, OAuthCardIdActivity.class));
                  this.finish();
               } else {
                  this.logoutSafely();
               }
               return;
            }

            if ("openH5".equals(option)) {
               this.showToastError("不支持的key:openH5");
               return;
            }

            // Face-detect options receive the company flag through actionNew; every other task
            // gets plain action. An unknown option yields null and is ignored.
            task = JSTaskFactory.loadJsonData(params);
            if (task != null) {
               if (!"openFaceDetectOutWork".equals(option) && !"openFaceDetect".equals(option)) {
                  task.action(this);
               } else {
                  task.actionNew(this, this.isCompany);
               }
            }

         }
      }
   }

   /**
    * Builds a new full-screen popup on each call and stores it in photoPopup, which
    * photoChooseListener checks. It is focusable and touchable outside, and a background drawable
    * is set so outside touches can dismiss it.
    */
   public void showPhotoChooser() {
      View popupView = LayoutInflater.from(this).inflate(R.layout.post_daily_picture_choose_dialog, (ViewGroup)null);
      TextView camera = popupView.findViewById(R.id.camera);
      TextView album = popupView.findViewById(R.id.album);
      TextView cancel = popupView.findViewById(R.id.cancel);
      LinearLayout popupLinear = popupView.findViewById(R.id.popup_linear);
      this.photoPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      this.photoPopup.setFocusable(true);
      this.photoPopup.update();
      this.photoPopup.setBackgroundDrawable(new BitmapDrawable());
      this.photoPopup.setOutsideTouchable(true);
      camera.setOnClickListener(this.photoChooseListener);
      album.setOnClickListener(this.photoChooseListener);
      cancel.setOnClickListener(this.photoChooseListener);
      popupLinear.setOnClickListener(this.photoChooseListener);
      this.photoPopup.setAnimationStyle(R.style.take_photo_anim);
      this.photoPopup.showAtLocation(this.webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
   }

   /**
    * Assigned in the constructor and shared by every view of the chooser popup.
    */
   private View.OnClickListener photoChooseListener;

   @Override
   public void sendOfflineAttendanceParamterToOrigin(String params) {
      Logger.e("WebViewActivity", "action123:sendOfflineAttendanceParamterToOrigin" + params);
      if (!TextUtils.isEmpty(params)) {
         SpUtils.putString("OFFLINE_PROJECT_PARAM", params);
         OfflineFromH5Param offlineFromH5Param = JSON.parseObject(params, OfflineFromH5Param.class);
         if (offlineFromH5Param != null) {
            SpUtils.putBoolean("OFFLINE_ATTENDANCE_NEED", offlineFromH5Param.isNeedOfflineAttendance());
            SpUtils.putBoolean("OFFLINE_NEED_FACE_DETECTED", offlineFromH5Param.isNeedOfflineCheckFace());
            String currProjectId = SpUtils.getString("projectId");
            if (TextUtils.isEmpty(currProjectId)) {
               SpUtils.putBoolean("OFFLINE_NEED_FACE_DETECTED", offlineFromH5Param.isNeedOfflineCheckFace());
            } else {
               SpUtils.putBoolean("OFFLINE_NEED_FACE_DETECTED" + currProjectId, offlineFromH5Param.isNeedOfflineCheckFace());
            }

            SpUtils.putString("NAME_WORKER", offlineFromH5Param.getWorkerName());
            // The offline state text is updated on the UI thread, and only when the signal views
            // are shown.
            if (this.showSignalViews) {
               this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     WebViewActivity.this.offlineStateText.setText("离线考勤权限" + ":" + SpUtils.getBoolean("OFFLINE_ATTENDANCE_NEED"));
                  }
               });
            }
         }

         Logger.d("WebViewActivity", String.valueOf(offlineFromH5Param));
      }

   }

   @Override
   public void companySendInitParamsToOrigin(final String params) {
      Logger.e("WebViewActivity", "action123:companySendInitParamsToOrigin");
      String projectId = JSON.parseObject(params).getString("x-project-id");
      String accessToken = JSON.parseObject(params).getString("x-glm-access-token");
      String companyId = JSON.parseObject(params).getString("x-company-id");
      String tenantId = JSON.parseObject(params).getString("x-tenant-id");
      String orgId = JSON.parseObject(params).getString("x-org-id");
      String workerId = JSON.parseObject(params).getString("x-worker-id");
      String deviceCode = (AppConstants.deviceId + "_" + MyApplication.deviceModel + "_" + MyApplication.serialNumber + "_" + workerId).replaceAll(" ", "");
      SpUtils.putString("DEVICE_CODE_COMPANY", deviceCode);
      SpUtils.putString("PROJECT_ID_COMPANY", projectId);
      SpUtils.putString("ACCESS_TOKEN_COMPANY", accessToken);
      SpUtils.putString("COMPANY_ID_COMPANY", companyId);
      SpUtils.putString("TENANT_ID_COMPANY", tenantId);
      SpUtils.putString("ORG_ID_COMPANY", orgId);
      SpUtils.putString("WORKER_ID_COMPANY", workerId);
      final JSONObject map = new JSONObject();
      map.put("deviceCode", SpUtils.getString("DEVICE_CODE_COMPANY"));
      map.put("appVersion", AppUtils.getVersionName());
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            WebViewActivity.this.webView.evaluateJavascript("javascript:receiveDeviceParams(" + map + ")", new ValueCallback<String>() {
               @Override
               public void onReceiveValue(String value) {
                  Logger.d("Android2Js", value + " : ");
               }
            });
         }
      });
   }

   @Override
   public void startGetLocation() {
      Logger.i("WebViewActivity", "高德startGetLocation");
      if (this.locationHandler != null) {
         this.locationHandler.removeMessages(1);
         this.locationHandler.removeMessages(2);
         this.locationHandler.sendEmptyMessageDelayed(1, 1000L);
      }

   }

   /**
    * Counterpart of startGetLocation: cancels pending requests and pauses location 1000 ms later,
    * so a quick return in onResume can cancel the pause.
    */
   private void scheduleLocationStop() {
      if (this.locationHandler != null) {
         this.locationHandler.removeMessages(1);
         this.locationHandler.removeMessages(2);
         this.locationHandler.sendEmptyMessageDelayed(2, 1000L);
      }

   }

   @Override
   public void getLocation(LocationParam locationParam, final String callback) {
      Logger.i("WebViewActivity", "高德新接口：");
      if (SpUtils.getLongRaw("systime") != 0L) {
         LocationInfo simInfo = new LocationInfo();
         simInfo.setTime(SpUtils.getLongRaw("systime"));
         simInfo.setLatitude(Double.valueOf(SpUtils.getString("Latitude")));
         simInfo.setLongitude(Double.valueOf(SpUtils.getString("longitude")));
         Logger.i("WebViewActivity", "模拟高德位置: " + JSON.toJSONString(simInfo));
         Result<LocationInfo> sc = new Result<>();
         sc.setSuccess(true);
         sc.setData(simInfo);
         String params = JSON.toJSONString(sc);
         Logger.i("WebViewActivity", "模拟高德定位：" + params);
         // Called on the JS bridge thread; the WebView is touched only on the UI thread.
         this.runOnUiThread(() -> this.webView.evaluateJavascript("javascript:" + callback + "(" + params + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
               WebViewActivity.logGaodeLocationResult(value);
            }
         }));
      } else {
         if (this.amapLocationClient == null) {
            this.amapLocationClient = new AmapLocationClient(this, false, false);
         }

         this.amapLocationClient.setListener((result, amapLocation) -> WebViewActivity.this.dispatchLocationToJs(callback, result, amapLocation));
         this.amapLocationClient.startLocation();
      }

   }

   private static void logGaodeLocationCallback(String result) {
      Logger.d("gps_location", "getLocationResultCallback:" + result);
   }

   private static void logGaodeLocationResult(String value) {
      Logger.d("gps_location", "getLocationResultCallback:" + value);
   }

   private static void logPositionInfoResult(String value) {
      Logger.d("gps_location", "receivePositionInfo result:" + value);
   }

   /**
    * A null result sends nothing. A successful result with data is also saved as an "amap" fix so
    * later getLocation calls can replay it; failures are still serialised and passed to the page.
    */
   private void callJsWithLocation(LocationResult result, final String callback) {
      if (result != null) {
         if (result.isSuccess() && result.getData() != null) {
            LocationInfo locationInfo = (LocationInfo) result.getData();
            this.saveLocation(false, locationInfo.getLongitude(), locationInfo.getLatitude());
         }

         String params = JSON.toJSONString(result);
         Logger.i("WebViewActivity", "高德定位：" + params);
         this.webView.evaluateJavascript("javascript:" + callback + "(" + params + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
               WebViewActivity.logGaodeLocationCallback(value);
            }
         });
      }

   }

   /**
    * AMap delivers results off the UI thread, so the JavaScript call is posted there.
    */
   private void dispatchLocationToJs(final String callback, final LocationResult result, AMapLocation amapLocation) {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            WebViewActivity.this.callJsWithLocation(result, callback);
         }
      });
   }

   @Override
   public void initAttendanceHelper() {
      if (this.attendanceHelper == null) {
         this.attendanceHelper = new CoreServicePresenter(this);
      }

   }

   @Override
   public void doNoFeelingWorkFromH5() {
      Logger.i("WebViewActivity", "action123:doNoFeelingWorkFromH5");
      if (this.attendanceHelper != null) {
         this.attendanceHelper.doNoFeelingWork();
      }

   }

   /**
    * Only for workers with offline attendance enabled. The total counts the worker's pending
    * records; the daily count uses local midnight to 23:59:59.999 of the same day, so todayEnd =
    * todayStart + 86399999 ms. Both are sent as strings.
    */
   private void sendOfflineCountToJs() {
      if (!this.isCompany) {
         if (SpUtils.getBoolean("OFFLINE_ATTENDANCE_NEED")) {
            if (this.webView != null) {
               JSONObject map = new JSONObject();
               String workerId = SpUtils.getString("id_worker");
               // The database queries run on the calling thread; only the JavaScript call is
               // posted to the UI thread.
               int unUploadCount = LitePal.where("deviceWorkerId = ? ", workerId).count(OfflineRecordUploadNo.class);
               Calendar calendar = Calendar.getInstance();
               calendar.set(Calendar.HOUR_OF_DAY, 0);
               calendar.set(Calendar.MINUTE, 0);
               calendar.set(Calendar.SECOND, 0);
               calendar.set(Calendar.MILLISECOND, 0);
               long todayStart = calendar.getTimeInMillis();
               calendar.set(Calendar.HOUR_OF_DAY, 23);
               calendar.set(Calendar.MINUTE, 59);
               calendar.set(Calendar.SECOND, 59);
               calendar.set(Calendar.MILLISECOND, 999);
               long todayEnd = calendar.getTimeInMillis();
               int todayCount = LitePal.where("deviceWorkerId = ? and attendanceTime BETWEEN ? AND ?", workerId, String.valueOf(todayStart), String.valueOf(todayEnd)).count(OfflineRecordUploadNo.class);
               map.put("noUploadAttendanceCount", unUploadCount + "");
               map.put("noUploadAttendanceCountToday", todayCount + "");
               Logger.i("WebViewActivity", "未上传离线考勤：" + map);
               this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     WebViewActivity.this.webView.evaluateJavascript("javascript:getOfflineClockCountFromNative(" + map + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                           Logger.d("Android2Js", value + " : ");
                        }
                     });
                  }
               });
            }

         }
      }
   }

   /**
    * Asks the page to refresh its clock records; used on resume of the attendance page.
    */
   private void requestClockRecords() {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            WebViewActivity.this.webView.evaluateJavascript("javascript:getClockRecords()", new ValueCallback<String>() {
               @Override
               public void onReceiveValue(String value) {
                  Logger.d("Android2Js", value + " : ");
               }
            });
         }
      });
   }

   @Override
   public void onPause() {
      // Clearing isForeground here stops location fixes from being forwarded while the screen is
      // paused.
      super.onPause();
      this.isForeground = false;
      if (this.waterCameraView != null) {
         this.waterCameraView.onPause();
      }

   }

   @Override
   protected void onStop() {
      super.onStop();
      this.isForeground = false;
      // Location is not paused directly; the pause is queued 1000 ms out and is cancelled by the
      // startGetLocation call in onResume.
      this.scheduleLocationStop();
   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.waterCameraView != null) {
         this.waterCameraView.onResume();
      }

      this.lowSignalAllowed = true;
      this.isForeground = true;
      this.registerNetWorkBroadCast(this.networkListener);
      if (!this.isCompany) {
         this.doGrayUpgradeSmart(AppConstants.deviceId);
         CheckDeviceLoginUserModel.checkDeviceLoginUser();
      }

      this.startGetLocation();
      if (this.onAttendancePage) {
         this.sendOfflineCountToJs();
         this.requestClockRecords();
      }

      if (!this.isCompany && this.networkConnected && SpUtils.getBoolean("OFFLINE_ATTENDANCE_NEED")) {
         this.startUploadDelay();
      }

      // No-feeling work resumes only for workers with needNoFeelingTask and GPS or BLE mode on; an
      // already bound service is told it is bound again, otherwise binding starts.
      if (this.isCompany || !this.needNoFeelingTask) {
         Logger.i("WebViewActivity", "需要无感任务NO2" + this.needNoFeelingTask);
      } else {
         Logger.i("WebViewActivity", "需要无感任务");
         if (SpUtils.getBoolean("NO_FEELING_GPS") || SpUtils.getBoolean("NO_FEELING_BLE")) {
            if (this.attendanceHelper != null) {
               if (this.attendanceHelper.isCoreServiceBound()) {
                  this.attendanceHelper.onBindCoreServiceSuccess();
                  Logger.i("WebViewActivity", "需要无感任务1");
               } else {
                  this.attendanceHelper.bindCoreService();
                  Logger.i("WebViewActivity", "需要无感任务2");
               }
            }
         }
      }

      try {
         JPushInterface.setBadgeNumber(this, 0);
      } catch (Exception ignored) {
      }

      // The server timestamp is fetched only while connected and stored as glm_time; failures are
      // only logged.
      if (this.networkConnected) {
         if (this.currentTimeModel == null) {
            this.currentTimeModel = new GetCurrentTimeModel();
         }

         this.currentTimeModel.getCurrentTime(new GetCurrentTimeModel.GetCurrentTimeListener() {
            @Override
            public void onError(String errorMsg) {
               Logger.e("WebViewActivity", "获取系统时间戳失败: " + errorMsg);
            }

            @Override
            public void onSuccess(Long glmTimestamp) {
               Logger.i("WebViewActivity", "获取劳务时间戳成功: " + glmTimestamp);
               SpUtils.putLongRaw("glm_time", glmTimestamp);
            }
         });
      }

   }

   @Override
   protected void onDestroy() {
      this.errorTokenCounter.incrementAndGet();
      if (this.errorHandler != null) {
         this.errorHandler.removeCallbacks(this.showErrorRunnable);
         this.errorHandler = null;
      }

      if (this.errorThread != null) {
         this.errorThread.quitSafely();
         this.errorThread = null;
      }

      super.onDestroy();
      if (this.waterCameraView != null) {
         this.waterCameraView.onDestroy();
      }

      if (this.attendanceHelper != null) {
         this.attendanceHelper.destroy();
         this.attendanceHelper.detachView();
         this.attendanceHelper = null;
      }

      // The WebView is stopped and detached from its parent before destroy, then both location
      // loopers are quit and the location clients released.
      this.webView.stopLoading();
      ((ViewGroup)this.webView.getParent()).removeView(this.webView);
      this.webView.removeAllViews();
      this.webView.destroy();
      if (this.locationHandler != null) {
         this.locationHandler.removeCallbacksAndMessages(null);
         this.locationHandler.getLooper().quitSafely();
         this.locationHandler = null;
      }

      if (this.offlineTipHandler != null) {
         this.offlineTipHandler.removeCallbacksAndMessages(null);
         this.offlineTipHandler.getLooper().quitSafely();
         this.offlineTipHandler = null;
      }

      if (this.assistLocationClient != null) {
         this.assistLocationClient.removeLocationCallback();
         this.assistLocationClient.destroy();
         this.assistLocationClient = null;
      }

      if (this.amapLocationClient != null) {
         this.amapLocationClient.destroy();
      }

   }

   @Override
   public void syncWorkConfigSuccess() {
   }

   @Override
   public void syncWorkConfigError(String message) {
      if (!"未查询到人员".equals(message)) {
         this.showToastError(message);
      }

   }

   /**
    * Location callbacks arrive off the UI thread, so the WebView call is posted there.
    */
   public void onLocationUpdate(final Location location, final boolean highPrecision, final boolean mockLocation) {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            WebViewActivity.this.sendNativeLocationToJs(highPrecision, location, mockLocation);
         }
      });
   }

   /**
    * The fix is saved first. Coordinates are sent twice, under longitude/latitude and lng/lat, all
    * as strings; locationSDK is "raw" for a high-precision fix and "amap" otherwise.
    */
   private void sendNativeLocationToJs(boolean highPrecision, Location location, boolean mockLocation) {
      this.saveLocation(highPrecision, location.getLongitude(), location.getLatitude());
      Map params = new HashMap();
      params.put("locationSDK", highPrecision ? "raw" : "amap");
      params.put("locationProvider", String.valueOf(location.getProvider()));
      params.put("longitude", String.valueOf(location.getLongitude()));
      params.put("latitude", String.valueOf(location.getLatitude()));
      params.put("lng", String.valueOf(location.getLongitude()));
      params.put("lat", String.valueOf(location.getLatitude()));
      params.put("accuracy", String.valueOf(location.getAccuracy()));
      params.put("isMock", mockLocation ? "true" : "false");
      String locatorInfo = JSON.toJSONString(params);
      Logger.i("WebViewActivity", "高德原生定位：" + locatorInfo);
      this.webView.evaluateJavascript("javascript:receivePositionInfo(" + locatorInfo + ")", new ValueCallback<String>() {
         @Override
         public void onReceiveValue(String value) {
            WebViewActivity.logPositionInfoResult(value);
         }
      });
   }

   /**
    * Writing systime marks the stored fix as valid, which makes getLocation replay it instead of
    * locating again.
    */
   public void saveLocation(boolean highPrecision, double lng, double lat) {
      SpUtils.putString("longitude", String.valueOf(lng));
      SpUtils.putString("Latitude", String.valueOf(lat));
      SpUtils.putString("position_type", highPrecision ? "raw" : "amap");
      SpUtils.putLongRaw("systime", System.currentTimeMillis());
   }

   @Override
   public void goToOriginOfflineAttendanceRecordPage() {
      Logger.i("WebViewActivity", "action123:goToOriginOfflineAttendanceRecordPage");
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            OfflineRecordActivity.actionActivity(WebViewActivity.this);
         }
      });
   }

   @Override
   public void goToTencentSign(String params) {
      final String finalParams = params;
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            String signUrl = JSON.parseObject(finalParams).getString("signUrl");
            String signId = JSON.parseObject(finalParams).getString("signId");
            String businessFlag = JSON.parseObject(finalParams).getString("businessCode");
            if (!TextUtils.isEmpty(signUrl) && !TextUtils.isEmpty(signId)) {
               TencentWebViewActivity.start(WebViewActivity.this, signUrl, signId, businessFlag);
            } else {
               Logger.e("WebViewActivity", "腾讯电子签名参数异常 signUrl:" + signUrl + " signId:" + signId);
               WebViewActivity.this.showToastError("无法打开电子签名页面，参数异常");
            }

         }
      });
   }

   /**
    * Connected: dialogs close and offline uploads start for workers who need them. Disconnected:
    * the error page is requested with the 1 s debounce, so a brief drop that recovers within a
    * second shows nothing.
    */
   void handleNetworkState(boolean isConnected) {
      if (isConnected) {
         this.hideDialogs();
         if (!this.isCompany && SpUtils.getBoolean("OFFLINE_ATTENDANCE_NEED")) {
            this.startUploadDelay();
         }
      } else {
         this.showErrorPageDelayed("检测到网络断开");
      }

   }

   @Override
   public void openAutoStartPermissionDialog() {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (WebViewActivity.this.permissionManager != null) {
               WebViewActivity.this.permissionManager.showAutoStartPermission(false, WebViewActivity.this, new PermissionHelper.ResultCallback() {
                  @Override
                  public void onSuccess() {
                  }

                  @Override
                  public void onError(String message) {
                  }
               });
            }

         }
      });
   }

   @Override
   public void openOriginalErrorPage() {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            WebViewActivity.this.showErrorPageDelayed("检测到页面异常");
         }
      });
   }

   /**
    * On Android Q and later the dialog offers the system internet connectivity panel; older
    * versions get an acknowledge-only dialog.
    */
   private void showNetworkErrorDialog() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         DialogUtil2.showISureQuitDialog(this, "重要提示", "检测到设备没有连接网络,将导致应用无法正常使用，请及时排查网络", "取消", "去联网", new DialogUtil2.ISureQuitDialogClickListener() {
            @Override
            public void onQuit() {
               DialogUtil2.hideISureQuitDialog();
            }

            @Override
            public void onSure() {
               DialogUtil2.hideISureQuitDialog();
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                  Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                  WebViewActivity.this.startActivity(intent);
               }

            }
         });
      } else {
         DialogUtil2.showIKnownDialog(this, "重要提示", "检测到设备没有连接网络,将导致应用无法正常使用，请及时排查网络", "我已明白", new DialogUtil2.IknownDialogClickListener() {
            @Override
            public void onSure() {
               DialogUtil2.hideIKnownDialog();
            }
         });
      }

   }

   /**
    * With the presenter, pending info, including offline data, is uploaded under a loading dialog
    * before worker flags are removed and the full logout runs; without it, the full logout runs at
    * once.
    */
   private void logoutSafely() {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (WebViewActivity.this.logoutHelper != null) {
               LoadingDialog.getInstance().show("安全退出中...", WebViewActivity.this);
               WebViewActivity.this.logoutHelper.uploadInfoWithOffline(WebViewActivity.this, new WebViewHttpPresenter.FinishCallback() {
                  @Override
                  public void onFinish() {
                     LoadingDialog.getInstance().dismiss();
                     SpUtils.remove("id_worker");
                     SpUtils.remove("recent_login_time");
                     SpUtils.remove("NO_FEELING_GPS");
                     SpUtils.remove("NO_FEELING_BLE");
                     WebViewActivity.this.logoutAndClear();
                  }
               });
            } else {
               WebViewActivity.this.logoutAndClear();
            }

         }
      });
   }

   /**
    * Sends at most one notice per has_message flag: the flag is cleared after sending, so later
    * ready callbacks do not open the message page again.
    */
   private void sendMessageNotice() {
      if (!this.isCompany && this.hasNewMessage && this.webView != null) {
         JSONObject map = new JSONObject();
         map.put("page", "message");
         this.webView.evaluateJavascript("javascript:nativeToh5Page(" + map + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
               Logger.d("Android2Js", value + " : ");
            }
         });
         this.hasNewMessage = false;
      }

   }

   /**
    * The upload outcome is only logged; nothing is retried.
    */
   private void uploadDoubleLocation(String deviceCode, AMapLocation amapLocation, Location nativeLocation) {
      MyOpenRequestManager.getInstance().uploadDoubleLocationInfo(deviceCode, amapLocation, nativeLocation).subscribe(new Observer<GardevikResult<UploadDoubleLocationInfoResponse>>() {
         @Override
         public void onSubscribe(Disposable d) {
         }

         @Override
         public void onNext(GardevikResult<UploadDoubleLocationInfoResponse> uploadDoubleLocationInfoResponse) {
            if (uploadDoubleLocationInfoResponse.isSuccess()) {
               Logger.i("WebViewActivity", "已上传");
            } else {
               Logger.e("WebViewActivity", "上传失败" + uploadDoubleLocationInfoResponse.getMessage());
            }

         }

         @Override
         public void onError(Throwable e) {
            Logger.e("WebViewActivity", "上传接口报错" + e.getMessage());
         }

         @Override
         public void onComplete() {
         }
      });
   }

   /**
    * Only the hide is posted to the UI thread; the visibility check runs on the calling thread.
    */
   private void hideLowSignal() {
      if (this.lowSignalLayout.getVisibility() == View.VISIBLE) {
         this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               WebViewActivity.this.lowSignalLayout.setVisibility(View.GONE);
            }
         });
      }

   }

   /**
    * Example cycle: onResume queues message 1 at +1 s, which requests a fix and queues itself
    * again at +11 s, and so on; onStop replaces it with message 2, which pauses location. Handling
    * is skipped once the weak reference to the activity has been cleared.
    */
   class LocationHandler extends Handler {
      WeakReference<WebViewActivity> activityRef;

      public LocationHandler(Looper looper, WebViewActivity activity) {
         super(looper);
         this.activityRef = new WeakReference<>(activity);
      }

      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         if (this.activityRef.get() != null) {
            if (msg.what != 1) {
               if (msg.what != 2) {
                  if (msg.what == 3 && WebViewActivity.this.logoutHelper != null) {
                     WebViewActivity.this.logoutHelper.uploadInfo(WebViewActivity.this, null);
                  }
               } else if (WebViewActivity.this.assistLocationClient != null) {
                  Logger.i("WebViewActivity", "暂停定位");
                  WebViewActivity.this.assistLocationClient.pauseLocation();
               }
            } else if (WebViewActivity.this.isForeground && (WebViewActivity.this.onAttendancePage || WebViewActivity.this.vueFinished)) {
               if (WebViewActivity.this.assistLocationClient != null) {
                  Logger.i("WebViewActivity", "请求定位");
                  WebViewActivity.this.assistLocationClient.requestLocation();
               }

               if (WebViewActivity.this.locationHandler != null) {
                  WebViewActivity.this.locationHandler.removeMessages(1);
                  WebViewActivity.this.locationHandler.sendEmptyMessageDelayed(1, 10000L);
               }
            } else if (WebViewActivity.this.assistLocationClient != null) {
               Logger.i("WebViewActivity", "无需定位");
               WebViewActivity.this.assistLocationClient.pauseLocation();
            }

         }
      }
   }

   /**
    * Kind of the last page callback, compared in onJsReady to tell a recovery from a plain finish.
    */
   enum PageLoadState {
      onError,
      onFinish
   }

   /**
    * On message 5, further queued copies are removed, and the banner appears only when offline
    * attendance is enabled, no offline attendance dialog is showing and the user has not dismissed
    * it since the last resume.
    */
   class OfflineTipHandler extends Handler {
      WeakReference<WebViewActivity> activityRef;

      public OfflineTipHandler(Looper looper, WebViewActivity activity) {
         super(looper);
         this.activityRef = new WeakReference<>(activity);
      }

      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         if (this.activityRef.get() != null) {
            if (msg.what == 5) {
               WebViewActivity.this.offlineTipHandler.removeMessages(5);
               if (SpUtils.getBoolean("OFFLINE_ATTENDANCE_NEED")) {
                  WebViewActivity.this.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        if (!OfflineAttendanceDialogUtil.isOfflineAttendanceDialogIsShow() && WebViewActivity.this.lowSignalAllowed) {
                           WebViewActivity.this.lowSignalLayout.setVisibility(View.VISIBLE);
                        }

                     }
                  });
               }
            }

         }
      }
   }
}
