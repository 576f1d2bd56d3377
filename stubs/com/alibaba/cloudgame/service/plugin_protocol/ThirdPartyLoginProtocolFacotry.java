package com.alibaba.cloudgame.service.plugin_protocol;

import android.content.Context;

/**
 * Stand-in for the host SDK's interface that the plugin registers: it hands out a login protocol
 * for a terminal type.
 */
public interface ThirdPartyLoginProtocolFacotry {
    ThirdPartyLoginProtocol create(Context context, TerminalEquipmentType type);
}
