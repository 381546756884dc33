/*
 * Process-wide, lazily created holder for one authorization code string, shared through
 * getInstances.
 */
package com.weldario.mark.common.entity;

import java.io.Serializable;

public class OAuthModel implements Serializable {

	private static final long serialVersionUID = -1l;

    //关联微信获取码
    public String WXEntryOAuthCode = "";

    /**
     * Public, so it can also be read or replaced directly, bypassing getInstances.
     */
    public static OAuthModel instances = null;

    public static OAuthModel getInstances() {
        if(instances == null){
            synchronized (OAuthModel.class){
                if(instances == null){
                    instances = new OAuthModel();
                }
            }
        }
        return instances;
    }
}
