package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the old WeChat SDK's file content. */
public class WXFileObject implements WXMediaMessage.IMediaObject {

    public String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
