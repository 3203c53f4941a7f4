/*
 * Static wrappers for display-cutout layout modes, biometric prompt builder text and
 * PrecomputedText parameters. The cutout setters only change the LayoutParams object, so they take
 * effect once those params are applied to a window.
 */
package app.compat;

import android.hardware.biometrics.BiometricPrompt;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.WindowManager;

import com.e1c.mobile.NegativeButtonListener;
import com.e1c.mobile.PromptExecutor;

public abstract class WindowCompat {

    public static void setCutoutModeAlways(WindowManager.LayoutParams attrs) {
        // ALWAYS lets the window extend into cutouts on every edge, while SHORT_EDGES allows only
        // the short edges.
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }

    public static void setCutoutModeShortEdges(WindowManager.LayoutParams attrs) {
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public static BiometricPrompt.Builder setPromptTitle(BiometricPrompt.Builder builder) {
        return builder.setTitle("Test");
    }

    public static BiometricPrompt.Builder setPromptNegativeButton(
            BiometricPrompt.Builder builder, PromptExecutor executor, NegativeButtonListener listener) {
        // The listener runs through the given executor when the negative button is pressed.
        return builder.setNegativeButton("Test", executor, listener);
    }

    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
