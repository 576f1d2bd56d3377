/*
 * Plain holder for a protocol URL kept in a public field.
 */
package com.alibaba.cloudgame.plugin.web;

public class LoginInfo {
    /**
     * 协议Url
     */
    public String mUrl;
}
