package barcode;

/**
 * Replacement for ZXing core's NotFoundException under this app's name: the image holds no
 * barcode of the requested formats.
 */
public final class NoBarcodeException extends ScanFailureException {

    private static final NoBarcodeException INSTANCE = new NoBarcodeException();

    /** The shared instance (no stack trace), as core's getNotFoundInstance(). */
    public static NoBarcodeException getInstance() {
        return INSTANCE;
    }
}
