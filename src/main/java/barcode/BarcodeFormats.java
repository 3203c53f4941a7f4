package barcode;

/**
 * Groups format codes (BarcodeFormat ordinal + 1) into families.
 */
public final class BarcodeFormats {

    /**
     * The family of a format. The 1D codes whose check digit is weak or optional, easily misread
     * from one frame, form two families named by a member's code: 8 (EAN-13) for EAN and UPC,
     * 2 (Codabar) for Codabar, Code 39, Code 93 and ITF. Any other format is its own family.
     */
    public static int familyOf(int format) {
        switch (format) {
            case 7: case 8: case 15: case 16: case 17:
                return 8;
            case 2: case 3: case 4: case 9:
                return 2;
            default:
                return format;
        }
    }
}
