/*
 * Runs the scan page. It hosts a zxing CaptureFragment as a child, lets the user toggle the torch
 * or pick an image from the album, and turns each decoded result into a stored ScanResult. Camera
 * and picked-image decodes both arrive in handleDecode, which saves the row, opens
 * ScanResultActivity with the new id and logs an analytics event. A picked image that cannot be
 * decoded arrives in handleDecodeImageFailed instead. Scanning is switched on or off as the page
 * is shown, hidden or resumed, and a visit counter in Prefs triggers a rating prompt.
 */
package com.zalbevik.qrcodebarcode.function.scan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalbevik.qrcodebarcode.LeApplication;
import com.zalbevik.qrcodebarcode.R;
import com.zalbevik.qrcodebarcode.analytics.AnalyticsEvent;
import com.zalbevik.qrcodebarcode.analytics.AnalyticsTracker;
import com.zalbevik.qrcodebarcode.bean.ScanResult;
import com.zalbevik.qrcodebarcode.function.main.MainActivity;
import com.zalbevik.qrcodebarcode.function.main.MainPageListener;
import com.zalbevik.qrcodebarcode.function.result.ScanResultActivity;
import com.zalbevik.rate.RateDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.android.CaptureCallback;
import com.google.zxing.client.android.CaptureFragment;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.happylife.base.prefs.Prefs;
import com.renrazo.global.base.BasicFragment;
import com.renrazo.global.util.ByteFileUtil;
import com.renrazo.global.util.ImagePicker;
import com.renrazo.global.util.ToastUtil;
import com.renrazo.mvp.BaseView;
import com.renrazo.mvp.Presenter;

import org.jetbrains.annotations.NotNull;

import java.util.EnumSet;

