package com.google.zxing.client.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.clipboard.ClipboardInterface;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.renrazo.global.base.BasicFragment;
import com.renrazo.global.util.Logger;

@SuppressWarnings("deprecation")
public class CaptureFragment extends BasicFragment<CaptureContract.Presenter, CaptureContract.View>
        implements SurfaceHolder.Callback, CaptureContract.View {

  private static final String TAG = "CaptureFragment";

  private static final String BUNDLE_KEY_SCAN_HINT = "scan_hint";//Set Scan hint bundle key

  private Activity mActivity;
  private boolean hasSurface;
  private InactivityTimer inactivityTimer;
  private BeepManager beepManager;
  private AmbientLightManager ambientLightManager;
  private CameraManager cameraManager;
  private CaptureHandler handler;
  private String mPath;
  private ViewfinderView mViewfinderView;
  private View mResultView;
  private SurfaceHolder mSurfaceHolder;
  private SharedPreferences mPreferences;

  /**
   * When false, onResume and surfaceCreated skip opening the camera. onPause sets it to false.
   */
  private boolean mCanScan = true;
  private CaptureCallback mCaptureCallback;

  /**
   * 设置扫描二维码回调监听
   */
  public void setCaptureCallback(CaptureCallback captureCallback) {
    this.mCaptureCallback = captureCallback;
  }

  /**
   * 控制是否扫描二维码
   */
  public void setCanScan(boolean canScan) {
    // Takes effect only on the next onResume or surfaceCreated. It does not stop a scan that is
    // already running.
    this.mCanScan = canScan;
  }

  public static CaptureFragment getInstance(String scanHint){
    CaptureFragment fragment = new CaptureFragment();
    Bundle bundle = new Bundle();
    bundle.putString(BUNDLE_KEY_SCAN_HINT,scanHint);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void initData() {
    Bundle bundle = getArguments();
    if(bundle!=null && bundle.getString(BUNDLE_KEY_SCAN_HINT)!=null){
      mViewfinderView.setStatusText(bundle.getString(BUNDLE_KEY_SCAN_HINT)); //set scan hint text
    }else {
      mViewfinderView.setStatusText("Scanning in progress...");
    }

  }

  @Override
  public CaptureContract.View initPresentView() {
    return this;
  }

  @Override
  public CaptureContract.Presenter initPresenter() {
    return null;
  }


  @Override
  public void initView() {
    mViewfinderView = mRootView.findViewById(R.id.viewfinder_view);
    mResultView = mRootView.findViewById(R.id.result_view);
    SurfaceView surfaceView = mRootView.findViewById(R.id.preview_view);
    mSurfaceHolder = surfaceView.getHolder();
    // A tap on the preview asks the open camera for one focus pass, when touch to focus is on.
    surfaceView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (cameraManager != null) {
          cameraManager.focusOnTouch();
        }
      }
    });
  }



  @Override
  public int getLayoutId() {
    return R.layout.fragment_capture;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Keeps the screen on while the hosting window is shown, so scanning is not interrupted by
    // screen timeout.
    mActivity = getAvailableActivity();
    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    super.onCreate(savedInstanceState);
    hasSurface = false;

    inactivityTimer = new InactivityTimer(mActivity);
    beepManager = new BeepManager(mActivity);
    ambientLightManager = new AmbientLightManager(mActivity);

    mPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
    // With readAgain false, the defaults are applied only once, so values the user later changes
    // are kept.
    PreferenceManager.setDefaultValues(mActivity, R.xml.preferences, false);
  }

  @Override
  public void onResume() {
    super.onResume();

    // A new CameraManager is made on every resume, so the viewfinder and light manager must be
    // given this instance.
    cameraManager = new CameraManager(mActivity);

    mViewfinderView.setCameraManager(cameraManager);
    beepManager.updatePrefs();
    // Only a scanning page closes after a while without a scan.
    if (mCanScan) {
      inactivityTimer.onResume();
    }
    resetStatusView();

    ambientLightManager.start(cameraManager);

    // Cleared so initCamera builds a new CaptureHandler around the new camera manager.
    handler = null;
    if(mCanScan){
      if (hasSurface) {
        // The activity was paused but not stopped, so the surface still exists. Therefore
        // surfaceCreated() won't be called, so init the camera here.
        initCamera(mSurfaceHolder);
      } else {
        // Install the callback and wait for surfaceCreated() to init the camera.
        mSurfaceHolder.addCallback(this);
      }
    }
  }

  @Override
  public void onPause() {
    // The handler is stopped before the camera driver closes, so no decode work targets a closed
    // camera. onResume opens a new camera manager and handler.
    if (handler != null) {
      handler.quitSynchronously();
      handler = null;
    }
    ambientLightManager.stop();
    mViewfinderView.pause();
    inactivityTimer.onPause();
    beepManager.close();
    if (cameraManager != null) {
      cameraManager.closeDriver();
    }
    // Removed only when no surface exists. With a live surface the callback still has to receive
    // surfaceDestroyed.
    if (!hasSurface) {
      mSurfaceHolder.removeCallback(this);
    }

    // Stops a late surfaceCreated from opening the camera after pause; the host's onResume, which
    // runs before this fragment's, turns scanning back on for the scan tab.
    mCanScan = false;
    super.onPause();
  }

  @Override
  public void onDestroy() {
    inactivityTimer.shutdown();
    super.onDestroy();
  }

  public void decodeLocalPath(final String path) {
    // Only stores the path. The image is decoded the next time initCamera runs, and the path is
    // cleared after a result or a failure.
    this.mPath = path;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // A null holder is only logged here, and initCamera then throws IllegalStateException.
    if (holder == null) {
      Log.e(TAG,
              "*** WARNING *** surfaceCreated() gave us a null surface!");
    }
    // Guards against initialising the camera twice when surfaceCreated repeats.
    if (!hasSurface) {
      hasSurface = true;
      if(mCanScan){
        initCamera(holder);
      }
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // The camera closes with the surface, so the next surfaceCreated reopens it.
    hasSurface = false;
    if (cameraManager != null) {
      cameraManager.setSurfaceCreated(false);
      cameraManager.closeDriver();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    Logger.logDebug(TAG, "surfaceChanged");
  }

  /**
   * A valid barcode has been found, so give an indication of success and pass on the results.
   *
   * @param rawResult   The contents of the barcode.
   * @param barcode     A bitmap of the captured image, or null.
   * @param scaleFactor amount by which thumbnail was scaled
   */
  @Override
  public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
    inactivityTimer.onActivity();
    // Clears the pending local image so a later initCamera does not decode it again.
    mPath = null;

    mViewfinderView.pause();

    if (mCaptureCallback != null) {
      mCaptureCallback.handleDecode(rawResult, barcode, scaleFactor);
    }

    ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);

    maybeSetClipboard(resultHandler);
    beepManager.playBeepSoundAndVibrate();

  }

  @Override
  public void handleDecodeImageFailed() {
    mPath = null;
    Logger.logDebug(TAG, "handleDecodeImageFailed");
    if (mCaptureCallback != null) {
      mCaptureCallback.handleDecodeImageFailed();
    }

  }

  private void maybeSetClipboard(ResultHandler resultHandler) {
    // Copies to the clipboard by default, unless the preference is off or the handler marks the
    // contents secure.
    if (mPreferences.getBoolean("preferences_copy_to_clipboard", true) && !resultHandler
            .areContentsSecure()) {
      ClipboardInterface.setText(resultHandler.getDisplayContents(), mActivity);
    }
  }

  private void initCamera(SurfaceHolder surfaceHolder) {
    if (surfaceHolder == null) {
      throw new IllegalStateException("No SurfaceHolder provided");
    }
    // cameraManager must already have been created by onResume.
    if (cameraManager.isOpen()) {
      Log.w(TAG,
              "initCamera() while already open -- late SurfaceView callback?");
      return;
    }
    cameraManager.setSurfaceCreated(true);
    try {
      cameraManager.openDriver(surfaceHolder);
      // Creating the handler starts the preview, which can also throw a RuntimeException.
      if (handler == null) {
        handler = new CaptureHandler(this, null, null, null, cameraManager);
      }
      // A pending local image is sent to the decode thread through the handler instead of waiting
      // for live frames.
      if (mPath != null) {
        handler.sendMessage(Message.obtain(handler, HandlerConstant.MSG_WHAT_DECODE_IMAGE, mPath));
      }
    } catch (Exception e) {
      // Failures are only logged. The handler may stay null, which makes restartPreviewAfterDelay
      // reset only the views.
      Log.w(TAG, "Unexpected error initializing camera", e);
    }
  }

  /**
   * 经过delayMS后restart预览并扫描
   */
  @Override
  public void restartPreviewAfterDelay(long delayMS) {
    if (handler != null) {
      handler.sendEmptyMessageDelayed(HandlerConstant.MSG_WHAT_RESTART_PREVIEW, delayMS);
    }
    resetStatusView();
  }

  private void resetStatusView() {
    mResultView.setVisibility(View.GONE);
    mViewfinderView.restart();
  }

  @Override
  public void drawViewfinder() {
    mViewfinderView.drawViewfinder();
  }

  @Override
  public Activity getCaptureActivity() {
    return getAvailableActivity();
  }

  @Override
  public ViewfinderView getViewfinderView() {
    return mViewfinderView;
  }

  @Override
  public Handler getHandler() {
    return handler;
  }

  @Override
  public CameraManager getCameraManager() {
    return cameraManager;
  }

  @Override
  public void setTorch(boolean turnOn) {
    // Needs cameraManager, which exists only after the first onResume.
    cameraManager.setTorch(turnOn);
  }

}
