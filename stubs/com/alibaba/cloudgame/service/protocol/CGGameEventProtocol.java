package com.alibaba.cloudgame.service.protocol;

import android.content.Context;

/**
 * Stand-in for the host SDK's event channel: the plugin reports each result as an event.
 */
public interface CGGameEventProtocol {
    void sendACGGameEvent(Context context, int type, String code, String message);
}
