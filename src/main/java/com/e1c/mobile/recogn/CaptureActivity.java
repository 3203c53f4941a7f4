/*
 * Runs a camera document scanner as one activity whose whole interface is rebuilt by setMode for
 * each of five modes: live detection, recognition of one page, the retake strip of captured pages,
 * manual contour review, and page reordering. showScanner packs the caller's options and captions
 * into an Intent, and onCreate reads them back and enters detection mode. Native code reports
 * results through the static onResult callbacks, which reach the live activity through the static
 * instance field, store quality data on currentPage and switch modes. The build*Params helpers
 * place controls from screenOrientation and displayRotation. While it is still the live instance,
 * onDestroy passes every non-placeholder page to NativeOnScanCompletion a single time.
 */
package com.e1c.mobile.recogn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.e1c.mobile.OrientationListener;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import support.Dimensions;
import support.PhotoObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Every handler reads and changes the shared fields below. When setMode removes a view it also
 * sets that view's field to null. The show* and add* helpers return early when their view already
 * exists, so a second call adds nothing.
 */
public class CaptureActivity extends androidx.activity.ComponentActivity
{
    /**
     * Values stored in mode. RECOGN_MODE_NONE is only the initial value before onCreate's first
     * setMode call, which treats leaving it as the first start and skips opening the camera
     * because onResume opens it.
     */
    static final int RECOGN_MODE_NONE = 0;
    static final int RECOGN_MODE_DETECTION = 1;
    static final int RECOGN_MODE_RECOGNITION = 2;
    static final int RECOGN_MODE_RETAKE = 3;
    static final int RECOGN_MODE_REVIEW = 4;
    static final int RECOGN_MODE_GALLERY = 5;
    
    /**
     * Reentry guard for rotatePage. While it is set, another rotatePage call returns at once. It
     * is static, so every instance shares it.
     */
    public static boolean isExtractingDocument;
    /**
     * The live activity. onCreate sets it, and onDestroy clears it only while it still points to
     * that activity. The native result callbacks and closeScanner reach the UI through it and do
     * nothing when it is null, and showScanner finishes the activity it holds before starting a
     * new one.
     */
    public static CaptureActivity instance;
    /**
     * Icon resources for the rotate button, indexed by a page's rotateIndex, which rotatePage
     * keeps in the range 0 to 3.
     */
    public static final int[] rotateIconIds = { 2131165393, 2131165396, 2131165394, 2131165395 };
    public FrameLayout rootLayout;
    public boolean returnAllPages;
    public CameraPreview previewView;
    /**
     * Quality level from the caller, compared in onResultShotRecognition with the page's
     * generalized quality. Level 0 flags pages below 7 as low quality, level 1 flags pages below
     * 4, and level 4 never shows tips.
     */
    public int checkingQuality;
    public RelativeLayout overlayLayout;
    /**
     * Filter codes offered to the user, indexed by a page's filterIndex whenever the native
     * processor is called. The filters button appears only with more than one entry.
     * showFilterPanel gives codes 1 and 2 their own icon and caption and shows any other code as
     * the no-filter option.
     */
    public int[] postprocessingFilters;
    public ImageView cornerImage;
    /**
     * True for multi-page capture. It decides whether a shot leads to the recognition screen
     * (false) or is stored while detection continues (true). Only this case creates the worker
     * thread, and only this case outside a reshoot shows the page strip and counter.
     */
    public boolean captureSeries;
    public RotatableFrameLayout contourOverlay;
    public boolean allowAutoCapture;
    public RotatableFrameLayout mainOverlay;
    /**
     * Torch choice, loaded from preferences with a default of on. It is applied whenever the
     * camera opens with a flash and saved again in onDestroy.
     */
    public boolean lightOn;
    public RotatableFrameLayout photoOverlay;
    /**
     * Loaded from and saved to preferences. When true, onResultPreviewRecognition requests a
     * capture on its own as soon as the native side reports that one is possible.
     */
    public boolean autoCaptureOn;
    public FrameLayout bottomContainer;
    /**
     * Last rotation step chosen with the rotate button. It is saved in preferences and passed to
     * the placeholder page that showPageList adds in retake mode.
     */
    public int rotateIndex;
    public FrameLayout topBar;
    public String requiredMessageText;
    public ContourImageView photoView;
    public String filtersButtonText;
    public ImageButton backButton;
    public String rotateButtonText;
    public ImageButton menuButton;
    public String cropButtonText;
    public Button retakeButton;
    public String captureIsOnText;
    public Button doneButton;
    public String captureIsOffText;
    public FrameLayout counterLayout;
    public String reshootText;
    public TextView counterText;
    public String doneText;
    public View headerView;
    public String cancelText;
    public LinearLayout filtersGroup;
    public String saveText;
    public ImageButton filtersButton;
    public String noneFilterText;
    public TextView filtersLabel;
    public String textFilterText;
    public LinearLayout rotateGroup;
    public String textWithImageFilterText;
    public ImageButton rotateButton;
    public String completeText;
    public LinearLayout cropGroup;
    public String imageOfText;
    public ImageButton cropButtonView;
    public String editText;
    public LinearLayout bottomBar;
    public String rescanButtonText;
    public FrameLayout menuOverlay;
    public String removeButtonText;
    public LinearLayout filtersPanel;
    public String changeOrderText;
    public View selectedFilterView;
    public String yesText;
    public String noText;
    public RecyclerView pageList;
    public String rescanPageText;
    public GridRecyclerView thumbnailList;
    public String removePageText;
    public ImageButton captureButton;
    public int accentColor;
    public ImageButton lightButton;
    public ImageButton autoCaptureButton;
    public boolean editingPage;
    public TextView hintText;
    public CameraController cameraController;
    public TextView messageText;
    public int animDuration;
    public TextView titleText;
    public TextView statusText;
    /**
     * Preview frame size. onResultPreviewRecognition uses it to flip contour coordinates and to
     * build the dimensions that the scan box scales points to.
     */
    public int previewWidth;
    public BoxOverlayView scanBoxView;
    public int previewHeight;
    public ContourImageView contourView;
    /**
     * True while detection retakes an existing page. In that case the corner builders use no 74dp
     * strip margin and no strip or counter is built. The next series shot result then replaces
     * that page and returns to retake mode.
     */
    public boolean reshooting;
    public View toastView;
    /**
     * While true, capture, torch, auto-capture, opening the pages and back in detection mode are
     * ignored. onResultShotRecognition clears it.
     */
    public boolean busy;
    public AlertDialog dialog;
    /**
     * Time of the last message change, in milliseconds. onResultPreviewRecognition changes the
     * message at most once every 1.5 seconds and drops the start hint 5 seconds after the last
     * change. onCreate seeds it with the start time, so the hint stays for at least 5 seconds.
     */
    public long lastMessageTime;
    public int dialogWidth;
    /**
     * Reset on entering recognition mode and set by onResultExtractDocument. While a page is being
     * edited, onDoneClick checks it to decide whether the old result files are deleted and the
     * result is written again.
     */
    public boolean documentExtracted;
    public int dialogHeight;
    public Handler workHandler;
    public OrientationListener orientationListener;
    public HandlerThread workerThread;
    public boolean check;
    /**
     * Set to zero once onDestroy has reported completion, so that report is made a single time.
     */
    public long nativeObject; // NativeScannCommandProcessor*
    public CaptureGalleryAdapter pageAdapter;
    /**
     * The page the screens work on. The native callbacks write into it without a null check, so it
     * must be set before a result arrives. It is set to null after each stored series shot and
     * when back leaves retake mode.
     */
    public Gallery.Item currentPage;
    /**
     * Chooses the offset that normalizeAngle adds: 360 degrees when true, or 450 when false, which
     * adds an extra quarter turn.
     */
    public boolean naturalLandscape;
    /**
     * setMode removes it from the adapter again when it leaves retake mode.
     */
    public Gallery.Item pendingPage; // page added after the current page in RECOGN_MODE_RETAKE
    /**
     * Quarter-turn index from 0 to 3 used by the layout builders. Odd values lay the strip, bar
     * and panel out vertically. Each step subtracts 90 degrees from displayRotation when the
     * control rotation is computed.
     */
    public int screenOrientation;
    /**
     * Rotation code read by onPhotoBytes, which maps it to the native processor's own codes.
     */
    public int deviceRotation;
    /**
     * Last non-empty status text. setStatusText keeps the previous value when given null or an
     * empty string, so a rebuilt status view shows it again.
     */
    public String currentStatus;
    /**
     * Caller's start hint, shown in the hint view each time detection mode is built.
     */
    public String statusMessage;
    /**
     * Unregistered from the content resolver in onDestroy.
     */
    public final PhotoObserver contentObserver = new PhotoObserver(this, new Handler(), 1);
    /**
     * Snapshot that onEditPageClick takes before a page is edited. onBackPressed copies it back
     * when the edit is cancelled.
     */
    public final Gallery.Item tempPage = new Gallery.Item();
    /**
     * Rotated containers of the filter buttons. showFilterPanel fills it and hideFilterPanel
     * empties it.
     */
    public final ArrayList filterViews = new ArrayList<>(3);
    public int imageRotation = 0;
    /**
     * Display rotation in degrees. The layout builders compare it with 0, 90, 180 and 270.
     */
    public int displayRotation = 0;
    /**
     * Current mode. Change it only through setMode, which removes the old views and builds the new
     * ones.
     */
    public int mode = RECOGN_MODE_NONE;
    public boolean enabled = true;
    
    /**
     * Finishes the live scanner unless it is already finishing. With discardPages, every page's
     * files are deleted, the list is emptied and specialCount is reset first. onDestroy then
     * builds an empty array (0 items minus 0 placeholders) for NativeOnScanCompletion and hands
     * back no pages.
     */
    public static void closeScanner(boolean discardPages)
    {
        CaptureActivity activity = CaptureActivity.instance;
        if(activity != null && !activity.isFinishing()) {
            if(discardPages) {
                CaptureGalleryAdapter adapter = activity.pageAdapter;
                if(adapter != null) {
                    adapter.specialCount = 0;
                    for(Gallery.Item item : (ArrayList<Gallery.Item>) adapter.items) {
                        item.removeAllFiles();
                    }
                    adapter.items.clear();
                }
            }
            activity.finish();
        }
    }
    
    /**
     * Native callback with the result of a document extraction for currentPage, which must not be
     * null. It copies the quality data onto the page, sets documentExtracted, shows the status and
     * reloads the photo view so the extracted image appears. The filters and rotate buttons are
     * added only when the captured flag has just changed to true and the recognition bottom bar
     * exists.
     */
    public static void onResultExtractDocument(boolean mDocIsCaptured, long mTips, float mGeneralizedQuality,
        float mPerspectiveDistortionQuality, float mWhitePaperQuality, float mTextContrastQuality,
        float mBorderQuality, String statusText)
    {
        CaptureActivity activity = CaptureActivity.instance;
        if(activity != null) {
            Gallery.Item page = activity.currentPage;
            // Compared before the field is overwritten. This change, not the new value alone,
            // decides whether buttons are added below.
            boolean captureChanged = page.mDocIsCaptured != mDocIsCaptured;
            page.mDocIsCaptured = mDocIsCaptured;
            page.mTips = mTips;
            page.mGeneralizedQuality = mGeneralizedQuality;
            page.mPerspectiveDistortionQuality = mPerspectiveDistortionQuality;
            page.mWhitePaperQuality = mWhitePaperQuality;
            page.mTextContrastQuality = mTextContrastQuality;
            page.mBorderQuality = mBorderQuality;
            activity.documentExtracted = true;
            activity.setStatusText(statusText);
            activity.refreshPhoto();
            if(captureChanged && activity.bottomBar != null && activity.currentPage.mDocIsCaptured) {
                if(activity.postprocessingFilters.length > 1) {
                    activity.showFiltersButton();
                }
                activity.showRotateButton();
            }
        }
    }
    
    /**
     * Native callback for each analysed preview frame. Outside detection mode it only updates the
     * status and clears the controller's detecting flag. In detection mode it also retires the
     * start hint, throttles message changes, turns the contour into screen orientation, scales it
     * and the sight box into the scan box, and may start an auto-capture.
     */
    public static void onResultPreviewRecognition(float[] contour, int boxColor, float[] sightBox, boolean canCapture,
        String message, String statusText, float reserved)
    {
        CaptureActivity activity = CaptureActivity.instance;
        if(activity == null)
            return;
        
        activity.setStatusText(statusText);
        if(activity.mode == RECOGN_MODE_DETECTION) {
            long currentTimeMillis = System.currentTimeMillis();
            // The start hint goes once 5 seconds have passed since the last message change. With
            // lastMessageTime at 10000 ms, a frame at 15000 ms removes it.
            if(activity.lastMessageTime + 5000L <= currentTimeMillis) {
                TextView hint = activity.hintText;
                if(hint != null) {
                    activity.mainOverlay.removeView(hint);
                    activity.hintText = null;
                }
            }
            // A message replaces the shown one only when at least 1.5 seconds have passed and its
            // text differs, which keeps alternating tips from changing on every frame. message
            // must not be null here.
            if(activity.lastMessageTime + 1500L <= currentTimeMillis
                && message.compareTo((String) activity.messageText.getText()) != 0) {
                activity.setMessageText(message);
                activity.lastMessageTime = currentTimeMillis;
            }
            
            Dimensions dimensions;
            // Orientations 0 and 2 pass previewHeight and previewWidth in the opposite order to
            // orientations 1 and 3, matching the quarter turn applied to the points below. An
            // unknown orientation gives zero dimensions.
            switch(activity.screenOrientation) {
                case 0:
                case 2:
                    dimensions = new Dimensions(activity.previewHeight, activity.previewWidth, 7);
                    break;
                case 1:
                case 3:
                    dimensions = new Dimensions(activity.previewWidth, activity.previewHeight, 7);
                    break;
                default:
                    dimensions = new Dimensions(0, 0, 7);
                    break;
            }
            
            activity.scanBoxView.setCurrentBoxColor(boxColor);
            BoxOverlayView scanBoxView = activity.scanBoxView;
            float scaledPreviewWidth = activity.previewWidth;
            float scaledPreviewHeight = activity.previewHeight;
            float[] points = new float[contour.length];
            // Convert the preview coordinates to the current screen orientation
            switch(activity.screenOrientation) {
                // Each contour point is an x,y pair. For a 1280 by 720 preview in orientation 0,
                // (100, 200) becomes (720 - 200, 100) = (520, 100). Orientation 1 keeps the point,
                // orientation 2 gives (200, 1280 - 100) = (200, 1180), and orientation 3 mirrors
                // both axes to (1180, 520). Any other orientation leaves the points at zero.
                case 0:
                    for(int i = 0; i < contour.length; i += 2) {
                        points[i] = scaledPreviewHeight - contour[i + 1];
                        points[i + 1] = contour[i];
                    }
                    break;
                case 1:
                    for(int i = 0; i < contour.length; i += 2) {
                        points[i] = contour[i];
                        points[i + 1] = contour[i + 1];
                    }
                    break;
                case 2:
                    for(int i = 0; i < contour.length; i += 2) {
                        points[i] = contour[i + 1];
                        points[i + 1] = scaledPreviewWidth - contour[i];
                    }
                    break;
                case 3:
                    for(int i = 0; i < contour.length; i += 2) {
                        points[i] = scaledPreviewWidth - contour[i];
                        points[i + 1] = scaledPreviewHeight - contour[i + 1];
                    }
                    break;
            }
            int width = dimensions.width;
            int height = dimensions.height;
            // The converted contour and the unconverted sight box are scaled with the same
            // dimensions, then the view is redrawn.
            scanBoxView.currentBoxPoints = scanBoxView.scalePoints(points, width, height);
            activity.scanBoxView.setSightBoxColor(-12632065);
            scanBoxView.sightBoxPoints = scanBoxView.scalePoints(sightBox, width, height);
            activity.scanBoxView.invalidate();
            CameraController controller = activity.cameraController;
            // The controller's detecting flag is cleared in both branches once this frame's result
            // is in.
            controller.detecting = false;
            // Auto-capture fires only when the user turned it on, the native side allows a shot,
            // the camera is not paused and no shot is being processed. The message is cleared
            // before the capture request.
            if(activity.autoCaptureOn && canCapture && !controller.paused && !activity.busy) {
                activity.setMessageText(null);
                activity.cameraController.requestCapture(true);
            }
        } else {
            activity.cameraController.detecting = false;
        }
    }
    
