/*
 * Static wrappers for content-triggered JobInfo settings and legacy-mode HTML parsing. A
 * content-triggered job adds a URI from createTriggerContentUri through addTriggerContentUri, and
 * the two delay setters bound how long the scheduler waits after a change.
 */
package app.compat;

import android.app.job.JobInfo;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

public abstract class JobCompat {

    public static void setTriggerMaxDelay(JobInfo.Builder builder, long delayMs) {
        builder.setTriggerContentMaxDelay(delayMs);
    }

    public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int flags) {
        // flags is 0 or JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS, which also watches
        // child URIs.
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static void setTriggerUpdateDelay(JobInfo.Builder builder, long delayMs) {
        builder.setTriggerContentUpdateDelay(delayMs);
    }

    public static void addTriggerContentUri(JobInfo.Builder builder,
                                             JobInfo.TriggerContentUri uri) {
        builder.addTriggerContentUri(uri);
    }

    public static Spanned fromHtml(String source) {
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
    }

    // Intentionally empty.
    public static void doNothing() {}
}
