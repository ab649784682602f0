/*
 * A plain holder of a cloud session id and an integer key, with no behaviour.
 */
package com.solletia.player.core.p2p;

/**
 * VIP 用户信息（云服务会话）
 */
public class VipUserInfo {
    public String szCloudSessionID;
    public int iKey;
}