    /**
     * Native callback with the analysis of a taken shot. It stores the contour (an empty array
     * becomes null), rotation, quality data and tips on currentPage, derives lowQuality and
     * showTips, and clears busy. In single capture it shows the recognition screen. In series
     * capture it reports and saves the page, then either replaces a retaken page or readies
     * detection for the next shot.
     */
    public static void onResultShotRecognition(float[] userContour, int rotationAngle, boolean mDocIsCaptured,
        long mTips, float mGeneralizedQuality, float mPerspectiveDistortionQuality, float mWhitePaperQuality,
        float mTextContrastQuality, float mBorderQuality, String machineReadableTips, String statusText)
    {
        CaptureActivity activity = CaptureActivity.instance;
        if(activity == null)
            return;
        
        Gallery.Item page = activity.currentPage;
        page.contour = userContour == null || userContour.length <= 0 ? null : userContour;
        page.rotation = rotationAngle;
        page.mDocIsCaptured = mDocIsCaptured;
        page.mTips = mTips;
        page.mGeneralizedQuality = mGeneralizedQuality;
        page.mPerspectiveDistortionQuality = mPerspectiveDistortionQuality;
        page.mWhitePaperQuality = mWhitePaperQuality;
        page.mTextContrastQuality = mTextContrastQuality;
        page.mBorderQuality = mBorderQuality;
        page.tips = machineReadableTips;
        activity.setStatusText(statusText);
        
        boolean contourEdited = page.contourEdited;
        boolean showTips = true;
        boolean lowQuality;
        // Unless the user edited the contour, level 0 marks a page low quality below 7 and level 1
        // below 4, and other levels never do. Level 1 with quality 5 is not low quality, but level
        // 0 with 5 is.
        if(!contourEdited) {
            int quality = activity.checkingQuality;
            lowQuality = quality == 1 && page.mGeneralizedQuality < 4.0F
                || quality == 0 && page.mGeneralizedQuality < 7.0F;
        } else {
            lowQuality = false;
        }
        page.lowQuality = lowQuality;
        // Tips are shown when the level is not 4 and quality is below 7. The level 3 test for
        // values below 4 is already inside that range. So level 1 with quality 5 still shows tips,
        // while an edited contour never does.
        if(!contourEdited) {
            int quality = activity.checkingQuality;
            if((quality != 3 || !(page.mGeneralizedQuality < 4.0F))
                && (quality == 4 || !(page.mGeneralizedQuality < 7.0F))) {
                showTips = false;
            }
        } else {
            showTips = false;
        }
        page.showTips = showTips;
        // Clearing busy here enables capture and the other detection controls again.
        activity.busy = false;
        
        // Single capture breaks the native visual context before leaving detection. A low-quality
        // page gets a 3-second message with the caller's required text.
        if(!activity.captureSeries) {
            onVisualContextBreak(activity.nativeObject);
            activity.setMode(RECOGN_MODE_RECOGNITION);
            if(activity.currentPage.lowQuality) {
                activity.showMessage(-420548882, activity.requiredMessageText, 3000L);
            }
        } else {
            // The page is reported to native code as it is taken only when the caller does not
            // want all pages at the end.
            if(!activity.returnAllPages) {
                long nativeObjectID = activity.nativeObject;
                String scanningResult = page.getScanningResult();
                NativePageRecognitionResult(nativeObjectID, scanningResult, page.mID, page.mDocIsCaptured,
                    page.contourEdited, page.mGeneralizedQuality, page.mPerspectiveDistortionQuality,
                    page.mWhitePaperQuality, page.mTextContrastQuality, page.mBorderQuality, page.mTips);
            }
            savePageForPostprocessing(activity.nativeObject);
            // Path, result and index are read before currentPage can be cleared below.
            String path = activity.currentPage.getResultPath();
            String scanningResult = activity.currentPage.getScanningResult();
            CaptureGalleryAdapter pageAdapter = activity.pageAdapter;
            int index = pageAdapter.items.indexOf(activity.currentPage);
            // A retaken page has its result written at once on this thread, its strip entry
            // refreshed, and the screen returns to retake mode.
            if(activity.reshooting) {
                activity.onPageSaved(index, path, scanningResult);
                activity.pageAdapter.notifyItemChanged(index);
                activity.reshooting = false;
                onVisualContextBreak(activity.nativeObject);
                activity.setMode(RECOGN_MODE_RETAKE);
            } else {
                // A new page leaves currentPage null for the next shot, and the counter shows the
                // list size. The result file is written on the worker thread, which series capture
                // created in onCreate. With no scanning result, nothing is written.
                activity.currentPage = null;
                activity.updateCounter(activity.pageAdapter.items.size());
                if(scanningResult != null) {
                    activity.workHandler.post(new PageSavedRunnable(activity, path, scanningResult, index));
                }
            }
        }
    }
    
    /**
     * Starts the scanner from another activity, first finishing any scanner that is still live.
     * Every option and caption travels as an Intent extra under a key that onCreate reads back, so
     * a key renamed here must be renamed there too. The activity is kept out of recents, opens
     * without animation from Android M on, and the intent is limited to the calling app's package.
     */
    public static void showScanner(Activity activity,
        long nativeObject,
        String statusMessage,
        boolean returnAllPages,
        int checkingQuality,
        int[] filters,
        boolean captureSeries,
        boolean allowAutoCapture,
        int reserved,
        String requiredMessageText,
        String filtersButtonText,
        String rotateButtonText,
        String cropButtonText,
        String captureIsOnText,
        String captureIsOffText,
        String reshootText,
        String doneText,
        String cancelText,
        String saveText,
        String noneFilterText,
        String textFilterText,
        String textWithImageFilterText,
        String completeText,
        String imageOfText,
        String editText,
        String rescanButtonText,
        String removeButtonText,
        String changeOrderText,
        String yesText,
        String noText,
        String rescanPageText,
        String removePageText,
        int accentColor)
    {
        Activity current = CaptureActivity.instance;
        if(current != null)
            current.finish();
        
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("NATIVE_OBJECT", nativeObject);
        intent.putExtra("STATUS_MESSAGE", statusMessage);
        intent.putExtra("RETURN_ALL_PAGES", returnAllPages);
        intent.putExtra("CHECKING_QUALITY", checkingQuality);
        intent.putExtra("POSTPROCESSING_FILTERS", filters);
        intent.putExtra("CAPTURE_SERIES", captureSeries);
        intent.putExtra("ALLOW_AUTO_CAPTURE", allowAutoCapture);
        intent.putExtra("REQUIRED_MESSAGE_TEXT", requiredMessageText);
        intent.putExtra("FILTERS_BTN_TEXT", filtersButtonText);
        intent.putExtra("ROTATE_BTN_TEXT", rotateButtonText);
        intent.putExtra("CROP_BTN_TEXT", cropButtonText);
        intent.putExtra("CAPTURE_IS_ON_TEXT", captureIsOnText);
        intent.putExtra("CAPTURE_IS_OFF_TEXT", captureIsOffText);
        intent.putExtra("RESHOOT_TEXT", reshootText);
        intent.putExtra("DONE_TEXT", doneText);
        intent.putExtra("CANCEL_TEXT", cancelText);
        intent.putExtra("SAVE_TEXT", saveText);
        intent.putExtra("NONE_FILTER_TEXT", noneFilterText);
        intent.putExtra("TEXT_FILTER_TEXT", textFilterText);
        intent.putExtra("TEXT_WITH_IMAGE_FILTER_TEXT", textWithImageFilterText);
        intent.putExtra("COMPLETE_TEXT", completeText);
        intent.putExtra("IMAGE_OF_TEXT", imageOfText);
        intent.putExtra("EDIT_TEXT", editText);
        intent.putExtra("RESCAN_BTN_TEXT", rescanButtonText);
        intent.putExtra("REMOVE_BTN_TEXT", removeButtonText);
        intent.putExtra("CHANGE_ORDER_TEXT", changeOrderText);
        intent.putExtra("YES_TEXT", yesText);
        intent.putExtra("NO_TEXT", noText);
        intent.putExtra("RESCAN_PAGE_TEXT", rescanPageText);
        intent.putExtra("REMOVE_PAGE_TEXT", removePageText);
        intent.putExtra("ACCENT_COLOR", accentColor);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }
    
    /**
     * Adds the torch button once, to the root layout at the corner from buildLightParams, with
     * listener code 11. Its icon, tint and selected state follow lightOn. It is rotated by the
     * same normalizeAngle value as the other controls.
     */
    public final void addLightButton()
    {
        if(this.lightButton != null)
            return;
        
        this.lightButton = new ImageButton(this);
        this.lightButton.setBackgroundResource(2131165433);
        this.lightButton.setImageDrawable(ContextCompat.getDrawable(this, lightOn ? 2131165455 : 2131165454));
        this.lightButton.setColorFilter(lightOn ? -5799 : -1);
        this.lightButton.setSelected(lightOn);
        this.lightButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.rootLayout.addView(this.lightButton, this.buildLightParams());
        this.lightButton.setOnClickListener(new ViewClickListener(this, 11));
        this.lightButton.setRotation(this.normalizeAngle(this.displayRotation - this.screenOrientation * 90));
    }
    
