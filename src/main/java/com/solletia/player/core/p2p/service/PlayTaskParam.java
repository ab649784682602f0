/*
 * A plain holder of the options used to create a play task.
 */
package com.solletia.player.core.p2p.service;

/**
 * 播放任务的创建参数
 */
public class PlayTaskParam {
    public long createTime;
    public boolean isPrivate;
    public int fromType;
    public String refUrl;
    public String refUrlTitle;
}
