/*
 * Reads the "data" string from each message's Bundle and converts it with Integer.valueOf, which
 * throws on null or non-numeric text.
 */
package personal.mbbibbo.screenfilter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bundle = msg.getData();

        String s = bundle.getString("data");
        // The parsed value is not used further
        Integer.valueOf(s);
    }
}
