package barcode;

/**
 * Replacement for ZXing core's ReaderException under this app's name: a decode attempt failed.
 */
public class ScanFailureException extends Exception {

    ScanFailureException() {
        super(null, null, false, false);
    }
}
