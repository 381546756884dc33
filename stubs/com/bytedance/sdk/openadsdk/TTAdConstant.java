package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's constants that callers read. */
public interface TTAdConstant {

    int INTERACTION_TYPE_DOWNLOAD = 4;

    /** Error code that every load answers with: there is no ad. */
    int NO_AD = 20001;
}
