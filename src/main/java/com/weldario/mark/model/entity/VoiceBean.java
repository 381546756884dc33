/*
 * Mirrors the nested ws, cw and w keys of a speech recognition result for Gson, with every list
 * starting empty.
 */
package com.weldario.mark.model.entity;

import java.util.ArrayList;

/**
 * 语音识别结果：ws[].cw[].w，Gson解析
 */
public class VoiceBean {
    public ArrayList<WsBean> ws = new ArrayList<WsBean>();

    public static class WsBean {
        public ArrayList<CwBean> cw = new ArrayList<CwBean>();
    }

    public static class CwBean {
        public String w = "";
    }
}
