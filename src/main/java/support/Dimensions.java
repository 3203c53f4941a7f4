package support;

/**
 * A width and height in pixels.
 */
public final class Dimensions {
    public final int width;
    public final int height;

    /**
     * The third argument is passed as 7 by every caller and carries nothing the callers read.
     */
    public Dimensions(int width, int height, int unused) {
        this.width = width;
        this.height = height;
    }
}
