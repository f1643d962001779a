/*
 * Callbacks for dial work: UI initialized, dial file needs updating, update finished, or an error
 * message.
 */
package com.zaltator.protocol.core.interfaces;

public interface IDialCallbacks {
    /**
     * 初始化UI 成功
     */
    void onInitializeSuccessfully();

    /**
     * 需要更新表盘
     */
    void onUpdateFile();

    /**
     * 更新表盘完成
     */
    void onUpdateCompleted();

    /**
     * 发生异常
     */
    void onIDialCallbacks(String err);
}
