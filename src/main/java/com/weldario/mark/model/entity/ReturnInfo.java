/*
 * Carries a background task's result code and message; the one-argument constructor leaves the
 * message empty.
 */
package com.weldario.mark.model.entity;

/**
 * 后台任务结果：msgId为结果码，msg为说明
 */
public class ReturnInfo {
    public int msgId;
    public String msg = "";

    public ReturnInfo(int code) {
        msgId = code;
    }

    public ReturnInfo(int code, String message) {
        msgId = code;
        msg = message;
    }
}
