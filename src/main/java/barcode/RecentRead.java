package barcode;

import java.util.Objects;

/**
 * One slot of CaptureHandler's ring of recent reads. Equal text and format make equal reads, so
 * the vote counts repeats of one code together.
 */
public final class RecentRead {

    public String text;
    public int format;

    @Override
    public boolean equals(Object o) {
        return o instanceof RecentRead && ((RecentRead) o).format == format
                && Objects.equals(((RecentRead) o).text, text);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(text) * 31 + format;
    }
}
