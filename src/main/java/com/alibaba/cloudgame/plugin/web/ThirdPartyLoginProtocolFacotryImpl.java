/*
 * Chooses the login implementation by terminal type: TV gets the web-dialog and polling
 * implementation, PHONE gets the phone one, and any other type, including null, yields null, so
 * callers must check the result.
 */
package com.alibaba.cloudgame.plugin.web;

import android.content.Context;

import com.alibaba.cloudgame.service.plugin_protocol.TerminalEquipmentType;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocolFacotry;

public class ThirdPartyLoginProtocolFacotryImpl implements ThirdPartyLoginProtocolFacotry {
    @Override
    public ThirdPartyLoginProtocol create(Context context, TerminalEquipmentType type) {
        if (type == TerminalEquipmentType.TV) {
            return new TVThirdPartyLoginProtocolImpl(context);
        } else if (type == TerminalEquipmentType.PHONE) {
            return new PhoneThirdPartyLoginProtocolImpl(context);
        }

        return null;
    }
}
