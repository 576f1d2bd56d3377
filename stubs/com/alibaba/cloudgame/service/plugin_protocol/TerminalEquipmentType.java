package com.alibaba.cloudgame.service.plugin_protocol;

/**
 * Stand-in for the host SDK's terminal types.
 */
public enum TerminalEquipmentType {
    PHONE,
    TV
}
