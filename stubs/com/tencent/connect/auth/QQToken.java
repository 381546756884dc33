package com.tencent.connect.auth;

/** Stand-in for the Tencent QQ SDK's token holder, handed to profile requests. */
public class QQToken {
}