public class ScanFragment extends BasicFragment implements View.OnClickListener, CaptureCallback {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scan;
    }

    /**
     * No MVP view or presenter is used; both hooks return null.
     */
    @Override
    public BaseView initPresentView() {
        return null;
    }

    @Override
    public Presenter initPresenter() {
        return null;
    }

    private CaptureFragment captureFragment;
    private View lightView;
    /**
     * Mirrors the torch state so the toggle and the light icon's selected state stay in step. It
     * is reset to false whenever the page is hidden or a code is decoded.
     */
    private boolean torchOn;
    /**
     * Set by the host through setOnMainListener and may be null, so each use checks it first.
     */
    private MainPageListener mainListener;
    private SharedPreferences sharedPreferences;
    /**
     * Bound to the looper of the thread that constructs the fragment. It delays dismissing the
     * rating dialog.
     */
    private Handler handler = new Handler();
    // The formats zxing's one-dimensional reader reads.
    private static final EnumSet<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(BarcodeFormat.CODABAR,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.EAN_8,
            BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E);

    public void setOnMainListener(MainPageListener mainListener) {
        this.mainListener = mainListener;
    }

    @Override
    public void initData() {
        maybePromptRate();
    }

    @Override
    public void initView() {
        // A recreated screen gets its capture fragment back from the child manager.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.frame);
        captureFragment = restored instanceof CaptureFragment ? (CaptureFragment) restored
                : CaptureFragment.getInstance(getString(R.string.scanning));
        captureFragment.setCaptureCallback(this);
        // Only a newly made fragment is added; the restored one is already attached to the frame.
        if (restored == null) {
            getChildFragmentManager().beginTransaction().add(R.id.frame, captureFragment).commit();
        }

        setTitleBar(R.id.titlebar);
        setBackDrable(R.drawable.icon_menu);
        setTitle(R.string.scan_title);
        mRootView.findViewById(R.id.iv_album).setOnClickListener(this);
        lightView = mRootView.findViewById(R.id.iv_light);
        lightView.setOnClickListener(this);
        // Read later in handleDecode to decide whether to show the copy toast.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getAvailableActivity());
    }

    @Override
    public boolean onToobarClick(@NotNull View view) {
        // Only the iv_back view is handled, and it is forwarded to the host. The method returns
        // true whichever view was clicked.
        if (view.getId() == R.id.iv_back) {
            if (mainListener != null) {
                mainListener.onBackClick();
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_album:
                // Request code 1 is matched in onActivityResult to decode the picked image.
                ImagePicker.startPickImage(this, 1);
                AnalyticsTracker.getInstance().logEvent("mainPage_photo_click");
                break;
            case R.id.iv_light:
                if (captureFragment != null) {
                    // Flips the stored state and applies it to both the camera torch and the icon,
                    // so a second tap turns the light back off.
                    torchOn = !torchOn;
                    captureFragment.setTorch(torchOn);
                    lightView.setSelected(torchOn);
                }
                AnalyticsTracker.getInstance().logEvent("mainPage_flashlight_cilcik");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning is allowed only while the main screen's current tab is 0. On other tabs the
        // capture fragment stays idle even though this fragment resumes.
        if (getAvailableActivity() instanceof MainActivity) {
            int currentTab = ((MainActivity) getAvailableActivity()).getCurrentTab();
            if (captureFragment != null) {
                captureFragment.setCanScan(currentTab == 0);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding turns the torch off and pauses the camera through the capture fragment's own
        // onPause. Showing the page again resumes the camera and counts another visit toward the
        // rating prompt.
        if (hidden) {
            if (captureFragment != null) {
                torchOn = false;
                captureFragment.setTorch(torchOn);
                lightView.setSelected(torchOn);
                captureFragment.setCanScan(false);
                captureFragment.onPause();
            }
        } else {
            if (captureFragment != null) {
                captureFragment.setCanScan(true);
                captureFragment.onResume();
            }
            maybePromptRate();
        }
    }

    // Counts visits to the scan page and offers the rating prompt on the second one.
    private void maybePromptRate() {
        // For example, the first visit stores 1 and shows nothing, and the second stores 2 and
        // tries the prompt. Later visits store 3, 4 and so on, so the prompt is tried only on that
        // one visit.
        int visitCount = Prefs.getInstance(getContext()).get("key_time_show_scan", 0);
        visitCount++;
        Prefs.getInstance(getContext()).put("key_time_show_scan", visitCount);

        if (visitCount == 2) {
            // When the callback reports option 1, the dialog is dismissed three seconds later. The
            // callback returns null because nothing is needed back.
            RateDialog.RateController.tryShowRate(getContext(), option -> {
                if (option == 1) {
                    handler.postDelayed(RateDialog.RateController::dismissRateDialog, 3000);
                }
                return null;
            }, null);
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Decoding proceeds only for the album request, with returned data and an existing file.
        // Loading is shown first, and handleDecode or handleDecodeImageFailed turns it off again.
        if (requestCode == 1) {
            if (data != null) {
                String imagePath = ImagePicker.getImagePath(getAvailableActivity(), data);
                if (ByteFileUtil.fileExists(imagePath) && captureFragment != null) {
                    if (mainListener != null) {
                        mainListener.setLoading(true);
                    }
                    captureFragment.decodeLocalPath(imagePath);
                }
            }
        }
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // A result turns the torch off, so the light is off when the user returns to this page.
        if (captureFragment != null) {
            torchOn = false;
            captureFragment.setTorch(torchOn);
            lightView.setSelected(torchOn);
        }

        if (mainListener != null) {
            mainListener.setLoading(false);
        }
        ScanResult scanResult = new ScanResult();
        // The stored type is the name of zxing's parsed result type, such as URI or TEL. Any
        // one-dimensional barcode format overrides it with OneD; for example, an EAN_13 code that
        // parses as a product result is stored as OneD.
        scanResult.setType(ResultParser.parseResult(rawResult).getType().name());
        if (ONE_D_FORMATS.contains(rawResult.getBarcodeFormat())) {
            scanResult.setType("OneD");
        }
        scanResult.setText(rawResult.getText());
        // The path comes from the OTHER metadata entry and stays null when there is no metadata. A
        // non-null path selects the share source below and the photo events in reportScanResult.
        scanResult.setPath(rawResult.getResultMetadata() == null ? null : (String) rawResult.getResultMetadata().get(ResultMetadataType.OTHER));
        scanResult.setTimestamp(rawResult.getTimestamp());
        // insert returns the new row id, which updateKeyAfterInsert also writes into scanResult.
        // The result screen is opened with that id.
        long id = LeApplication.getDaoSession().getScanResultDao().insert(scanResult);
        // Skipped when the fragment has no activity, although the row has already been saved.
        if (getAvailableActivity() != null) {
            ScanResultActivity.LAUNCHER.start(getAvailableActivity(), id, scanResult.getPath() != null ? ScanResultActivity.LAUNCHER.getSourceShare() : ScanResultActivity.LAUNCHER.getSourceScan());
        }
        // The toast shows, while the fragment has its activity, unless this preference has been
        // set to false.
        if (getAvailableActivity() != null && sharedPreferences.getBoolean("preferences_copy_to_clipboard", true)) {
            ToastUtil.showToast(getAvailableActivity(), getString(R.string.toast_copy_successful));
        }

        reportScanResult(scanResult.getPath() != null, scanResult.getType());
    }

    @Override
    public void handleDecodeImageFailed() {
        // Turns off the loading shown before the picked image was decoded, and logs the photo
        // result event with value 0.
        ToastUtil.showToast(getAvailableActivity(), R.string.picture_is_not_qrcode);
        if (mainListener != null) {
            mainListener.setLoading(false);
        }
        AnalyticsTracker.getInstance().logEvent("mainPage_photo_results",
                new AnalyticsEvent("mainPage_photo_results", 0));
    }

    private void reportScanResult(boolean ablum, String type) {
        // Events go to mainPage_photo_results when the result has a path, and to
        // mainPage_scan_results otherwise. The values are 6 for OneD, 1 for URI, 2 for TEL, 3 for
        // ADDRESSBOOK, 5 for EMAIL_ADDRESS and 4 for any other type. Value 0 is used only for a
        // failed image decode.
        if (ablum) {
            if ("OneD".equals(type)) {
                AnalyticsTracker.getInstance().logEvent("mainPage_photo_results",
                        new AnalyticsEvent("mainPage_photo_results", 6));
            } else if (ParsedResultType.URI.name().equals(type)) {
                AnalyticsTracker.getInstance().logEvent("mainPage_photo_results",
                        new AnalyticsEvent("mainPage_photo_results", 1));
            } else if (ParsedResultType.TEL.name().equals(type)) {
                AnalyticsTracker.getInstance().logEvent("mainPage_photo_results",
                        new AnalyticsEvent("mainPage_photo_results", 2));
            } else if (ParsedResultType.ADDRESSBOOK.name().equals(type)) {
                AnalyticsTracker.getInstance().logEvent("mainPage_photo_results",
                        new AnalyticsEvent("mainPage_photo_results", 3));
            } else if (ParsedResultType.EMAIL_ADDRESS.name().equals(type)) {
                AnalyticsTracker.getInstance().logEvent("mainPage_photo_results",
                        new AnalyticsEvent("mainPage_photo_results", 5));
            } else {
                AnalyticsTracker.getInstance().logEvent("mainPage_photo_results",
                        new AnalyticsEvent("mainPage_photo_results", 4));
            }
        } else {
            if ("OneD".equals(type)) {
                AnalyticsTracker.getInstance().logEvent("mainPage_scan_results",
                        new AnalyticsEvent("mainPage_scan_results", 6));
            } else if (ParsedResultType.URI.name().equals(type)) {
                AnalyticsTracker.getInstance().logEvent("mainPage_scan_results",
                        new AnalyticsEvent("mainPage_scan_results", 1));
            } else if (ParsedResultType.TEL.name().equals(type)) {
                AnalyticsTracker.getInstance().logEvent("mainPage_scan_results",
                        new AnalyticsEvent("mainPage_scan_results", 2));
            } else if (ParsedResultType.ADDRESSBOOK.name().equals(type)) {
                AnalyticsTracker.getInstance().logEvent("mainPage_scan_results",
                        new AnalyticsEvent("mainPage_scan_results", 3));
            } else if (ParsedResultType.EMAIL_ADDRESS.name().equals(type)) {
                AnalyticsTracker.getInstance().logEvent("mainPage_scan_results",
                        new AnalyticsEvent("mainPage_scan_results", 5));
            } else {
                AnalyticsTracker.getInstance().logEvent("mainPage_scan_results",
                        new AnalyticsEvent("mainPage_scan_results", 4));
            }
        }
    }
}
