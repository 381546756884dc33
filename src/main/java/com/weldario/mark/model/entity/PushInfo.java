/*
 * One push message row with a numeric _id; push_read_status starts as "0" and every other text
 * field starts empty.
 */
package com.weldario.mark.model.entity;

import java.io.Serializable;

/**
 * 推送消息，Push表
 */
public class PushInfo implements Serializable {
    public int _id;
    public String push_uid = "";
    public String push_title = "";
    public String push_content = "";
    public String push_msg_des = "";
    public String push_msg_type = "";
    public String push_msg_url = "";
    public String push_dataid = "";
    public String push_logo = "";
    public String push_time = "";
    public String push_read_status = "0";
}
