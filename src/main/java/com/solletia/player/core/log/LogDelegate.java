package com.solletia.player.core.log;

/**
 * 日志的接管者；LogRouter 持有它时不再输出日志
 */
public interface LogDelegate {
}