    /**
     * Creates the page strip once and attaches the shared pageAdapter. In retake mode it appends a
     * placeholder pending page, turns selection on and selects currentPage. In other modes it
     * turns selection off and scrolls to the current page or the last one. The rows bound so far
     * and the adapter then receive the control rotation.
     */
    public final void showPageList()
    {
        if(this.pageList != null)
            return;
        
        // setOrientation takes 1 for vertical, which is used for odd screen orientations where the
        // strip runs along a side.
        int vertical = (this.screenOrientation & 1) != 0 ? 1 : 0;
        this.pageList = new RecyclerView(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(vertical);
        int orientation = this.screenOrientation;
        // Reverse layout is on for these pairs: orientation 0 at 180 degrees, orientation 1 at any
        // rotation except 180, orientation 2 at 0, and orientation 3 at 180.
        manager.setReverseLayout(orientation == 0 && this.displayRotation == 180
            || orientation == 1 && this.displayRotation != 180
            || orientation == 2 && this.displayRotation == 0
            || orientation == 3 && this.displayRotation == 180);
        this.pageList.setLayoutManager(manager);
        this.pageList.setHasFixedSize(true);
        this.pageList.setItemAnimator(null);
        this.pageList.setAdapter(this.pageAdapter);
        // The background layers a filled rectangle under a second rectangle with 5dp rounded
        // corners.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(0);
        drawable.setColor(-16777216);
        GradientDrawable tintedDrawable = new GradientDrawable();
        tintedDrawable.setShape(0);
        tintedDrawable.setColor(-13224389);
        tintedDrawable.setCornerRadius(Math.round(getResources().getDisplayMetrics().density * 5));
        Drawable[] drawables = { drawable, tintedDrawable };
        this.pageList.setBackground(new LayerDrawable(drawables));
        // The padding depends on mode, so mode must already hold its new value when this runs, as
        // setMode ensures.
        this.applyPreviewPadding();
        this.rootLayout.addView(this.pageList, this.buildThumbnailParams());
        this.pageAdapter.notifyDataSetChanged();
        if(this.mode == RECOGN_MODE_RETAKE) {
            // The placeholder counts in specialCount, so onDestroy leaves it out of the completed
            // pages, and the retake title subtracts one for it. setMode removes it again when it
            // leaves retake mode.
            Gallery.Item item = new Gallery.Item(0, this.pageAdapter.tmpDir, true, this.rotateIndex);
            this.pendingPage = item;
            CaptureGalleryAdapter adapter = this.pageAdapter;
            if(item.isPlaceholder)
                adapter.specialCount++;
            adapter.items.add(item);
            // Both notifications target the new last position.
            int position = adapter.items.size() - 1;
            adapter.notifyItemInserted(position);
            adapter.notifyItemChanged(position);
            this.pageList.scrollToPosition(position);
            
            adapter.listener = new ItemSelectListener(this);
            if(!adapter.selectionEnabled)
                adapter.selectionEnabled = true;
            
            // Selection is set after the placeholder is added, so the index of currentPage refers
            // to the final list.
            int index = adapter.items.indexOf(this.currentPage);
            this.pageAdapter.setSelectedIndex(index);
            this.pageList.scrollToPosition(index);
        } else {
            this.pageList.scrollToPosition(
                this.currentPage != null ? this.pageAdapter.items.indexOf(this.currentPage) :
                    this.pageAdapter.items.size() - 1);
            
            CaptureGalleryAdapter adapter = this.pageAdapter;
            // Outside retake mode any previous selection is cleared on the item and in the
            // adapter, so no page is highlighted.
            if(adapter.selectionEnabled) {
                adapter.selectionEnabled = false;
                int selected = adapter.selectedIndex;
                if(selected != -1) {
                    ((Gallery.Item) adapter.items.get(selected)).selected = false;
                    adapter.notifyItemChanged(adapter.selectedIndex);
                    adapter.selectedIndex = -1;
                }
            }
        }
        
        // Rows already created are rotated now, and the same angle is stored on the adapter.
        int rotation = this.normalizeAngle(this.displayRotation - this.screenOrientation * 90);
        for(int i = 0; i < this.pageList.getChildCount(); i++) {
            this.pageList.getChildAt(i).setRotation(rotation);
        }
        
        this.pageAdapter.rotation = rotation;
    }
    
    /**
     * Adds the full-size centred layer that holds the photo views, once. The control rotation is
     * applied through its rotation field and a relayout.
     */
    public final void showContourOverlay()
    {
        if(this.contourOverlay != null)
            return;
        
        this.contourOverlay = new RotatableFrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = 17;
        this.rootLayout.addView(this.contourOverlay, params);
        RotatableFrameLayout overlay = this.contourOverlay;
        overlay.rotation = normalizeAngle(displayRotation - screenOrientation * 90);
        overlay.requestLayout();
    }
    
    /**
     * Adds the full-size layer for bars, texts and buttons, once. The layer itself is neither
     * focusable nor clickable. showTopBar, showStatusText and showMessage add into it, so it must
     * exist before they run.
     */
    public final void showMainOverlay()
    {
        if(this.mainOverlay != null)
            return;
        
        this.mainOverlay = new RotatableFrameLayout(this);
        this.mainOverlay.setFocusable(false);
        this.mainOverlay.setFocusableInTouchMode(false);
        this.mainOverlay.setClickable(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = 17;
        this.rootLayout.addView(this.mainOverlay, params);
        RotatableFrameLayout overlay = this.mainOverlay;
        overlay.rotation = normalizeAngle(displayRotation - screenOrientation * 90);
        overlay.requestLayout();
    }
    
    /**
     * Adds the filters button and its caption to the recognition bottom bar, once; bottomBar must
     * exist. The button is 48dp square in a 68dp wide column, wrapped in a frame that shares the
     * bar equally with the other items. Only the inner group is rotated, so the frame keeps its
     * place in the bar.
     */
    public final void showFiltersButton()
    {
        if(this.filtersButton != null)
            return;
        
        this.filtersGroup = new LinearLayout(this);
        this.filtersGroup.setOrientation(1);
        this.filtersGroup.setClipChildren(false);
        this.filtersGroup.setGravity(1);
        this.filtersButton = new ImageButton(this);
        this.filtersButton.setBackgroundColor(0);
        this.filtersButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165389));
        this.filtersButton.setColorFilter(-1);
        this.filtersButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.filtersButton.setOnClickListener(new ViewClickListener(this, 8));
        int size = Math.round(this.getResources().getDisplayMetrics().density * 48);
        this.filtersGroup.addView(this.filtersButton, new LinearLayout.LayoutParams(size, size));
        this.filtersLabel = new TextView(this);
        this.filtersLabel.setTextColor(-1);
        this.filtersLabel.setTextSize(2, 12.0F);
        this.filtersLabel.setText(this.filtersButtonText);
        this.filtersGroup.addView(this.filtersLabel, new LinearLayout.LayoutParams(-2, -2));
        ViewGroup frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            Math.round(this.getResources().getDisplayMetrics().density * 68), -2);
        layoutParams.gravity = 17;
        frameLayout.addView(this.filtersGroup, layoutParams);
        LinearLayout.LayoutParams barParams;
        // Along the bar's axis the frame uses weight 1, so every item gets an equal share. Across
        // the bar it wraps or fills, depending on the bar's orientation.
        if(this.bottomBar.getOrientation() == 1) {
            barParams = new LinearLayout.LayoutParams(-2, -1);
        } else {
            barParams = new LinearLayout.LayoutParams(-1, -2);
        }
        barParams.weight = 1.0F;
        barParams.gravity = 17;
        this.bottomBar.addView(frameLayout, barParams);
        this.filtersGroup.setRotation(this.normalizeAngle(this.displayRotation - this.screenOrientation * 90));
    }
    
    /**
     * Adds the rotate button in the same way as the filters button. The icon comes from
     * currentPage.rotateIndex, so currentPage must be set, and rotatePage swaps the icon later.
     */
    public final void showRotateButton()
    {
        if(this.rotateGroup != null)
            return;
        
        this.rotateGroup = new LinearLayout(this);
        this.rotateGroup.setOrientation(1);
        this.rotateGroup.setClipChildren(false);
        this.rotateGroup.setGravity(1);
        this.rotateButton = new ImageButton(this);
        this.rotateButton.setBackgroundColor(0);
        this.rotateButton.setImageDrawable(ContextCompat.getDrawable(this, rotateIconIds[this.currentPage.rotateIndex]));
        this.rotateButton.setScaleType(ImageView.ScaleType.CENTER);
        this.rotateButton.setOnClickListener(new ViewClickListener(this, 10));
        int size = Math.round(this.getResources().getDisplayMetrics().density * 48);
        this.rotateGroup.addView(this.rotateButton, new LinearLayout.LayoutParams(size, size));
        TextView textView = new TextView(this);
        textView.setTextColor(-1);
        textView.setTextSize(2, 12.0F);
        textView.setText(this.rotateButtonText);
        this.rotateGroup.addView(textView, new LinearLayout.LayoutParams(-2, -2));
        ViewGroup frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams group = new FrameLayout.LayoutParams(
            Math.round(this.getResources().getDisplayMetrics().density * 68), -2);
        group.gravity = 17;
        frameLayout.addView(this.rotateGroup, group);
        LinearLayout.LayoutParams layoutParams;
        if(this.bottomBar.getOrientation() == 1) {
            layoutParams = new LinearLayout.LayoutParams(-2, -1);
        } else {
            layoutParams = new LinearLayout.LayoutParams(-1, -2);
        }
        layoutParams.weight = 1.0F;
        layoutParams.gravity = 17;
        this.bottomBar.addView(frameLayout, layoutParams);
        this.rotateGroup.setRotation(this.normalizeAngle(this.displayRotation - this.screenOrientation * 90));
    }
    
    /**
     * Adds the 48dp top bar to the main overlay once and puts the back or retake button on it.
     * Recognition and gallery modes add the done button, retake mode adds the menu button at the
     * top right, and other modes add nothing more.
     */
    public final void showTopBar()
    {
        if(topBar != null)
            return;
        
        topBar = new FrameLayout(this);
        topBar.setBackgroundColor(-16777216);
        float barHeight = 48;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1,
            Math.round(getResources().getDisplayMetrics().density * barHeight));
        layoutParams.gravity = 51;
        mainOverlay.addView(topBar, layoutParams);
        addBackButton(topBar);
        
        if(mode != RECOGN_MODE_RECOGNITION && mode != RECOGN_MODE_GALLERY) {
            if(mode == RECOGN_MODE_RETAKE) {
                if(menuButton == null) {
                    menuButton = new ImageButton(this);
                    menuButton.setBackgroundColor(0);
                    menuButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165440));
                    menuButton.setOnClickListener(new ViewClickListener(this, 9));
                    int buttonWidth = Math.round(getResources().getDisplayMetrics().density * barHeight);
                    FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(buttonWidth, -2);
                    int marginLR = Math.round(getResources().getDisplayMetrics().density * 10);
                    layoutParams2.setMargins(marginLR, 0, marginLR, 0);
                    layoutParams2.gravity = 53;
                    topBar.addView(menuButton, layoutParams2);
                }
            }
        } else {
            addDoneButton(topBar);
        }
    }
    
    /**
     * Layout for the 56dp auto-capture button. It starts with 10dp margins on all sides. When the
     * strip is shown (series capture, not reshooting), the margin on the strip's edge becomes
     * 74dp, which is the 64dp strip plus 10dp. Gravity 51 is top-left, 53 top-right, 83
     * bottom-left and 85 bottom-right. Orientation 0 at rotation 0 gives bottom-left.
     */
    public final FrameLayout.LayoutParams buildCorner56Params()
    {
        int size = Math.round(getResources().getDisplayMetrics().density * 56);
        FrameLayout.LayoutParams parent = new FrameLayout.LayoutParams(size, size);
        int margin = Math.round(getResources().getDisplayMetrics().density * 10);
        parent.setMargins(margin, margin, margin, margin);
        
        if(captureSeries && !reshooting)
            margin = Math.round(getResources().getDisplayMetrics().density * 74);
        
        switch(this.screenOrientation) {
            case 1:
                if(this.displayRotation == 180) {
                    parent.gravity = 51;
                    parent.leftMargin = margin;
                } else if(this.displayRotation == 270) {
                    parent.gravity = 51;
                } else {
                    parent.gravity = 85;
                    parent.rightMargin = margin;
                }
                break;
            case 2:
                if(this.displayRotation == 90) {
                    parent.gravity = 53;
                } else if(this.displayRotation == 180 || this.displayRotation == 270) {
                    parent.gravity = 83;
                    parent.bottomMargin = margin;
                } else {
                    parent.gravity = 53;
                    parent.topMargin = margin;
                }
                break;
            case 3:
                if(this.displayRotation == 180) {
                    parent.gravity = 85;
                    parent.rightMargin = margin;
                } else if(this.displayRotation == 270) {
                    parent.gravity = 85;
                } else {
                    parent.gravity = 51;
                    parent.leftMargin = margin;
                }
                break;
            default:
                if(this.displayRotation == 180) {
                    parent.gravity = 53;
                    parent.topMargin = margin;
                } else if(this.displayRotation == 270) {
                    parent.gravity = 53;
                } else {
                    parent.gravity = 83;
                    parent.bottomMargin = margin;
                }
                break;
        }
        return parent;
    }
    
    /**
     * Layout for the 64dp page counter, with a 5dp margin on one edge and 0 on the others.
     * Orientation 0 at rotation 0 puts it bottom-right, 5dp from the bottom. That is the strip end
     * that applyPreviewPadding keeps free, while the torch uses the same corner 74dp in.
     */
    public final FrameLayout.LayoutParams buildCorner64Params()
    {
        int size = Math.round(getResources().getDisplayMetrics().density * 64);
        FrameLayout.LayoutParams parent = new FrameLayout.LayoutParams(size, size);
        int margin = Math.round(getResources().getDisplayMetrics().density * 5);
        
        switch(this.screenOrientation) {
            case 1:
                if(this.displayRotation != 180) {
                    parent.gravity = 53;
                    parent.rightMargin = margin;
                } else {
                    parent.gravity = 83;
                    parent.leftMargin = margin;
                }
                break;
            case 2:
                if(this.displayRotation != 90 && this.displayRotation != 180 && this.displayRotation != 270) {
                    parent.gravity = 51;
                    parent.topMargin = margin;
                } else {
                    parent.gravity = 85;
                    parent.bottomMargin = margin;
                }
                break;
            case 3:
                if(this.displayRotation != 180) {
                    parent.gravity = 83;
                    parent.leftMargin = margin;
                } else {
                    parent.gravity = 53;
                    parent.rightMargin = margin;
                }
                break;
            default:
                if(this.displayRotation != 180) {
                    parent.gravity = 85;
                    parent.bottomMargin = margin;
                } else {
                    parent.gravity = 51;
                    parent.topMargin = margin;
                }
                break;
        }
        return parent;
    }
    
    /**
     * Layout for the 64dp capture button, centred along one edge: gravity 81 is bottom-centre, 49
     * top-centre, 21 right-centre and 19 left-centre. Margins are 10dp, or 74dp on the strip side
     * when the strip is shown. Orientation 0 at rotation 0 gives bottom-centre.
     */
    public final FrameLayout.LayoutParams buildCaptureParams()
    {
        int size = Math.round(getResources().getDisplayMetrics().density * 64);
        FrameLayout.LayoutParams parent = new FrameLayout.LayoutParams(size, size);
        int margin = Math.round(getResources().getDisplayMetrics().density * 10);
        parent.setMargins(margin, margin, margin, margin);
        
        if(captureSeries && !reshooting)
            margin = Math.round(getResources().getDisplayMetrics().density * 74);
        
        switch(this.screenOrientation) {
            case 1:
                if(this.displayRotation != 180) {
                    parent.gravity = 21;
                    parent.rightMargin = margin;
                } else {
                    parent.gravity = 19;
                    parent.leftMargin = margin;
                }
                break;
            case 2:
                if(this.displayRotation != 90 && this.displayRotation != 180 && this.displayRotation != 270) {
                    parent.gravity = 49;
                    parent.topMargin = margin;
                } else {
                    parent.gravity = 81;
                    parent.bottomMargin = margin;
                }
                break;
            case 3:
                if(this.displayRotation != 180) {
                    parent.gravity = 19;
                    parent.leftMargin = margin;
                } else {
                    parent.gravity = 21;
                    parent.rightMargin = margin;
                }
                break;
            default:
                if(this.displayRotation != 180) {
                    parent.gravity = 81;
                    parent.bottomMargin = margin;
                } else {
                    parent.gravity = 49;
                    parent.topMargin = margin;
                }
                break;
        }
        return parent;
    }
    
    /**
     * Layout for the 64dp retake header. Rotations 0 and 180, and any other value, give a
     * full-width band at the bottom. 90 gives a full-height column at the right, and 270 one at
     * the left.
     */
    public final FrameLayout.LayoutParams buildHeaderParams()
    {
        boolean horizontal = this.displayRotation == 0 || this.displayRotation == 180;
        int size = Math.round(getResources().getDisplayMetrics().density * 64);
        FrameLayout.LayoutParams parent = horizontal ? new FrameLayout.LayoutParams(-1, size) : new FrameLayout.LayoutParams(size, -1);
        switch(this.displayRotation) {
            case 90:
                parent.gravity = 21;
                break;
            case 270:
                parent.gravity = 19;
                break;
            default:
                parent.gravity = 81;
                break;
        }
        return parent;
    }
    
    /**
     * Layout for the filter panel, a 120dp strip next to the 68dp bottom bar from buildBarParams.
     * Each case uses that builder's gravity and pushes the panel 68dp off the bar. Where the bar
     * is offset by the 48dp top-bar height, the panel gets the same offset: orientation 1 at 90
     * degrees gives top-right, 68dp from the right and 48dp from the top.
     */
    public final FrameLayout.LayoutParams buildSideBarParams()
    {
        int barWidth = Math.round(getResources().getDisplayMetrics().density * 68);
        int topBarHeight = Math.round(getResources().getDisplayMetrics().density * 48);
        FrameLayout.LayoutParams parent;
        switch(this.screenOrientation) {
            case 1:
                parent = new FrameLayout.LayoutParams(Math.round(getResources().getDisplayMetrics().density * 120), -1);
                switch(this.displayRotation) {
                    case 90:
                        parent.gravity = 53;
                        parent.rightMargin = barWidth;
                        parent.topMargin = topBarHeight;
                        break;
                    case 180:
                        parent.gravity = 19;
                        parent.leftMargin = barWidth;
                        break;
                    case 270:
                        parent.gravity = 85;
                        parent.rightMargin = barWidth;
                        parent.bottomMargin = topBarHeight;
                        break;
                    default:
                        parent.gravity = 21;
                        parent.rightMargin = barWidth;
                        break;
                }
                break;
            case 2:
                parent = new FrameLayout.LayoutParams(-1, Math.round(getResources().getDisplayMetrics().density * 120));
                switch(this.displayRotation) {
                    case 90:
                        parent.gravity = 51;
                        parent.topMargin = barWidth;
                        parent.leftMargin = topBarHeight;
                        break;
                    case 180:
                        parent.gravity = 81;
                        parent.bottomMargin = barWidth;
                        break;
                    case 270:
                        parent.gravity = 53;
                        parent.topMargin = barWidth;
                        parent.rightMargin = topBarHeight;
                        break;
                    default:
                        parent.gravity = 49;
                        parent.topMargin = barWidth;
                        break;
                }
                break;
            case 3:
                parent = new FrameLayout.LayoutParams(Math.round(getResources().getDisplayMetrics().density * 120), -1);
                switch(this.displayRotation) {
                    case 90:
                        parent.gravity = 83;
                        parent.leftMargin = barWidth;
                        parent.bottomMargin = topBarHeight;
                        break;
                    case 180:
                        parent.gravity = 21;
                        parent.rightMargin = barWidth;
                        break;
                    case 270:
                        parent.gravity = 51;
                        parent.leftMargin = barWidth;
                        parent.topMargin = topBarHeight;
                        break;
                    default:
                        parent.gravity = 19;
                        parent.leftMargin = barWidth;
                        break;
                }
                break;
            default:
                parent = new FrameLayout.LayoutParams(-1, Math.round(getResources().getDisplayMetrics().density * 120));
                switch(this.displayRotation) {
                    case 90:
                        parent.gravity = 85;
                        parent.bottomMargin = barWidth;
                        parent.rightMargin = topBarHeight;
                        break;
                    case 180:
                        parent.gravity = 49;
                        parent.topMargin = barWidth;
                        break;
                    case 270:
                        parent.gravity = 83;
                        parent.bottomMargin = barWidth;
                        parent.leftMargin = topBarHeight;
                        break;
                    default:
                        parent.gravity = 81;
                        parent.bottomMargin = barWidth;
                        break;
                }
                break;
        }
        return parent;
    }
    
    /**
     * Layout for the 56dp torch button, in the corners that buildCorner64Params uses but with 10dp
     * margins, or 74dp when the strip is shown. At orientation 0 and rotation 0 it sits
     * bottom-right. That is the opposite end of the capture edge from the auto-capture button at
     * bottom-left.
     */
    public final FrameLayout.LayoutParams buildLightParams()
    {
        int size = Math.round(getResources().getDisplayMetrics().density * 56);
        FrameLayout.LayoutParams parent = new FrameLayout.LayoutParams(size, size);
        int margin = Math.round(getResources().getDisplayMetrics().density * 10);
        parent.setMargins(margin, margin, margin, margin);
        
        if(captureSeries && !reshooting)
            margin = Math.round(getResources().getDisplayMetrics().density * 74);
        
        switch(this.screenOrientation) {
            case 1:
                if(this.displayRotation != 180) {
                    parent.gravity = 53;
                    parent.rightMargin = margin;
                } else {
                    parent.gravity = 83;
                    parent.leftMargin = margin;
                }
                break;
            case 2:
                if(this.displayRotation != 90 && this.displayRotation != 180 && this.displayRotation != 270) {
                    parent.gravity = 51;
                    parent.topMargin = margin;
                } else {
                    parent.gravity = 85;
                    parent.bottomMargin = margin;
                }
                break;
            case 3:
                if(this.displayRotation != 180) {
                    parent.gravity = 83;
                    parent.leftMargin = margin;
                } else {
                    parent.gravity = 53;
                    parent.rightMargin = margin;
                }
                break;
            default:
                if(this.displayRotation != 180) {
                    parent.gravity = 85;
                    parent.bottomMargin = margin;
                } else {
                    parent.gravity = 51;
                    parent.topMargin = margin;
                }
                break;
        }
        return parent;
    }
    
    /**
     * Layout for the page strip: 64dp thick, spanning the full height for odd orientations and the
     * full width otherwise, placed by gravity on one edge.
     */
    public final FrameLayout.LayoutParams buildThumbnailParams()
    {
        FrameLayout.LayoutParams parent;
        
        int size = Math.round(this.getResources().getDisplayMetrics().density * 64);
        if((this.screenOrientation & 1) != 0)
            parent = new FrameLayout.LayoutParams(size, -1);
        else
            parent = new FrameLayout.LayoutParams(-1, size);
        
        // In retake mode the strip sits 64dp in, beyond the 64dp header from buildHeaderParams,
        // and also keeps clear of the 48dp top bar.
        int marginDp = mode != RECOGN_MODE_RETAKE ? 5 : 64;
        // On a density of 3.0 the edge margin is 15 pixels outside retake and 192 in it, and the
        // side margin is 144.
        int margin = Math.round(this.getResources().getDisplayMetrics().density * marginDp);
        int sideMargin = Math.round(this.getResources().getDisplayMetrics().density * 48);
        
        switch(screenOrientation) {
            case 1:
                if(displayRotation == 90) {
                    parent.gravity = 53;
                    parent.rightMargin = margin;
                    if(mode == RECOGN_MODE_RETAKE)
                        parent.topMargin = sideMargin;
                } else if(displayRotation == 180) {
                    parent.gravity = 51;
                    parent.leftMargin = margin;
                } else if(displayRotation == 270) {
                    parent.gravity = 53;
                    parent.rightMargin = margin;
                    parent.bottomMargin = sideMargin;
                } else {
                    parent.gravity = 53;
                    parent.rightMargin = margin;
                }
                break;
            case 2:
                if(displayRotation == 90) {
                    parent.gravity = 83;
                    parent.bottomMargin = margin;
                    parent.leftMargin = sideMargin;
                } else if(displayRotation == 180) {
                    parent.gravity = 83;
                    parent.bottomMargin = margin;
                } else if(displayRotation == 270) {
                    parent.gravity = 83;
                    parent.bottomMargin = margin;
                    if(mode == RECOGN_MODE_RETAKE)
                        parent.rightMargin = sideMargin;
                } else {
                    parent.gravity = 51;
                    parent.topMargin = margin;
                }
                break;
            case 3:
                if(displayRotation == 90) {
                    parent.gravity = 51;
                    parent.leftMargin = margin;
                    if(mode == RECOGN_MODE_RETAKE)
                        parent.bottomMargin = sideMargin;
                } else if(displayRotation == 180) {
                    parent.gravity = 53;
                    parent.rightMargin = margin;
                } else if(displayRotation == 270) {
                    parent.gravity = 51;
                    parent.leftMargin = margin;
                    parent.topMargin = sideMargin;
                } else {
                    parent.gravity = 51;
                    parent.leftMargin = margin;
                }
                break;
            default:
                if(displayRotation == 90) {
                    parent.gravity = 83;
                    parent.bottomMargin = margin;
                    if(mode == RECOGN_MODE_RETAKE)
                        parent.rightMargin = sideMargin;
                } else if(displayRotation == 180) {
                    parent.gravity = 51;
                    parent.topMargin = margin;
                } else if(displayRotation == 270) {
                    parent.gravity = 83;
                    parent.bottomMargin = margin;
                    parent.leftMargin = sideMargin;
                } else {
                    parent.gravity = 83;
                    parent.bottomMargin = margin;
                }
                break;
        }
        return parent;
    }
    
    /**
     * Layout for the message text: wrap height, bottom-centre. The distance from the control edge
     * is 148dp when a series is in detection or retake, and 84dp otherwise. At rotations 90 and
     * 270 that distance goes to the left and right margins instead, and the bottom margin is 10dp.
     */
    public final FrameLayout.LayoutParams buildBottomParams()
    {
        FrameLayout.LayoutParams parent = new FrameLayout.LayoutParams(-1, -2);
        parent.gravity = 81;
        
        int margin = Math.round(this.getResources().getDisplayMetrics().density * 10);
        int bottom = captureSeries && (mode == RECOGN_MODE_DETECTION || mode == RECOGN_MODE_RETAKE) ? 148 : 84;
        int vertical = Math.round(getResources().getDisplayMetrics().density * bottom);
        
        if(displayRotation != 90 && displayRotation != 270) {
            parent.rightMargin = margin;
            parent.leftMargin = margin;
            parent.bottomMargin = vertical;
        } else {
            parent.rightMargin = vertical;
            parent.leftMargin = vertical;
            parent.bottomMargin = margin;
        }
        
        return parent;
    }
    
    /**
     * Layout for the 68dp recognition bottom bar along one edge, spanning the other axis. At
     * rotations 90 and 270, its start is pushed 48dp, the top-bar height.
     */
    public final FrameLayout.LayoutParams buildBarParams()
    {
        int thickness = Math.round(this.getResources().getDisplayMetrics().density * 68);
        int topBarHeight = Math.round(this.getResources().getDisplayMetrics().density * 48);
        
        FrameLayout.LayoutParams params;
        
        switch(screenOrientation) {
            case 1:
                params = new FrameLayout.LayoutParams(thickness, -1);
                switch(this.displayRotation) {
                    case 90: params.gravity = 53; params.topMargin = topBarHeight; break;
                    case 180: params.gravity = 19; break;
                    case 270: params.gravity = 85; params.bottomMargin = topBarHeight; break;
                    default: params.gravity = 21; break;
                }
                return params;
            case 2:
                params = new FrameLayout.LayoutParams(-1, thickness);
                switch(this.displayRotation) {
                    case 90: params.gravity = 51; params.leftMargin = topBarHeight; break;
                    case 180: params.gravity = 81; break;
                    case 270: params.gravity = 53; params.rightMargin = topBarHeight; break;
                    default: params.gravity = 49; break;
                }
                return params;
            case 3:
                params = new FrameLayout.LayoutParams(thickness, -1);
                switch(this.displayRotation) {
                    case 90: params.gravity = 83; params.bottomMargin = topBarHeight; break;
                    case 180: params.gravity = 21; break;
                    case 270: params.gravity = 51; params.topMargin = topBarHeight; break;
                    default: params.gravity = 19; break;
                }
                return params;
            default:
                params = new FrameLayout.LayoutParams(-1, thickness);
                switch(this.displayRotation) {
                    case 90: params.gravity = 85; params.rightMargin = topBarHeight; break;
                    case 180: params.gravity = 49; break;
                    case 270: params.gravity = 83; params.leftMargin = topBarHeight; break;
                    default: params.gravity = 81; break;
                }
                return params;
        }
    }
    
    /**
     * Layout for the start hint, 58dp below the top, which is 10dp below the 48dp top bar. The
     * side margins are also 58dp at rotations 0 and 180. At other rotations they are 148dp in
     * series capture and 84dp otherwise.
     */
    public final FrameLayout.LayoutParams buildTopParams()
    {
        int topMargin = Math.round(getResources().getDisplayMetrics().density * 58);
        int level = captureSeries ? 148 : 84;
        int margin = Math.round(getResources().getDisplayMetrics().density * level);
        FrameLayout.LayoutParams parent = new FrameLayout.LayoutParams(-1, -2);
        parent.gravity = 49;
        parent.topMargin = topMargin;
        
        if(displayRotation != 90 && displayRotation != 270) {
            parent.rightMargin = topMargin;
            parent.leftMargin = topMargin;
        } else {
            parent.rightMargin = margin;
            parent.leftMargin = margin;
        }
        
        return parent;
    }
    
    /**
     * Toggles auto-capture unless the camera is paused or a shot is in progress. It updates the
     * icon, tint and selected state, and shows a 1.5-second message saying whether capture is on.
     * The choice is saved in onDestroy.
     */
    public final void onAutoCaptureClick(View view)
    {
        if(cameraController.paused || busy)
            return;
        
        boolean wasOn = autoCaptureOn;
        autoCaptureOn = !wasOn;
        this.autoCaptureButton.setImageDrawable(ContextCompat.getDrawable(this, !wasOn ? 2131165432 : 2131165431));
        this.autoCaptureButton.setColorFilter(autoCaptureOn ? -5799 : -1);
        this.autoCaptureButton.setSelected(autoCaptureOn);
        if(allowAutoCapture) {
            showMessage(autoCaptureOn ? -5799 : -1, autoCaptureOn ? captureIsOnText : captureIsOffText, 1500);
        }
    }
    
    /**
     * Opens the retake screen from the counter. With no current page it takes the last one in the
     * list; updateCounter hides the counter at a count of 0. The native side is told that the
     * visual context broke and is sent back to that page's postprocessing before the mode switch.
     */
    public final void openPages(View view)
    {
        CameraController controller = this.cameraController;
        if(controller.paused || controller.focusing || busy)
            return;
        
        if(currentPage == null) {
            CaptureGalleryAdapter adapter = pageAdapter;
            int last = adapter.items.size() - 1;
            currentPage = (Gallery.Item) adapter.items.get(last);
        }
        onVisualContextBreak(nativeObject);
        backToPagePostprocessing(nativeObject, currentPage.pagePath);
        setMode(RECOGN_MODE_RETAKE);
    }
    
    public final void onBackClick(View view)
    {
        onBackPressed();
    }
    
    public final void onCancelClick(View view)
    {
        onBackPressed();
    }
    
    /**
     * Removes the retake and back buttons from whatever parent holds them and drops their
     * listeners. Null buttons are skipped, so repeated calls do nothing more.
     */
    public final void removeRetakeButtons()
    {
        if(retakeButton != null) {
            retakeButton.setOnClickListener(null);
            ((FrameLayout) retakeButton.getParent()).removeView(retakeButton);
            retakeButton = null;
        }
        
        if(backButton != null) {
            backButton.setOnClickListener(null);
            ((FrameLayout) backButton.getParent()).removeView(backButton);
            backButton = null;
        }
    }
    
    /**
     * Removes the filter panel and its buttons, drops the selected view, and gives the filters
     * button and caption their normal colour again. filtersButton must exist whenever the panel
     * does.
     */
    public final void hideFilterPanel()
    {
        if(this.filtersPanel == null)
            return;
        
        this.filterViews.clear();
        this.selectedFilterView = null;
        this.filtersPanel.removeAllViews();
        this.bottomContainer.removeView(this.filtersPanel);
        this.filtersPanel = null;
        
        this.filtersButton.setColorFilter(-1);
        this.filtersLabel.setTextColor(-1);
    }
    
    public final void hideMenu()
    {
        if(menuOverlay == null)
            return;
        
        menuOverlay.setOnClickListener(null);
        mainOverlay.removeView(menuOverlay);
        menuOverlay = null;
    }
    
    /**
     * Removes the toast view at once, cancelling and clearing any running animation before
     * removal.
     */
    public final void hideMessageView()
    {
        View view = toastView;
        if(view == null)
            return;
        
        if(view.getAnimation() != null) {
            toastView.getAnimation().cancel();
            toastView.clearAnimation();
        }
        
        this.mainOverlay.removeView(toastView);
        toastView = null;
    }
    
    /**
     * Pads one end of the page strip: 60dp in detection mode and 0 otherwise. For orientation 0 at
     * rotation 0 the padding is on the right, the bottom-right corner where buildCorner64Params
     * places the 64dp counter. 30dp fading edges are turned on along the strip's scroll axis.
     */
    public final void applyPreviewPadding()
    {
        int padding;
        if(mode == RECOGN_MODE_DETECTION) {
            padding = Math.round(getResources().getDisplayMetrics().density * 60);
        } else {
            padding = 0;
        }
        
        switch(screenOrientation) {
            case 1:
                if(displayRotation != 180) {
                    pageList.setPadding(0, padding, 0, 0);
                } else {
                    pageList.setPadding(0, 0, 0, padding);
                }
                pageList.setVerticalFadingEdgeEnabled(true);
                break;
            case 2:
                if(displayRotation != 0) {
                    pageList.setPadding(0, 0, padding, 0);
                } else {
                    pageList.setPadding(padding, 0, 0, 0);
                }
                pageList.setHorizontalFadingEdgeEnabled(true);
                break;
            case 3:
                if(displayRotation != 180) {
                    pageList.setPadding(0, 0, 0, padding);
                } else {
                    pageList.setPadding(0, padding, 0, 0);
                }
                pageList.setVerticalFadingEdgeEnabled(true);
                break;
            default:
                if(displayRotation != 180) {
                    pageList.setPadding(0, 0, padding, 0);
                } else {
                    pageList.setPadding(padding, 0, 0, 0);
                }
                pageList.setHorizontalFadingEdgeEnabled(true);
                break;
        }
        pageList.setFadingEdgeLength(Math.round(getResources().getDisplayMetrics().density * 30));
    }
    
    /**
     * Reloads the photo view from currentPage. It shows the extracted document when one was
     * captured, else the raw photo if it was saved, else it stays empty. Each Uri is parsed once
     * and cached on the page. Clearing the image first matters because ImageView ignores
     * setImageURI with a Uri equal to the one it already shows, while the file may have been
     * rewritten.
     */
    public final void refreshPhoto()
    {
        ContourImageView view = photoView;
        if(view == null)
            return;
        
        view.setImageBitmap(null);
        Gallery.Item page = currentPage;
        if(page.mDocIsCaptured) {
            if(page.documentUri == null) {
                page.documentUri = Uri.parse(page.getDocumentPath());
            }
            photoView.setImageURI(page.documentUri);
        } else if(page.photoSaved) {
            if(page.photoUri == null) {
                page.photoUri = Uri.parse(page.getPhotoPath());
            }
            photoView.setImageURI(page.photoUri);
        }
    }
    
    /**
     * Keeps the photo clear of the 48dp top bar and of the controls on one side. That side gets
     * 68dp for the recognition bar, or 128dp in retake mode for the 64dp header plus the 64dp
     * strip. It is the right side at 90 degrees, the left at 270, and the bottom otherwise. With
     * neither control present, the layout is left unchanged.
     */
    public final void adjustPhotoMargins()
    {
        if(photoView == null)
            return;
        
        int margin;
        if(bottomBar != null) {
            margin = Math.round(getResources().getDisplayMetrics().density * 68);
        } else if(pageList != null && mode == RECOGN_MODE_RETAKE) {
            margin = Math.round(getResources().getDisplayMetrics().density * 128);
        } else {
            return;
        }
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.topMargin = Math.round(getResources().getDisplayMetrics().density * 48);
        switch(displayRotation) {
            case 90:
                params.rightMargin += margin;
                break;
            case 270:
                params.leftMargin += margin;
                break;
            default:
                params.bottomMargin += margin;
                break;
        }
        photoView.setLayoutParams(params);
    }
    
    /**
     * Toggles the filter panel. Opening it tints the filters button, adds a panel placed by
     * buildSideBarParams, and adds one button per filter with its caption. Each button's id is its
     * index, the page's current filter is selected and the others are dimmed to 60% opacity. Each
     * button and its label sit in a rotated container kept in filterViews.
     */
    public final void showFilterPanel(View view)
    {
        LinearLayout panel = this.filtersPanel;
        if(panel != null) {
            hideFilterPanel();
        } else {
            int panelRotation = this.normalizeAngle(this.displayRotation - this.screenOrientation * 90);
            
            this.filtersButton.setColorFilter(-5799);
            this.filtersLabel.setTextColor(-5799);
            
            FrameLayout.LayoutParams panelLayoutParams = this.buildSideBarParams();
            int padding = Math.round(this.getResources().getDisplayMetrics().density * 10);
            
            this.filtersPanel = new LinearLayout(this);
            GradientDrawable panelDrawable = new GradientDrawable();
            panelDrawable.setShape(0);
            panelDrawable.setColor(-16777216);
            panelDrawable.setStroke(2, -13224389);
            this.filtersPanel.setBackground(panelDrawable);
            int vertical = (this.screenOrientation & 1) != 0 ? 1 : 0;
            this.filtersPanel.setOrientation(vertical);
            
            if(vertical != 0) {
                this.filtersPanel.setPadding(0, padding, 0, padding);
            } else {
                this.filtersPanel.setPadding(padding, 0, padding, 0);
            }
            
            this.bottomContainer.addView(this.filtersPanel, panelLayoutParams);
            
            for(int i = 0; i < postprocessingFilters.length; ++i) {
                TextView labelView = new TextView(this);
                labelView.setTextColor(-1);
                labelView.setTextSize(2, 10.0F);
                
                ImageButton filterButton = new ImageButton(this);
                filterButton.setId(i);
                filterButton.setBackgroundResource(2131165397);
                
                // filterIndex is a position in postprocessingFilters, not a filter code.
                if(i == currentPage.filterIndex) {
                    this.selectedFilterView = filterButton;
                    filterButton.setSelected(true);
                } else {
                    filterButton.setAlpha(0.6F);
                }
                
                switch(postprocessingFilters[i]) {
                    case 1:
                        filterButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165392));
                        labelView.setText(this.textWithImageFilterText);
                        break;
                    case 2:
                        filterButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165391));
                        labelView.setText(this.textFilterText);
                        break;
                    default:
                        filterButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165390));
                        labelView.setText(this.noneFilterText);
                        break;
                }
                
                filterButton.setOnTouchListener(new ButtonTouchListener(this));
                
                FrameLayout buttonContainer = new FrameLayout(this);
                buttonContainer.setRotation(panelRotation);
                
                FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(-2, -2);
                buttonParams.gravity = 17;
                buttonContainer.addView(filterButton, buttonParams);
                
                FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(-2, -2);
                labelParams.gravity = 81;
                labelParams.bottomMargin = Math.round(getResources().getDisplayMetrics().density * 8);
                buttonContainer.addView(labelView, labelParams);
                
                this.filterViews.add(buttonContainer);
                
                ViewGroup containerWrapper = new FrameLayout(this);
                FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(-2, -2);
                containerParams.gravity = 17;
                containerWrapper.addView(buttonContainer, containerParams);
                
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-1, -1);
                linearParams.weight = 1.0F;
                linearParams.gravity = 17;
                this.filtersPanel.addView(containerWrapper, linearParams);
            }
        }
    }
    
    /**
     * Turns the page one quarter step back: rotateIndex becomes (index + 3) % 4, so 0 goes to 3
     * and 3 to 2. The new step also becomes the activity-wide default, and the icon is swapped.
     * The native side then re-extracts with the combined rotation (rotation + rotateIndex) % 4 and
     * the page's filter. Exceptions are printed, and the guard flag is cleared either way.
     */
    public final void rotatePage(View view)
    {
        if(isExtractingDocument)
            return;
        
        isExtractingDocument = true;
        try {
            hideFilterPanel();
            Gallery.Item page = currentPage;
            int index = (page.rotateIndex + 3) % 4;
            page.rotateIndex = index;
            rotateIndex = index;
            rotateButton.setImageDrawable(ContextCompat.getDrawable(this, rotateIconIds[index]));
            extractDocumentEx(nativeObject, page.contour, (page.rotation + page.rotateIndex) % 4,
                postprocessingFilters[page.filterIndex]);
        } catch(Exception e) {
            e.printStackTrace();
        }
        isExtractingDocument = false;
    }
    
    public final void onMenuBackgroundClick(View view)
    {
        hideMenu();
    }
    
    /**
     * Rotates a dialog's content by angle degrees and sizes its window. With measureContent, the
     * content's current size is stored as the upright size. At 0 or 180 degrees the window wraps
     * that size. At 90 or 270, with a 1080 pixel short side and a 300 pixel high dialog, the width
     * becomes 900 and translationX -300 minus 2dp. translationY is 300, and the window is 300 plus
     * 30dp by 1000.
     */
    public final void adjustDialog(Dialog dlg, int angle, boolean measureContent)
    {
        Point pt = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(pt);
        int minDimension = Math.min(pt.x, pt.y);
        
        Window window = dlg.getWindow();
        window.setGravity(17);
        
        View contentView = dlg.findViewById(android.R.id.content);
        if(measureContent) {
            this.dialogWidth = contentView.getWidth();
            this.dialogHeight = contentView.getHeight();
        }
        
        int quarter = angle / 90;
        int width, height, translationX, translationY;
        
        if(quarter != 1 && quarter != 3) {
            width = this.dialogWidth;
            height = this.dialogHeight;
            window.setLayout(-2, -2);
            translationY = 0;
            translationX = 0;
        } else {
            width = (int) (minDimension * 5 / 6.0F + 0.5F);
            height = this.dialogHeight;
            translationX = (height - width) / 2 - Math.round(getResources().getDisplayMetrics().density * 2);
            translationY = (width - height) / 2;
            window.setLayout(Math.round(getResources().getDisplayMetrics().density * 30) + height, width + 100);
        }
        
        contentView.getLayoutParams().width = width;
        contentView.getLayoutParams().height = height;
        contentView.setLayoutParams(contentView.getLayoutParams());
        contentView.setRotation(angle);
        contentView.setTranslationX(translationX);
        contentView.setTranslationY(translationY);
    }
    
    /**
     * Back moves one screen up, depending on mode. In recognition, editing a series page restores
     * the backups and returns to retake; otherwise a page may be reset and detection resumes.
     * Retake closes an open menu or returns to detection. Review goes to recognition, and gallery
     * to retake. Detection ignores back while paused, focusing or busy, returns a reshoot to
     * retake, and otherwise discards every page before finishing.
     */
    @Override
    public final void onBackPressed()
    {
        int mode = this.mode;
        if(mode == RECOGN_MODE_RECOGNITION) {
            if(this.captureSeries) {
                if(this.editingPage) {
                    Gallery.Item page = this.currentPage;
                    // Placeholder pages are skipped here, as onEditPageClick makes no backups for
                    // them.
                    if(!page.isPlaceholder) {
                        // Restore the files backed up before editing
                        String sourcePath = page.getSourcePath();
                        String backupSourcePath = Gallery.Item.toBackupPath(sourcePath);
                        // For each of the three files, the edited version is deleted and the
                        // backup, if present, is renamed back into place.
                        FileUtils.deleteFile(sourcePath);
                        File backup = new File(backupSourcePath);
                        if(backup.exists())
                            backup.renameTo(new File(sourcePath));
                        
                        String intermediatePath = page.getIntermediatePath();
                        String backupIntermediatePath = Gallery.Item.toBackupPath(intermediatePath);
                        FileUtils.deleteFile(intermediatePath);
                        File backup1 = new File(backupIntermediatePath);
                        if(backup1.exists())
                            backup1.renameTo(new File(intermediatePath));
                        
                        String documentPath = page.getDocumentPath();
                        String backupDocumentPath = Gallery.Item.toBackupPath(documentPath);
                        FileUtils.deleteFile(documentPath);
                        File backup2 = new File(backupDocumentPath);
                        if(backup2.exists())
                            backup2.renameTo(new File(documentPath));
                        
                        // The page fields saved in tempPage by onEditPageClick are copied back.
                        page.copyFrom(this.tempPage);
                    }
                    setMode(RECOGN_MODE_RETAKE);
                } else {
                    Gallery.Item page = this.currentPage;
                    // In series capture only a low-quality page is reset; single capture resets
                    // the page every time.
                    if(page.lowQuality)
                        page.reset();
                    setMode(RECOGN_MODE_DETECTION);
                }
            } else {
                this.currentPage.reset();
                setMode(RECOGN_MODE_DETECTION);
            }
        } else if(mode == RECOGN_MODE_RETAKE) {
            if(this.menuOverlay != null) {
                this.hideMenu();
            } else {
                // currentPage is cleared before detection resumes, as after a stored series shot.
                this.currentPage = null;
                setMode(RECOGN_MODE_DETECTION);
            }
        } else if(mode == RECOGN_MODE_REVIEW) {
            setMode(RECOGN_MODE_RECOGNITION);
        } else if(mode == RECOGN_MODE_GALLERY) {
            setMode(RECOGN_MODE_RETAKE);
        } else if(mode == RECOGN_MODE_DETECTION) {
            CameraController controller = this.cameraController;
            if(controller.paused || controller.focusing || busy)
                return;
            
            if(reshooting) {
                this.reshooting = false;
                onVisualContextBreak(this.nativeObject);
                setMode(RECOGN_MODE_RETAKE);
            } else {
                // Leaving from detection deletes every page's files and empties the list, so
                // onDestroy reports an empty page array.
                CaptureGalleryAdapter adapter = this.pageAdapter;
                adapter.specialCount = 0;
                for(Gallery.Item item : (ArrayList<Gallery.Item>) adapter.items) {
                    item.removeAllFiles();
                }
                adapter.items.clear();
                super.onBackPressed();
            }
        }
    }
    
    /**
     * Enables edge-to-edge before super.onCreate and records this activity as instance. It reads
     * every extra written by showScanner and loads the saved auto-capture, torch and rotation
     * choices (defaults off, on and 0). It builds the root layout and camera controller and enters
     * detection from NONE, which leaves opening the camera to onResume. Only series capture gets a
     * worker thread for writing page results.
     */
    @Override
    public final void onCreate(Bundle args)
    {
        androidx.activity.EdgeToEdge.enable(this);
        super.onCreate(args);
        CaptureActivity.instance = this;
        // The title feature must be requested before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        Bundle extras = getIntent().getExtras();
        nativeObject = extras.getLong("NATIVE_OBJECT");
        statusMessage = extras.getString("STATUS_MESSAGE");
        returnAllPages = extras.getBoolean("RETURN_ALL_PAGES");
        checkingQuality = extras.getInt("CHECKING_QUALITY");
        postprocessingFilters = extras.getIntArray("POSTPROCESSING_FILTERS");
        captureSeries = extras.getBoolean("CAPTURE_SERIES");
        allowAutoCapture = extras.getBoolean("ALLOW_AUTO_CAPTURE");
        requiredMessageText = extras.getString("REQUIRED_MESSAGE_TEXT");
        filtersButtonText = extras.getString("FILTERS_BTN_TEXT");
        rotateButtonText = extras.getString("ROTATE_BTN_TEXT");
        cropButtonText = extras.getString("CROP_BTN_TEXT");
        captureIsOnText = extras.getString("CAPTURE_IS_ON_TEXT");
        captureIsOffText = extras.getString("CAPTURE_IS_OFF_TEXT");
        reshootText = extras.getString("RESHOOT_TEXT");
        doneText = extras.getString("DONE_TEXT");
        cancelText = extras.getString("CANCEL_TEXT");
        saveText = extras.getString("SAVE_TEXT");
        noneFilterText = extras.getString("NONE_FILTER_TEXT");
        textFilterText = extras.getString("TEXT_FILTER_TEXT");
        textWithImageFilterText = extras.getString("TEXT_WITH_IMAGE_FILTER_TEXT");
        completeText = extras.getString("COMPLETE_TEXT");
        imageOfText = extras.getString("IMAGE_OF_TEXT");
        editText = extras.getString("EDIT_TEXT");
        rescanButtonText = extras.getString("RESCAN_BTN_TEXT");
        removeButtonText = extras.getString("REMOVE_BTN_TEXT");
        changeOrderText = extras.getString("CHANGE_ORDER_TEXT");
        yesText = extras.getString("YES_TEXT");
        noText = extras.getString("NO_TEXT");
        rescanPageText = extras.getString("RESCAN_PAGE_TEXT");
        removePageText = extras.getString("REMOVE_PAGE_TEXT");
        accentColor = extras.getInt("ACCENT_COLOR");
        
        // Preferences private to this activity; onDestroy writes them back under the same keys.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        autoCaptureOn = preferences.getBoolean("recogn_autocapture", false);
        lightOn = preferences.getBoolean("recogn_light", true);
        rotateIndex = preferences.getInt("recogn_rotate_idx", 0);
        
        pageAdapter = new CaptureGalleryAdapter(this);
        orientationListener = new OrientationListener(this, this);
        
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(-16777216);
        rootLayout.setFitsSystemWindows(true);
        setContentView(rootLayout, new ViewGroup.LayoutParams(-1, -1));
        cameraController = new CameraController(this);
        currentPage = null;
        lastMessageTime = System.currentTimeMillis();
        // lastMessageTime is seeded just before this, so the hint built for detection lasts at
        // least 5 seconds.
        setMode(RECOGN_MODE_DETECTION);
        
        if(workHandler == null && this.captureSeries) {
            workerThread = new HandlerThread("HandlerThread");
            workerThread.start();
            workHandler = new Handler(workerThread.getLooper());
        }
    }
    
    /**
     * Releases the worker thread, orientation listener, content observer, toast and corner image.
     * Only while this is still the live instance does it save preferences and report pages,
     * because a scanner started later by showScanner has already replaced instance. The array
     * holds items minus specialCount entries, filled with non-placeholders in list order, so 4
     * items with one placeholder give 3 pages.
     */
    @Override
    public final void onDestroy()
    {
        // Detection mode adds the keep-screen-on flag.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        Handler handler = this.workHandler;
        if(handler != null) {
            // Queued page-save runnables posted by onResultShotRecognition are removed before the
            // looper quits.
            handler.removeCallbacksAndMessages(null);
            this.workHandler = null;
            this.workerThread.quit();
            this.workerThread = null;
        }
        
        OrientationEventListener listener = this.orientationListener;
        if(listener != null)
            listener.disable();
        
        this.orientationListener = null;
        this.getContentResolver().unregisterContentObserver(this.contentObserver);
        this.hideMessageView();
        
        ImageView corner = this.cornerImage;
        if(corner != null) {
            this.overlayLayout.removeView(corner);
            this.cornerImage = null;
        }
        
        if(CaptureActivity.instance == this) {
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            editor.putBoolean("recogn_autocapture", autoCaptureOn);
            editor.putBoolean("recogn_light", lightOn);
            editor.putInt("recogn_rotate_idx", rotateIndex);
            // commit writes the preferences synchronously, before completion is reported.
            editor.commit();
            
            long callbackID = this.nativeObject;
            if(callbackID != 0L) {
                boolean returnAll = this.returnAllPages;
                CaptureGalleryAdapter adapter = this.pageAdapter;
                Gallery.Item[] pages = new Gallery.Item[adapter.items.size() - adapter.specialCount];
                
                int itemCount = 0;
                for(Gallery.Item item : (ArrayList<Gallery.Item>) adapter.items) {
                    if(!item.isPlaceholder) {
                        pages[itemCount] = item;
                        itemCount++;
                    }
                }
                
                NativeOnScanCompletion(callbackID, returnAll, pages);
                // Zeroing the handle keeps the completion report to a single call.
                this.nativeObject = 0L;
            }
            
            CaptureActivity.instance = null;
        }
        
        super.onDestroy();
    }
    
    /**
     * In detection mode this turns the torch off when present and releases the camera. It clears
     * the controller's camera and parameters so that onResume opens a fresh one. Other modes have
     * already released the camera in setMode.
     */
    @Override
    public final void onPause()
    {
        if(this.mode == RECOGN_MODE_DETECTION) {
            if(this.cameraController.hasFlash())
                this.cameraController.setLight(false);
            
            CameraController controller = this.cameraController;
            Camera camera = controller.camera;
            if(camera != null) {
                camera.setPreviewCallback(null);
                controller.camera.stopPreview();
                controller.camera.release();
            }
            controller.camera = null;
            controller.cameraParameters = null;
        }
        
        super.onPause();
    }
    
    /**
     * Reopens the camera in detection mode, including on the first start, where setMode left this
     * step here. The torch button is added and lightOn applied only when the camera has a flash.
     */
    @Override
    public final void onResume()
    {
        if(this.mode == RECOGN_MODE_DETECTION) {
            cameraController.open(this.screenOrientation, this.previewView);
            if(cameraController.hasFlash()) {
                addLightButton();
                cameraController.setLight(lightOn);
            }
        }
        
        super.onResume();
    }
    
    /**
     * The orientation listener runs only between onStart and onStop.
     */
    @Override
    public final void onStart()
    {
        super.onStart();
        
        OrientationListener listener = this.orientationListener;
        if(listener != null)
            listener.enable();
    }
    
    @Override
    public final void onStop()
    {
        OrientationEventListener listener = this.orientationListener;
        if(listener != null)
            listener.disable();
        
        super.onStop();
    }
    
    /**
     * Closes the menu and shows a yes/no dialog with the rescan text. The buttons use listener
     * codes 0 and 1, and cancel and show use code 0. The dialog is kept in dialog.
     */
    public final void showRescanDialog(View view)
    {
        this.hideMenu();
        (this.dialog = new AlertDialog.Builder(this).setMessage(this.rescanPageText)
            .setPositiveButton(this.yesText, new DialogClickListener(this, 0))
            .setNegativeButton(this.noText, new DialogClickListener(this, 1))
            .setOnCancelListener(new DialogCancelListener(this, 0)).create())
            .setOnShowListener(new DialogShowListener(this, 0));
        this.dialog.show();
    }
    
    /**
     * Same as the rescan dialog, but with the remove text, button codes 2 and 3, and code 1 for
     * cancel and show.
     */
    public final void showRemoveDialog(View view)
    {
        this.hideMenu();
        (this.dialog = new AlertDialog.Builder(this).setMessage(this.removePageText)
            .setPositiveButton(this.yesText, new DialogClickListener(this, 2))
            .setNegativeButton(this.noText, new DialogClickListener(this, 3))
            .setOnCancelListener(new DialogCancelListener(this, 1)).create())
            .setOnShowListener(new DialogShowListener(this, 1));
        this.dialog.show();
    }
    
    public final void onChangeOrderClick(View view)
    {
        setMode(RECOGN_MODE_GALLERY);
    }
    
    /**
     * Adds the text done button once to the given bar. When recognising a low-quality page, the
     * caption is the save text. In review mode it goes bottom-right on the main overlay, and
     * elsewhere right-centre in the top bar.
     */
    public final void addDoneButton(FrameLayout group)
    {
        if(this.doneButton != null)
            return;
        
        doneButton = new Button(this);
        doneButton.setGravity(17);
        doneButton.setBackgroundColor(0);
        doneButton.setTextColor(-1);
        doneButton.setTransformationMethod(null);
        doneButton.setText(this.mode == RECOGN_MODE_RECOGNITION && this.currentPage.lowQuality ? saveText : doneText);
        doneButton.setOnClickListener(new ViewClickListener(this, 7));
        
        int buttonHeight = Math.round(getResources().getDisplayMetrics().density * 48);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(-2, buttonHeight);
        int marginLR = Math.round(getResources().getDisplayMetrics().density * 10);
        layoutParams1.setMargins(marginLR, 0, marginLR, 0);
        if(this.mode == RECOGN_MODE_REVIEW) {
            layoutParams1.gravity = 85;
        } else {
            layoutParams1.gravity = 21;
        }
        
        group.addView(doneButton, layoutParams1);
    }
    
    /**
     * Remembers a non-empty text as currentStatus and shows the remembered value when the status
     * view exists. The shadow of 3dp radius and 1dp offset is applied only to non-empty text.
     */
    public final void setStatusText(String text)
    {
        if(text != null && !text.isEmpty())
            this.currentStatus = text;
        
        TextView msgText = this.statusText;
        if(msgText != null) {
            msgText.setText(this.currentStatus);
            String status = this.currentStatus;
            if(status != null && !status.isEmpty()) {
                float offset = Math.round(getResources().getDisplayMetrics().density * 1);
                this.statusText.setShadowLayer(getResources().getDisplayMetrics().density * 3.0F, offset, offset, -16777216);
            } else {
                this.statusText.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
            }
        }
    }
    
    /**
     * Switches to newMode by removing every view of the old mode and building those of the new
     * one; a call with the current mode does nothing. Leaving detection releases the camera and
     * the keep-screen-on flag, and leaving retake removes the pending placeholder. Each view is
     * removed from its parent and its field set to null, the root is emptied, and mode is set
     * before the builders run, because they read mode.
     */
    public final void setMode(int newMode)
    {
        int inactiveColor = -1;
        int oldMode = this.mode;
        if(oldMode == newMode)
            return;
        
        // Coming from NONE is the first start, where onResume opens the camera.
        boolean firstStart = oldMode == RECOGN_MODE_NONE;
        if(oldMode == RECOGN_MODE_DETECTION) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            CameraController controller = this.cameraController;
            Camera camera = controller.camera;
            if(camera != null) {
                camera.setPreviewCallback(null);
                controller.camera.stopPreview();
                controller.camera.release();
            }
            controller.camera = null;
            controller.cameraParameters = null;
        } else if(oldMode == RECOGN_MODE_RETAKE) {
            // The placeholder added by showPageList is removed from the list, and the select
            // listener is dropped.
            CaptureGalleryAdapter adapter = pageAdapter;
            adapter.listener = null;
            adapter.removeItem(adapter.items.indexOf(pendingPage));
            pendingPage = null;
        }
        
        // Children are removed before the containers that hold them: the title before the top bar,
        // the photo views before the contour overlay, and the button groups before the bottom bar.
        hideMessageView();
        if(captureButton != null) {
            captureButton.setOnClickListener(null);
            rootLayout.removeView(captureButton);
            captureButton = null;
        }
        if(doneButton != null) {
            doneButton.setOnClickListener(null);
            ((FrameLayout) doneButton.getParent()).removeView(doneButton);
            doneButton = null;
        }
        if(headerView != null) {
            mainOverlay.removeView(headerView);
            headerView = null;
        }
        if(titleText != null) {
            topBar.removeView(titleText);
            titleText = null;
        }
        if(statusText != null) {
            mainOverlay.removeView(statusText);
            statusText = null;
        }
        hideMenu();
        if(menuButton != null) {
            menuButton.setOnClickListener(null);
            ((FrameLayout) menuButton.getParent()).removeView(menuButton);
            menuButton = null;
        }
        if(doneButton != null) {
            doneButton.setOnClickListener(null);
            ((FrameLayout) doneButton.getParent()).removeView(doneButton);
            doneButton = null;
        }
        removeRetakeButtons();
        if(topBar != null) {
            mainOverlay.removeView(topBar);
            topBar = null;
        }
        hideFilterPanel();
        if(pageList != null) {
            pageAdapter.listener = null;
            // The shared adapter is detached so the removed RecyclerView no longer holds it.
            pageList.setAdapter(null);
            rootLayout.removeView(pageList);
            pageList = null;
        }
        if(thumbnailList != null) {
            thumbnailList.setAdapter(null);
            mainOverlay.removeView(thumbnailList);
            thumbnailList = null;
        }
        if(counterLayout != null) {
            rootLayout.removeView(counterLayout);
            counterLayout = null;
            counterText = null;
        }
        removeRetakeButtons();
        if(autoCaptureButton != null) {
            autoCaptureButton.setOnClickListener(null);
            rootLayout.removeView(autoCaptureButton);
            autoCaptureButton = null;
        }
        if(lightButton != null) {
            lightButton.setOnClickListener(null);
            rootLayout.removeView(lightButton);
            lightButton = null;
        }
        if(messageText != null) {
            ((FrameLayout) messageText.getParent()).removeView(messageText);
            messageText = null;
        }
        if(hintText != null) {
            mainOverlay.removeView(hintText);
            hintText = null;
        }
        if(scanBoxView != null) {
            scanBoxView.setOnClickListener(null);
            rootLayout.removeView(scanBoxView);
            scanBoxView = null;
        }
        if(photoView != null) {
            // The bitmap is released from the photo view before the view leaves the overlay.
            photoView.setImageBitmap(null);
            contourOverlay.removeView(photoView);
            photoView = null;
        }
        if(contourView != null) {
            photoOverlay.removeView(contourView);
            contourView = null;
            contourOverlay.removeView(photoOverlay);
            photoOverlay = null;
        }
        if(menuButton != null) {
            menuButton.setOnClickListener(null);
            ((FrameLayout) menuButton.getParent()).removeView(menuButton);
            menuButton = null;
        }
        if(cornerImage != null) {
            overlayLayout.removeView(cornerImage);
            cornerImage = null;
        }
        if(mainOverlay != null) {
            rootLayout.removeView(mainOverlay);
            mainOverlay = null;
        }
        if(contourOverlay != null) {
            rootLayout.removeView(contourOverlay);
            contourOverlay = null;
        }
        if(cropButtonView != null) {
            cropButtonView.setOnClickListener(null);
            cropButtonView = null;
            bottomBar.removeView((View) cropGroup.getParent());
            cropGroup = null;
        }
        if(filtersButton != null) {
            filtersLabel = null;
            filtersButton.setOnClickListener(null);
            filtersButton = null;
            bottomBar.removeView((View) filtersGroup.getParent());
            filtersGroup = null;
        }
        if(rotateGroup != null) {
            rotateButton.setOnClickListener(null);
            rotateButton = null;
            bottomBar.removeView((View) rotateGroup.getParent());
            rotateGroup = null;
        }
        if(bottomBar != null) {
            bottomBar.removeAllViews();
            bottomContainer.removeView(bottomBar);
            bottomBar = null;
        }
        if(bottomContainer != null) {
            rootLayout.removeView(bottomContainer);
            bottomContainer = null;
        }
        if(overlayLayout != null) {
            rootLayout.removeView(overlayLayout);
            overlayLayout = null;
        }
        if(previewView != null) {
            rootLayout.removeView(previewView);
            previewView = null;
        }
        // Any child of the root still left is removed, so the new mode starts from an empty root.
        rootLayout.removeAllViews();
        this.mode = newMode;
        
        // Detection keeps the screen on and stacks the preview and the scan box (click code 5). In
        // a series outside a reshoot it adds the strip, overlay and counter. Then come the
        // capture, auto-capture and torch buttons, the main overlay, back button, message, start
        // hint and status.
        if(newMode == RECOGN_MODE_DETECTION) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if(previewView == null) {
                CameraController controller = this.cameraController;
                previewView = new CameraPreview(controller, controller.activity);
                previewView.addOnLayoutChangeListener(new PreviewLayoutListener(this));
                rootLayout.addView(previewView);
            }
            if(scanBoxView == null) {
                scanBoxView = new BoxOverlayView(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                params.gravity = 17;
                scanBoxView.setOnClickListener(new ViewClickListener(this, 5));
                rootLayout.addView(scanBoxView, params);
            }
            // Strip and counter appear only in series capture outside a reshoot, the same
            // condition the corner builders use for their 74dp margins.
            if(captureSeries && !reshooting) {
                showPageList();
                if(overlayLayout == null) {
                    overlayLayout = new RelativeLayout(this);
                    overlayLayout.setBackgroundColor(0);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                    rootLayout.addView(overlayLayout, params);
                }
                if(counterLayout == null) {
                    counterLayout = new FrameLayout(this);
                    ImageButton button = new ImageButton(this);
                    button.setBackgroundColor(0);
                    button.setImageDrawable(ContextCompat.getDrawable(this, 2131165449));
                    button.setOnClickListener(new ViewClickListener(this, 2));
                    button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    button.setPadding(0, 0, 0, 0);
                    int size = Math.round(getResources().getDisplayMetrics().density * 46);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
                    params.gravity = 17;
                    counterLayout.addView(button, params);
                    counterText = new TextView(this);
                    float density = getResources().getDisplayMetrics().density;
                    float spacing = 5;
                    int horizontalPadding = Math.round(density * spacing);
                    int verticalPadding = Math.round(getResources().getDisplayMetrics().density * 2);
                    counterText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    counterText.setTextSize(2, 10.0F);
                    counterText.setTextColor(-16777216);
                    counterText.setTypeface(Typeface.MONOSPACE, 1);
                    counterText.setFocusable(false);
                    counterText.setFocusableInTouchMode(false);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(-1);
                    drawable.setShape(1);
                    counterText.setBackground(drawable);
                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(-2, -2);
                    params1.gravity = 53;
                    params1.rightMargin = params1.topMargin = Math.round(getResources().getDisplayMetrics().density * spacing);
                    counterLayout.addView(counterText, params1);
                    rootLayout.addView(counterLayout, buildCorner64Params());
                    // The counter starts from the list size and stays hidden at zero.
                    updateCounter(pageAdapter.items.size());
                    counterLayout.setRotation(normalizeAngle(this.displayRotation - screenOrientation * 90));
                }
            }
            if(captureButton == null) {
                captureButton = new ImageButton(this);
                captureButton.setBackground(ContextCompat.getDrawable(this, 2131165433));
                captureButton.setImageDrawable(ContextCompat.getDrawable(this, 2131165425));
                captureButton.setOnClickListener(new ViewClickListener(this, 0));
                int padding = Math.round(getResources().getDisplayMetrics().density * 3);
                captureButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                captureButton.setPadding(padding, padding, padding, padding);
                rootLayout.addView(captureButton, buildCaptureParams());
                captureButton.setRotation(normalizeAngle(this.displayRotation - screenOrientation * 90));
            }
            if(autoCaptureButton == null && allowAutoCapture) {
                autoCaptureButton = new ImageButton(this);
                autoCaptureButton.setBackgroundResource(2131165433);
                autoCaptureButton.setImageDrawable(ContextCompat.getDrawable(this, autoCaptureOn ? 2131165432 : 2131165431));
                autoCaptureButton.setColorFilter(autoCaptureOn ? -5799 : inactiveColor);
                autoCaptureButton.setSelected(autoCaptureOn);
                autoCaptureButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                rootLayout.addView(autoCaptureButton, buildCorner56Params());
                autoCaptureButton.setOnClickListener(new ViewClickListener(this, 6));
                autoCaptureButton.setRotation(normalizeAngle(this.displayRotation - screenOrientation * 90));
            }
            // On the first start the camera is opened by onResume
            if(!firstStart) {
                this.cameraController.open(screenOrientation, previewView);
                if(this.cameraController.hasFlash()) {
                    addLightButton();
                    this.cameraController.setLight(lightOn);
                }
            }
            showMainOverlay();
            addBackButton(mainOverlay);
            showMessageText(mainOverlay);
            // The hint shows the caller's start message, with a shadow only when it has text.
            // onResultPreviewRecognition removes it 5 seconds after the last message change.
            if(hintText == null) {
                hintText = new TextView(this);
                hintText.setTextSize(2, 18.0F);
                hintText.setTextColor(-131587);
                hintText.setGravity(81);
                String text = this.statusMessage;
                TextView hint = hintText;
                if(hint != null) {
                    hint.setText(text);
                    if(text != null && !text.isEmpty()) {
                        float offset = Math.round(getResources().getDisplayMetrics().density * 1);
                        hintText.setShadowLayer(getResources().getDisplayMetrics().density * 3.0F, offset, offset, -16777216);
                    } else {
                        hintText.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
                    }
                }
                mainOverlay.addView(hintText, buildTopParams());
            }
            showStatusText();
        } else if(newMode == RECOGN_MODE_RECOGNITION) {
            // documentExtracted starts false, so onDoneClick rewrites results only for an
            // extraction done on this screen.
            documentExtracted = false;
            showContourOverlay();
            if(photoView == null) {
                photoView = new ContourImageView(this);
                photoView.setBackgroundColor(-16777216);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                params.topMargin = Math.round(getResources().getDisplayMetrics().density * 48);
                contourOverlay.addView(photoView, params);
                refreshPhoto();
            }
            // The message view with tips is added only when onResultShotRecognition decided tips
            // should show.
            if(currentPage.showTips) {
                showMessageText(contourOverlay);
            }
            if(bottomContainer == null) {
                bottomContainer = new FrameLayout(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                rootLayout.addView(bottomContainer, params);
            }
            // The bar is vertical for odd screen orientations and has 10dp padding at both ends
            // along its axis.
            if(bottomBar == null) {
                FrameLayout.LayoutParams params = buildBarParams();
                int padding = Math.round(getResources().getDisplayMetrics().density * 10);
                bottomBar = new LinearLayout(this);
                int vertical = (screenOrientation & 1) != 0 ? 1 : 0;
                bottomBar.setOrientation(vertical);
                if(vertical != 0) {
                    bottomBar.setPadding(0, padding, 0, padding);
                } else {
                    bottomBar.setPadding(padding, 0, padding, 0);
                }
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(0);
                drawable.setColor(-16777216);
                drawable.setStroke(1, -13224389);
                bottomBar.setBackground(drawable);
                bottomContainer.addView(bottomBar, params);
            }
            // Crop is offered only when the raw photo was saved, which review mode then displays;
            // click code 18.
            if(currentPage.photoSaved && cropButtonView == null) {
                cropGroup = new LinearLayout(this);
                cropGroup.setOrientation(1);
                cropGroup.setClipChildren(false);
                cropGroup.setGravity(1);
                cropButtonView = new ImageButton(this);
                cropButtonView.setBackgroundColor(0);
                cropButtonView.setImageDrawable(ContextCompat.getDrawable(this, 2131165446));
                cropButtonView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                cropButtonView.setOnClickListener(new ViewClickListener(this, 18));
                int size = Math.round(getResources().getDisplayMetrics().density * 48);
                cropGroup.addView(cropButtonView, new LinearLayout.LayoutParams(size, size));
                TextView label = new TextView(this);
                label.setTextColor(-1);
                label.setTextSize(2, 12.0F);
                label.setText(cropButtonText);
                cropGroup.addView(label, new LinearLayout.LayoutParams(-2, -2));
                ViewGroup frame = new FrameLayout(this);
                int width = Math.round(getResources().getDisplayMetrics().density * 68);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, -2);
                params.gravity = 17;
                frame.addView(cropGroup, params);
                LinearLayout.LayoutParams barParams;
                if(bottomBar.getOrientation() == 1) {
                    barParams = new LinearLayout.LayoutParams(-2, -1);
                } else {
                    barParams = new LinearLayout.LayoutParams(-1, -2);
                }
                barParams.weight = 1.0F;
                barParams.gravity = 17;
                bottomBar.addView(frame, barParams);
                cropGroup.setRotation(normalizeAngle(this.displayRotation - screenOrientation * 90));
            }
            // With a captured document the filters and rotate buttons appear at once; otherwise
            // onResultExtractDocument adds them when capture turns true.
            if(currentPage.mDocIsCaptured) {
                if(postprocessingFilters.length > 1) {
                    showFiltersButton();
                }
                showRotateButton();
            }
            showMainOverlay();
            showTopBar();
            showTitleText(editText);
            showStatusText();
            adjustPhotoMargins();
        } else if(newMode == RECOGN_MODE_RETAKE) {
            // Retake shows the current page's photo, the strip with its placeholder, the header
            // with the complete action (code 1), and the top bar with the menu button. The
            // complete caption is hidden at rotations 90 and 270.
            showContourOverlay();
            if(photoView == null) {
                photoView = new ContourImageView(this);
                photoView.setBackgroundColor(-16777216);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                params.topMargin = Math.round(getResources().getDisplayMetrics().density * 48);
                contourOverlay.addView(photoView, params);
                refreshPhoto();
            }
            showPageList();
            showMainOverlay();
            if(headerView == null) {
                headerView = LayoutInflater.from(this).inflate(2131427372, null);
                int rotation = this.displayRotation;
                boolean horizontal = rotation == 0 || rotation == 180;
                TextView completeLabel = headerView.findViewById(2131230805);
                completeLabel.setText(completeText);
                completeLabel.setVisibility(horizontal ? 0 : 8);
                headerView.findViewById(2131230803).setOnClickListener(new ViewClickListener(this, 1));
                mainOverlay.addView(headerView, buildHeaderParams());
            }
            showTopBar();
            showMessageText(mainOverlay);
            int index = pageAdapter.items.indexOf(currentPage);
            // The total subtracts the placeholder that showPageList added. With 3 pages plus the
            // placeholder and currentPage at index 1, the format gets 2 and 3.
            showTitleText(String.format(imageOfText, index + 1, pageAdapter.items.size() - 1));
            showStatusText();
            adjustPhotoMargins();
        } else if(newMode == RECOGN_MODE_REVIEW) {
            // Review shows the raw photo inside a layer rotated by the page's combined step.
            // Rotation 1 with rotateIndex 2 gives (1 + 2) % 4 * 90 = 270 degrees. A 48dp bottom
            // margin is left.
            showContourOverlay();
            if(contourView == null) {
                photoOverlay = new RotatableFrameLayout(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                params.gravity = 17;
                params.bottomMargin = Math.round(getResources().getDisplayMetrics().density * 48);
                RotatableFrameLayout overlay = photoOverlay;
                Gallery.Item page = currentPage;
                overlay.rotation = (page.rotation + page.rotateIndex) % 4 * 90;
                overlay.requestLayout();
                contourOverlay.addView(photoOverlay, params);
                contourView = new ContourImageView(this);
                contourView.setBackgroundColor(-16777216);
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(-1, -1);
                photoOverlay.addView(contourView, params1);
                if(page.photoUri == null) {
                    page.photoUri = Uri.parse(page.getPhotoPath());
                }
                contourView.setImageURI(page.photoUri);
                float[] contour = page.contour;
                // The stored contour is used when there is one. With none and a saved photo, the
                // native side supplies a contour for the photo's pixel size, which needs the view
                // to hold a BitmapDrawable.
                if(contour != null) {
                    contourView.setContour(contour);
                } else if(page.photoSaved) {
                    Bitmap bitmap = ((BitmapDrawable) contourView.getDrawable()).getBitmap();
                    float[] contourForPhoto = getContourForPhoto(nativeObject, bitmap.getWidth(), bitmap.getHeight());
                    contourView.setContour(contourForPhoto);
                }
            }
            showMainOverlay();
            addBackButton(mainOverlay);
            addDoneButton(mainOverlay);
            showStatusText();
        } else if(newMode == RECOGN_MODE_GALLERY) {
            // Gallery mode shows a grid over a ReorderAdapter built from the page list. Dragging
            // in all four directions (ItemTouchHelper flags 1, 2, 4 and 8, adding up to 15)
            // reorders it, and onDoneClick copies the new order back.
            showMainOverlay();
            if(thumbnailList == null) {
                thumbnailList = new GridRecyclerView(this);
                thumbnailList.setHasFixedSize(true);
                thumbnailList.setItemAnimator(new DefaultItemAnimator());
                ReorderAdapter adapter = new ReorderAdapter(this, pageAdapter.items);
                thumbnailList.setAdapter(adapter);
                ReorderCallback callback = new ReorderCallback();
                callback.setDefaultDragDirs(15);
                ItemTouchHelper helper = new ItemTouchHelper(callback);
                helper.attachToRecyclerView(thumbnailList);
                adapter.itemTouchHelper = helper;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                params.topMargin = Math.round(getResources().getDisplayMetrics().density * 48);
                mainOverlay.addView(thumbnailList, params);
                adapter.notifyDataSetChanged();
                thumbnailList.scrollToPosition(0);
            }
            showTopBar();
            showTitleText(changeOrderText);
            showStatusText();
        }
    }
    
    /**
     * Adds the message view once to the given overlay, placed by buildBottomParams. The colour
     * depends on whether detection is the current mode. The view is prefilled with the current
     * page's tips when they are to be shown.
     */
    public final void showMessageText(FrameLayout overlay)
    {
        if(this.messageText != null)
            return;
        
        this.messageText = new TextView(this);
        this.messageText.setTextSize(2, 18.0F);
        this.messageText.setTextColor(mode == RECOGN_MODE_DETECTION ? -1 : -256);
        this.messageText.setGravity(81);
        
        Gallery.Item page = this.currentPage;
        if(page != null && page.showTips)
            this.setMessageText(page.tips);
        
        overlay.addView(this.messageText, buildBottomParams());
    }
    
    /**
     * Sets the text when the view exists. A 4dp shadow with 1dp offset is applied only to
     * non-empty text and removed otherwise.
     */
    public final void setMessageText(String text)
    {
        TextView msgText = this.messageText;
        if(msgText != null) {
            msgText.setText(text);
            
            if(text != null && !text.isEmpty()) {
                float offset = Math.round(getResources().getDisplayMetrics().density * 1);
                this.messageText.setShadowLayer(getResources().getDisplayMetrics().density * 4.0F, offset, offset, -16777216);
            } else {
                this.messageText.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
            }
        }
    }
    
    /**
     * Writes the captured bytes to the page's photo path and records whether that worked; null
     * bytes or an I/O error leave photoSaved false. When the strip exists, InvisibilityRunnable
     * with code 1 runs through runOnUiThread, on the UI thread whatever thread calls this. The
     * native processor then gets the page path, a rotation code, the page's rotation step and its
     * filter code.
     */
    public final void onPhotoBytes(byte[] bytes)
    {
        if(pageList != null) {
            runOnUiThread(new InvisibilityRunnable(this, 1));
        }
        Gallery.Item page = currentPage;
        boolean saved = false;
        if(bytes != null) {
            File file = new File(page.getPhotoPath());
            FileOutputStream stream = null;
            try {
                // An existing file is written over from the start.
                if(file.exists() || file.createNewFile()) {
                    stream = new FileOutputStream(file);
                    stream.write(bytes);
                    saved = true;
                }
            } catch(IOException e) {
                e.printStackTrace();
            } finally {
                if(stream != null) {
                    try {
                        stream.close();
                    } catch(IOException e) {
                    }
                }
            }
        }
        page.photoSaved = saved;
        
        String path = page.pagePath;
        // Map the device rotation to the rotation code of the native processor
        int rotation;
        // deviceRotation 1 maps to 0, 2 to 3 and 3 to 2. Any other value, including 0, maps to 1.
        switch(this.deviceRotation) {
            case 1:
                rotation = 0;
                break;
            case 2:
                rotation = 3;
                break;
            case 3:
                rotation = 2;
                break;
            default:
                rotation = 1;
                break;
        }
        processPhoto(nativeObject, path, rotation, page.rotateIndex, postprocessingFilters[page.filterIndex]);
    }
    
    /**
     * Shows the count and hides the counter at 0. When the visibility changes, the animation is
     * cleared and the control rotation set again, so the counter appears at the current angle.
     */
    public final void updateCounter(int count)
    {
        TextView view = counterText;
        if(view != null) {
            view.setText(Integer.toString(count));
            int visibility = count > 0 ? 0 : 8;
            if(visibility != counterLayout.getVisibility()) {
                counterLayout.clearAnimation();
                counterLayout.setRotation(normalizeAngle(displayRotation - screenOrientation * 90));
                counterLayout.setVisibility(visibility);
            }
        }
    }
    
    /**
     * Adds a full-size centred status view to the main overlay once. It shows the remembered
     * currentStatus, so the status carries over a mode change.
     */
    public final void showStatusText()
    {
        if(statusText != null)
            return;
        
        this.statusText = new TextView(this);
        this.statusText.setTextSize(2, 16.0F);
        this.statusText.setTextColor(-1);
        this.statusText.setGravity(17);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -1);
        this.mainOverlay.addView(this.statusText, layoutParams2);
        this.setStatusText(this.currentStatus);
    }
    
    /**
     * Writes the encoded scanning result to path. Only when the write succeeds is the strip entry
     * at index updated on the UI thread. It runs on the worker thread for new series pages and
     * directly for retaken or edited pages.
     */
    public final void onPageSaved(int index, String path, String scanningResult)
    {
        if(FileUtils.writeFile(path, FileUtils.encodeResult(CaptureGalleryAdapter.resultKey,
            CaptureGalleryAdapter.resultParameters, scanningResult))) {
            runOnUiThread(new PageUpdatedRunnable(this, index));
        }
    }
    
    /**
     * Creates the title in the top bar once, then sets its text; topBar must exist. The 64dp side
     * margins cover the 48dp back and menu buttons with their 10dp margins.
     */
    public final void showTitleText(String text)
    {
        if(this.titleText == null) {
            this.titleText = new TextView(this);
            this.titleText.setTextSize(2, 16.0F);
            this.titleText.setTextColor(-1);
            this.titleText.setGravity(17);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            layoutParams.gravity = 49;
            layoutParams.leftMargin = layoutParams.rightMargin = Math.round(getResources().getDisplayMetrics().density * 64);
            this.topBar.addView(this.titleText, layoutParams);
        }
        
        TextView title = this.titleText;
        if(title != null)
            title.setText(text);
    }
    
    public final void onCropClick(View view)
    {
        setMode(RECOGN_MODE_REVIEW);
    }
    
    /**
     * Confirms the current screen. Recognition first removes its controls. It closes the scanner
     * with the pages discarded when nothing was captured. Otherwise it reports the page and either
     * saves it into the series or closes keeping pages. Review stores an edited contour and
     * re-extracts. Gallery adopts the new page order. Review returns to recognition, and gallery
     * to retake.
     */
    public final void onDoneClick(View view)
    {
        int mode = this.mode;
        if(mode == RECOGN_MODE_RECOGNITION) {
            if(cropButtonView != null) {
                cropButtonView.setOnClickListener(null);
                cropButtonView = null;
                bottomBar.removeView((View) cropGroup.getParent());
                cropGroup = null;
            }
            removeRetakeButtons();
            if(doneButton != null) {
                doneButton.setOnClickListener(null);
                ((FrameLayout) doneButton.getParent()).removeView(doneButton);
                doneButton = null;
            }
            if(filtersButton != null) {
                hideFilterPanel();
                filtersLabel = null;
                filtersButton.setOnClickListener(null);
                filtersButton = null;
                bottomBar.removeView((View) filtersGroup.getParent());
                filtersGroup = null;
            }
            if(rotateGroup != null) {
                rotateButton.setOnClickListener(null);
                rotateButton = null;
                bottomBar.removeView((View) rotateGroup.getParent());
                rotateGroup = null;
            }
            hideMessageView();
            Gallery.Item page = currentPage;
            // Neither a document nor a photo exists, so the scanner closes and discards pages.
            if(!page.mDocIsCaptured && !page.photoSaved) {
                closeScanner(true);
            } else {
                String scanningResult = page.getScanningResult();
                NativePageRecognitionResult(nativeObject, scanningResult, page.mID, page.mDocIsCaptured,
                    page.contourEdited, page.mGeneralizedQuality, page.mPerspectiveDistortionQuality,
                    page.mWhitePaperQuality, page.mTextContrastQuality, page.mBorderQuality, page.mTips);
                if(captureSeries) {
                    savePageForPostprocessing(nativeObject);
                    // A confirmed edit deletes the three backups. When a new document was
                    // extracted here, the old result files are deleted and the result is written
                    // again before returning to retake.
                    if(editingPage) {
                        Gallery.Item edited = currentPage;
                        FileUtils.deleteFile(Gallery.Item.toBackupPath(edited.getSourcePath()));
                        FileUtils.deleteFile(Gallery.Item.toBackupPath(edited.getIntermediatePath()));
                        FileUtils.deleteFile(Gallery.Item.toBackupPath(edited.getDocumentPath()));
                        if(documentExtracted) {
                            Gallery.Item extracted = currentPage;
                            if(!extracted.isPlaceholder) {
                                FileUtils.deleteFile(extracted.getResultPath());
                                FileUtils.deleteFile(extracted.getSecondaryResultPath());
                            }
                            String path = currentPage.getResultPath();
                            String result = currentPage.getScanningResult();
                            onPageSaved(pageAdapter.items.indexOf(currentPage), path, result);
                        }
                        setMode(RECOGN_MODE_RETAKE);
                    } else {
                        // A new series page leaves currentPage null and returns to detection for
                        // the next shot.
                        currentPage = null;
                        setMode(RECOGN_MODE_DETECTION);
                    }
                } else {
                    closeScanner(false);
                }
            }
        } else if(mode == RECOGN_MODE_REVIEW) {
            // The contour counts as changed when there was none before or any coordinate differs,
            // compared element by element over the new array's length.
            float[] contour = contourView.getContour();
            if(contour != null) {
                boolean changed = true;
                if(currentPage.contour != null) {
                    changed = false;
                    for(int i = 0; i < contour.length; i++) {
                        if(contour[i] != currentPage.contour[i]) {
                            changed = true;
                            break;
                        }
                    }
                }
                if(changed) {
                    Gallery.Item page = currentPage;
                    // A user-set contour turns off the quality warning and the tips, and
                    // onResultShotRecognition also skips its quality rules for it.
                    page.contourEdited = true;
                    page.contour = contour;
                    page.lowQuality = false;
                    page.showTips = false;
                    extractDocumentEx(nativeObject, contour, (page.rotation + page.rotateIndex) % 4,
                        postprocessingFilters[page.filterIndex]);
                }
            }
            setMode(RECOGN_MODE_RECOGNITION);
        } else if(mode == RECOGN_MODE_GALLERY) {
            // Only the first differing position is needed to see that the order changed. The
            // selected item is looked up by identity in the new list before it replaces the
            // adapter's list. When nothing moved, the list stays untouched.
            ReorderAdapter adapter = (ReorderAdapter) thumbnailList.getAdapter();
            int size = adapter.originalItems.size();
            for(int i = 0; i < size; i++) {
                ArrayList reordered = adapter.items;
                if(adapter.originalItems.get(i) == reordered.get(i))
                    continue;
                
                CaptureGalleryAdapter pages = pageAdapter;
                int selected;
                Gallery.Item selectedItem;
                if(pages.selectionEnabled && (selected = pages.selectedIndex) != -1) {
                    selectedItem = (Gallery.Item) pages.items.get(selected);
                } else {
                    selectedItem = null;
                }
                if(selectedItem != null) {
                    pages.selectedIndex = reordered.indexOf(selectedItem);
                }
                pages.items = reordered;
                pages.notifyDataSetChanged();
                break;
            }
            setMode(RECOGN_MODE_RETAKE);
        }
    }
    
    /**
     * Ignored while paused or busy. The message is cleared, and the controller is asked to capture
     * with true.
     */
    public final void onCaptureClick(View view)
    {
        if(cameraController.paused || busy)
            return;
        
        setMessageText(null);
        cameraController.requestCapture(true);
    }
    
    /**
     * Detaches the strip and header before closing, keeping the pages.
     */
    public final void onCompleteClick(View view)
    {
        removeRetakeButtons();
        if(headerView != null) {
            mainOverlay.removeView(headerView);
            headerView = null;
        }
        if(pageList != null) {
            pageAdapter.listener = null;
            pageList.setAdapter(null);
            rootLayout.removeView(pageList);
            pageList = null;
        }
        closeScanner(false);
    }
    
    /**
     * Replaces any toast with a new one at the bottom of the main overlay. It has 20dp side
     * margins, sits 100dp up, and has a rounded 12dp background in backgroundColor. It fades in
     * over the platform's short animation time. After duration milliseconds, InvisibilityRunnable
     * with code 0 is run.
     */
    public final void showMessage(int backgroundColor, String text, long duration)
    {
        this.hideMessageView();
        ((TextView) (this.toastView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131427385, null))
            .findViewById(2131230948)).setText(text);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 81;
        layoutParams.leftMargin = layoutParams.rightMargin = Math.round(getResources().getDisplayMetrics().density * 20);
        layoutParams.bottomMargin = Math.round(getResources().getDisplayMetrics().density * 100);
        this.mainOverlay.addView(this.toastView, layoutParams);
        this.animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        GradientDrawable textBackground = new GradientDrawable();
        textBackground.setShape(0);
        textBackground.setColor(backgroundColor);
        textBackground.setCornerRadius(Math.round(getResources().getDisplayMetrics().density * 12));
        this.toastView.setBackground(textBackground);
        this.toastView.setAlpha(0.0F);
        this.toastView.setVisibility(0);
        this.toastView.animate().alpha(1.0F).setDuration(this.animDuration).setListener(null);
        this.rootLayout.postDelayed(new InvisibilityRunnable(this, 0), duration);
    }
    
    /**
     * Animates a view between two rotations about its centre, keeping the end state. The view's
     * own rotation is reset to 0 because the animation carries the angle. From 0 to 270 becomes
     * 360 to 270, a 90 degree turn back instead of 270 forward, and 270 to 0 becomes 270 to 360.
     */
    public static void animateRotation(View view, int fromDegrees, int toDegrees)
    {
        if(view == null)
            return;
        
        view.setRotation(0.0F);
        float pivotX = view.getWidth() >> 1;
        float pivotY = view.getHeight() >> 1;
        // Rotate through the shortest way between 0 and 270 degrees
        if(fromDegrees == 0 && toDegrees == 270) {
            fromDegrees = 360;
        } else if(fromDegrees == 270 && toDegrees == 0) {
            toDegrees = 360;
        }
        Animation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        view.startAnimation(animation);
    }
    
    /**
     * Adds the back icon except in review and single-capture recognition of a low-quality page.
     * Those cases get the text retake button instead, which shows cancel in review and reshoot
     * otherwise (code 4). The back icon differs for single recognition, retake and the remaining
     * modes, and sits left-centre in recognition and top-left elsewhere.
     */
    public final void addBackButton(FrameLayout group)
    {
        int mode = this.mode;
        int defaultGravity = 51;
        if(mode != RECOGN_MODE_REVIEW && (mode != RECOGN_MODE_RECOGNITION || !currentPage.lowQuality || captureSeries)) {
            if(backButton == null) {
                backButton = new ImageButton(this);
                backButton.setBackgroundColor(0);
                backButton.setImageDrawable(ContextCompat.getDrawable(this,
                    !captureSeries && this.mode == RECOGN_MODE_RECOGNITION ? 2131165447
                        : this.mode == RECOGN_MODE_RETAKE ? 2131165463 : 2131165445));
                backButton.setOnClickListener(new ViewClickListener(this, 3));
                int size = Math.round(getResources().getDisplayMetrics().density * 48);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
                int marginLR = Math.round(getResources().getDisplayMetrics().density * 10);
                params.setMargins(marginLR, 0, marginLR, 0);
                params.gravity = mode == RECOGN_MODE_RECOGNITION ? 19 : defaultGravity;
                group.addView(backButton, params);
            }
        } else if(retakeButton == null) {
            retakeButton = new Button(this);
            retakeButton.setGravity(17);
            retakeButton.setBackgroundColor(0);
            retakeButton.setTextColor(-14989);
            retakeButton.setTransformationMethod(null);
            retakeButton.setText(this.mode == RECOGN_MODE_REVIEW ? cancelText : reshootText);
            retakeButton.setOnClickListener(new ViewClickListener(this, 4));
            int buttonHeight = Math.round(getResources().getDisplayMetrics().density * 48);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, buttonHeight);
            int marginLR = Math.round(getResources().getDisplayMetrics().density * 10);
            params.setMargins(marginLR, 0, marginLR, 0);
            params.gravity = this.mode == RECOGN_MODE_REVIEW ? 83 : defaultGravity;
            group.addView(retakeButton, params);
        }
    }
    
    /**
     * Toggles the torch unless paused or busy, updates the icon, tint and selected state, and
     * applies it to the camera. onDestroy saves the choice.
     */
    public final void onLightClick(View view)
    {
        if(cameraController.paused || busy)
            return;
        
        boolean wasOn = lightOn;
        lightOn = !wasOn;
        lightButton.setImageDrawable(ContextCompat.getDrawable(this, !wasOn ? 2131165455 : 2131165454));
        lightButton.setColorFilter(lightOn ? -5799 : -1);
        lightButton.setSelected(lightOn);
        cameraController.setLight(lightOn);
    }
    
    public final void onMenuCancelClick(View view)
    {
        hideMenu();
    }
    
    /**
     * A tap on the scan box requests a capture with false, while the capture button passes true.
     */
    public final void onPreviewClick(View view)
    {
        cameraController.requestCapture(false);
    }
    
    /**
     * Covers the main overlay with a menu layer once; a tap on the background uses code 12. The
     * edit, rescan, remove and cancel buttons get the caller's captions and codes 13, 14, 15 and
     * 17. Accent colour is applied to all except remove.
     */
    public final void showMenuOverlay(View view)
    {
        if(menuOverlay != null)
            return;
        
        menuOverlay = new FrameLayout(this);
        menuOverlay.setBackgroundColor(1711276032);
        menuOverlay.setClickable(true);
        menuOverlay.setOnClickListener(new ViewClickListener(this, 12));
        LayoutInflater.from(this).inflate(2131427373, menuOverlay);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(-1, -1);
        layout.gravity = 17;
        mainOverlay.addView(menuOverlay, layout);
        
        Button editButton = menuOverlay.findViewById(2131230883);
        editButton.setText(editText);
        editButton.setTextColor(accentColor);
        editButton.setOnClickListener(new ViewClickListener(this, 13));
        
        Button rescanButton = menuOverlay.findViewById(2131230885);
        rescanButton.setText(rescanButtonText);
        rescanButton.setTextColor(accentColor);
        rescanButton.setOnClickListener(new ViewClickListener(this, 14));
        
        Button removeButton = menuOverlay.findViewById(2131230884);
        removeButton.setText(removeButtonText);
        removeButton.setOnClickListener(new ViewClickListener(this, 15));
        
        Button orderButton = menuOverlay.findViewById(2131230882);
        orderButton.setText(changeOrderText);
        orderButton.setTextColor(accentColor);
        // In retake mode the list includes the placeholder, so more than 2 items means at least 2
        // real pages. With fewer, there is nothing to reorder and the button is hidden.
        if(pageAdapter.items.size() > 2) {
            orderButton.setVisibility(0);
            orderButton.setOnClickListener(new ViewClickListener(this, 16));
        } else {
            orderButton.setVisibility(8);
        }
        
        Button menuCancelButton = menuOverlay.findViewById(2131230881);
        menuCancelButton.setText(cancelText);
        menuCancelButton.setTextColor(accentColor);
        menuCancelButton.setOnClickListener(new ViewClickListener(this, 17));
    }
    
    /**
     * Starts editing the current page in recognition mode. Unless it is a placeholder, the source,
     * intermediate and document files are copied to backup paths and the page fields snapshotted
     * into tempPage. onBackPressed restores both on cancel, and onDoneClick deletes the backups on
     * confirm.
     */
    public final void onEditPageClick(View view)
    {
        editingPage = true;
        Gallery.Item page = currentPage;
        if(!page.isPlaceholder) {
            // Back up the page files so that editing can be cancelled
            String sourcePath = page.getSourcePath();
            FileUtils.copyFile(sourcePath, Gallery.Item.toBackupPath(sourcePath));
            String intermediatePath = page.getIntermediatePath();
            FileUtils.copyFile(intermediatePath, Gallery.Item.toBackupPath(intermediatePath));
            String documentPath = page.getDocumentPath();
            FileUtils.copyFile(documentPath, Gallery.Item.toBackupPath(documentPath));
            tempPage.copyFrom(page);
        }
        setMode(RECOGN_MODE_RECOGNITION);
    }
    
    // Brings the angle to the range below 360, with a 90 degree shift for devices that are not naturally landscape
    public final int normalizeAngle(int n)
    {
        // With naturalLandscape false, displayRotation 0 and screenOrientation 0 give 0 + 450 =
        // 450, then 90. With screenOrientation 1 they give -90 + 450 = 360, then 0. The inputs
        // used here are no lower than -270, so the sum stays non-negative.
        int angle;
        if(naturalLandscape) {
            angle = n + 360;
        } else {
            angle = n + 450;
        }
        while(angle >= 360) {
            angle -= 360;
        }
        return angle;
    }
    
    /**
     * Called from onDestroy with the non-placeholder pages, while nativeObject is non-zero.
     */
    public static native void NativeOnScanCompletion(long nativeObject, boolean returnAllPages, Gallery.Item[] pages);
    
    /**
     * Called for each series shot unless all pages are returned at the end, and from onDoneClick
     * for a confirmed recognition page.
     */
    public static native void NativePageRecognitionResult(long nativeObject, String pagePath, int pageID,
        boolean booleanDocIsCaptured, boolean booleanRecognized, float floatGeneralizedQuality,
        float floatPerspectiveDistortionQuality, float floatWhitePaperQuality, float floatTextContrastQuality,
        float floatBorderQuality, long twoRecogTips);
    
    /**
     * Called by openPages with the page path before retake mode is shown.
     */
    public static native void backToPagePostprocessing(long nativeObject, String path);
    
    /**
     * Called by rotatePage and by a confirmed contour edit with mainRotation (rotation +
     * rotateIndex) % 4 and the page's filter code.
     */
    public static native void extractDocumentEx(long nativeObject, float[] contour, int mainRotation, int filter);
    
    /**
     * Called by review mode with the photo bitmap's pixel size when a page has no stored contour.
     */
    public static native float[] getContourForPhoto(long nativeObject, int width, int height);
    
    /**
     * Called before leaving detection after a shot, when opening the pages, when a reshoot ends,
     * and after a retaken page is saved.
     */
    public static native void onVisualContextBreak(long nativeObject);
    
    /**
     * Called by onPhotoBytes once the photo file has been written or has failed to be written.
     */
    public static native void processPhoto(long nativeObject, String path, int rotation, int mainRotation, int filter);
    
    public static native void processPreview(long nativeObject, byte[] bytes, int screenOrientation, int caretPosition);
    
    /**
     * Called after each series shot and on a confirmed recognition page in series capture.
     */
    public static native void savePageForPostprocessing(long nativeObject);
}
