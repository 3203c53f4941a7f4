/*
 * Runs scanning on the capture screen by linking the camera, a DecodeWorkerThread and the
 * activity's views. The constructor starts the worker thread and registers itself with the
 * CameraManager. handleMessage then acts on three message codes: a restart that begins frame
 * requests, a decoded result, and a miss that asks for the next frame. For some format families a
 * read counts only after three reads, and the accepted text is chosen by a vote over a three-slot
 * ring of recent reads. An accepted result triggers the beep or vibration, marks points on a
 * thumbnail, broadcasts the text inside the app's own package, animates the thumbnail, and
 * schedules a restart 2000 ms later.
 */
package app.barcode;

import barcode.BarcodeAnimationListener;
import barcode.BarcodeFormats;
import barcode.BarcodePoint;
import barcode.DecodeWorkerThread;
import barcode.DecodedBarcode;
import barcode.RecentRead;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.oldcamera.CameraManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CaptureHandler extends Handler {

    public final CaptureActivity activity;
    public final DecodeWorkerThread decodeThread;
    public final CameraManager cameraManager;
    /**
     * Holds 2 after construction and after an accepted result, and 1 while frames are being
     * requested. A restart message acts only in state 2, so a repeated restart during scanning is
     * ignored.
     */
    public int state;
    /**
     * Counts reads in families 2 and 8 since the last accepted result. A miss message resets it to
     * 0, so the three reads must arrive with no miss between them.
     */
    public int repeatCount;
    /**
     * A ring buffer that resultIndex fills as 0, 1, 2, 0, and so on. The slots are objects that
     * are rewritten in place, so the vote always sees exactly three entries.
     */
    public final RecentRead[] recentResults = new RecentRead[3];
    public int resultIndex;

    public CaptureHandler(CaptureActivity activity, 
                          CameraManager cameraManager, 
                          int[] decodeTypes) {
        this.activity = activity;
        DecodeWorkerThread decodeThread = new DecodeWorkerThread(activity, activity.viewfinderView, decodeTypes);
        this.decodeThread = decodeThread;
        decodeThread.start();
        state = 2;

        // Before any real read arrives, each slot is filled with empty text and format 3.
        for (int i = 0; i < 3; i++) {
            RecentRead slot = new RecentRead();
            slot.text = "";
            slot.format = 3;
            recentResults[i] = slot;
        }

        this.cameraManager = cameraManager;
        // Gives the camera manager a reference back to this handler.
        cameraManager.captureHandler = this;
    }

    /**
     * Returns the key with the highest count, or null for an empty map. With equal counts the
     * first key met wins, and HashMap iteration order is not fixed. Example: {A:2, B:1} gives A.
     */
    public static RecentRead findMostFrequent(HashMap<RecentRead, Integer> freqMap) {
        RecentRead bestKey = null;
        int bestCount = 0;
        for (Map.Entry<RecentRead, Integer> entry : freqMap.entrySet()) {
            if (entry.getValue() > bestCount) {
                bestKey = entry.getKey();
                bestCount = entry.getValue();
            }
        }
        return bestCount > 0 ? bestKey : null;
    }

    @Override
    public final void handleMessage(Message message) {
        int messageType = message.what;
        CaptureActivity captureActivity = this.activity;
        DecodeWorkerThread decodeThread = this.decodeThread;
        CameraManager cameraManager = this.cameraManager;
        if (messageType == 2131230888) {
            Log.d("CaptureHandler", "Got restart preview message");
            if (this.state == 2) {
                this.state = 1;
                try {
                    // requestPreviewFrame needs decodeThread.handler, and the latch holds this
                    // thread until the worker has created that handler. If the wait is
                    // interrupted, the request still goes ahead.
                    decodeThread.handlerInitLatch.await();
                } catch (InterruptedException ignored) {
                }
                cameraManager.requestPreviewFrame(decodeThread.handler);
                captureActivity.viewfinderView.invalidate();
            }
        } else if (messageType == 2131230821) {
            DecodedBarcode rawResult = (DecodedBarcode) message.obj;
            StringBuilder log = new StringBuilder("Got result. ");
            String formatName;
            // The format name is used only in the debug log line.
            switch (rawResult.format) {
                case 1 -> formatName = "AZTEC";
                case 2 -> formatName = "CODABAR";
                case 3 -> formatName = "CODE_39";
                case 4 -> formatName = "CODE_93";
                case 5 -> formatName = "CODE_128";
                case 6 -> formatName = "DATA_MATRIX";
                case 7 -> formatName = "EAN_8";
                case 8 -> formatName = "EAN_13";
                case 9 -> formatName = "ITF";
                case 10 -> formatName = "MAXICODE";
                case 11 -> formatName = "PDF_417";
                case 12 -> formatName = "QR_CODE";
                case 13 -> formatName = "RSS_14";
                case 14 -> formatName = "RSS_EXPANDED";
                case 15 -> formatName = "UPC_A";
                case 16 -> formatName = "UPC_E";
                case 17 -> formatName = "UPC_EAN_EXTENSION";
                default -> formatName = "null";
            }
            log.append(formatName)
                    .append(" #").append(this.repeatCount).append(": ")
                    .append(rawResult.text);
            Log.d("CaptureHandler", log.toString());
            // The read is copied into the current slot, then the index moves on. Example: with
            // resultIndex 2, slot 2 is written and the index wraps to 0.
            RecentRead entry = this.recentResults[this.resultIndex];
            entry.text = rawResult.text;
            entry.format = rawResult.format;
            this.resultIndex = (this.resultIndex + 1) % 3;
            int family = BarcodeFormats.familyOf(entry.format);
            DecodedBarcode result = rawResult;
            // Results of these families are only accepted once three reads are collected.
            if (family == 2 || family == 8) {
                this.repeatCount++;
                if (this.repeatCount >= 3) {
                    // The first vote counts only slots whose family is neither 2 nor 8. Keys are
                    // matched by RecentRead's equals and hashCode. Example: slots [X in family 1,
                    // Y in family 2, Y in family 2] give {X:1}, so X is returned.
                    HashMap<RecentRead, Integer> freqMap = new HashMap<>();
                    for (int i = 0; i < 3; i++) {
                        RecentRead candidate = this.recentResults[i];
                        int candidateFamily = BarcodeFormats.familyOf(candidate.format);
                        if (candidateFamily != 2 && candidateFamily != 8) {
                            if (freqMap.containsKey(candidate)) {
                                freqMap.put(candidate, freqMap.get(candidate) + 1);
                            } else {
                                freqMap.put(candidate, 1);
                            }
                        }
                    }
                    RecentRead best = findMostFrequent(freqMap);
                    // If every slot is in family 2 or 8, the vote is taken again over all three
                    // slots.
                    if (best == null) {
                        HashMap<RecentRead, Integer> freqMap2 = new HashMap<>();
                        for (int i = 0; i < 3; i++) {
                            RecentRead candidate = this.recentResults[i];
                            if (freqMap2.containsKey(candidate)) {
                                freqMap2.put(candidate, freqMap2.get(candidate) + 1);
                            } else {
                                freqMap2.put(candidate, 1);
                            }
                        }
                        best = findMostFrequent(freqMap2);
                    }
                    if (best == null) {
                        result = null;
                    } else {
                        // result is the same object as rawResult, so the winning slot's text and
                        // format become the accepted result.
                        rawResult.text = best.text;
                        rawResult.format = best.format;
                    }
                } else {
                    // Fewer than three reads so far: the read is held back and another frame is
                    // requested below.
                    result = null;
                }
            }
            if (result != null) {
                // Resetting to state 2 lets the delayed restart message sent below resume frame
                // requests.
                this.repeatCount = 0;
                this.state = 2;
                Bitmap previewBitmap = null;
                float previewScale = 1.0f;
                Bundle bundle = message.getData();
                // The bundle carries the thumbnail built in DecodeHandler. previewScale maps crop
                // coordinates onto it. Example: width 320 over a source width of 640 gives 0.5.
                if (bundle != null) {
                    int[] previewPixels = bundle.getIntArray("barcode_thumbnail");
                    int previewWidth = bundle.getInt("barcode_thumbnail_width");
                    int previewHeight = bundle.getInt("barcode_thumbnail_height");
                    int sourceWidth = bundle.getInt("barcode_source_width");
                    if (previewPixels != null) {
                        previewScale = (float) previewWidth / sourceWidth;
                        // The bitmap is copied into a mutable one because the canvas draws the
                        // result points onto it.
                        previewBitmap = Bitmap.createBitmap(previewPixels, 0, previewWidth,
                                        previewWidth, previewHeight, Bitmap.Config.ARGB_8888)
                                .copy(Bitmap.Config.ARGB_8888, true);
                    }
                }
                Log.d("CaptureHandler", "Return result: " + result.text);
                captureActivity.inactivityTimer.restart();
                // The beep, vibration and point drawing all happen only when the message brought a
                // thumbnail.
                if (previewBitmap != null) {
                    BeepManager beepManager = captureActivity.beepManager;
                    if (beepManager.playBeep) {
                        MediaPlayer mediaPlayer = (MediaPlayer) beepManager.mediaPlayer;
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                    if (beepManager.vibrate) {
                        Vibrator vibrator = (Vibrator) ((CaptureActivity) beepManager.activity).getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(200L);
                    }
                    BarcodePoint[] resultPoints = result.points;
                    if (resultPoints != null && resultPoints.length > 0) {
                        Canvas canvas = captureActivity.thumbnailCanvas;
                        canvas.setBitmap(previewBitmap);
                        Paint paint = captureActivity.pointPaint;
                        if (resultPoints.length == 2) {
                            paint.setStrokeWidth(4.0f);
                            CaptureActivity.drawLine(canvas, paint, resultPoints[0], resultPoints[1], previewScale);
                        } else {
                            if (resultPoints.length == 4 && (result.format == 15 || result.format == 8)) {
                                paint.setStrokeWidth(0.0f);
                                CaptureActivity.drawLine(canvas, paint, resultPoints[0], resultPoints[1], previewScale);
                                CaptureActivity.drawLine(canvas, paint, resultPoints[2], resultPoints[3], previewScale);
                            } else {
                                paint.setStrokeWidth(10.0f);
                                for (BarcodePoint point : resultPoints) {
                                    if (point != null) {
                                        canvas.drawPoint(point.x * previewScale,
                                                         point.y * previewScale, paint);
                                    }
                                }
                            }
                        }
                    }
                }
                // The intent is limited to this app's package. From Android N on, it is sent once
                // to each receiver the package manager finds, addressed by class name. If no
                // receiver matches, nothing is sent.
                Intent barcodeIntent = new Intent();
                barcodeIntent.setAction("com.zxing.scanner.BARCODE_RECEIVED");
                barcodeIntent.putExtra("BARCODE_RECEIVED", result.text);
                barcodeIntent.setPackage(captureActivity.getPackageName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    List<ResolveInfo> resolveInfos = captureActivity.getPackageManager()
                            .queryBroadcastReceivers(barcodeIntent, 0);
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        String className = resolveInfo.activityInfo.name;
                        barcodeIntent.setClassName(packageName, className);
                        captureActivity.sendBroadcast(barcodeIntent);
                    }
                } else {
                    captureActivity.sendBroadcast(barcodeIntent);
                }
                // Scanning resumes 2000 ms later through the activity's captureHandler field. If
                // that field is null, no restart is scheduled here.
                Handler parentHandler = captureActivity.captureHandler;
                if (parentHandler != null) {
                    parentHandler.sendEmptyMessageDelayed(2131230888, 2000L);
                }
                String prompt = captureActivity.promptMessage;
                // The status text is replaced only when a non-empty prompt is set.
                if (prompt != null && prompt.length() > 0) {
                    captureActivity.statusView.setText(captureActivity.promptMessage);
                }
                captureActivity.statusView.setVisibility(View.VISIBLE);
                captureActivity.viewfinderView.setVisibility(View.VISIBLE);
                // The thumbnail is placed over the viewfinder frame and sized one pixel larger in
                // each direction.
                Rect frameRect = captureActivity.viewfinderView.getFrame();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        frameRect.width() + 1, frameRect.height() + 1);
                layoutParams.leftMargin = frameRect.left;
                layoutParams.topMargin = frameRect.top;
                captureActivity.thumbnailView.setLayoutParams(layoutParams);
                captureActivity.thumbnailView.setImageBitmap(previewBitmap);
                captureActivity.resultLayer.removeAllViews();
                captureActivity.resultLayer.addView(captureActivity.thumbnailView);
                captureActivity.thumbnailView.setVisibility(View.VISIBLE);
                Animation barcodeAnimation = AnimationUtils.loadAnimation(captureActivity, 2130837510);
                barcodeAnimation.setAnimationListener(new BarcodeAnimationListener(captureActivity));
                captureActivity.thumbnailView.startAnimation(barcodeAnimation);
                captureActivity.viewfinderView.drawPoints = false;
            } else {
                // A held-back read goes straight to the next frame request, and state is left
                // unchanged.
                try {
                    decodeThread.handlerInitLatch.await();
                } catch (InterruptedException ignored) {
                }
                cameraManager.requestPreviewFrame(decodeThread.handler);
            }
        } else if (messageType == 2131230820) {
            // A miss clears the pending repeat count and keeps frame requests going.
            this.repeatCount = 0;
            this.state = 1;
            try {
                decodeThread.handlerInitLatch.await();
            } catch (InterruptedException ignored) {
            }
            cameraManager.requestPreviewFrame(decodeThread.handler);
        }
    }
}
