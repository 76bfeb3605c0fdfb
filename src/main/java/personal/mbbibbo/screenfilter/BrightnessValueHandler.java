package personal.mbbibbo.screenfilter;

import android.os.Handler;

/**
 * The main-thread handler on which BrightnessValueObserver receives its changes. No messages are
 * sent to it.
 */
final class BrightnessValueHandler extends Handler {
}
