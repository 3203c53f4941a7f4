package barcode;

/**
 * Replacement for ZXing core's DecodeHintType with the two hints this app passes: BARCODE_TYPE
 * (int[] of format codes, BarcodeFormat ordinal + 1) and NEED_RESULT_POINT_CALLBACK.
 */
public enum ScanHint {
    BARCODE_TYPE,
    NEED_RESULT_POINT_CALLBACK
}
