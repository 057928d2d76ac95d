/*
 * Defines the Message.what codes that the capture handler and the decode thread's handler send and
 * match to drive the scan loop.
 */
package com.google.zxing.client.android;

public class HandlerConstant {
    //预览
    public  static final int MSG_WHAT_RESTART_PREVIEW = 1;
    //扫码成功
    public  static final int MSG_WHAT_DECODE_SUCCESSED = 2;
    //扫码失败
    public  static final int MSG_WHAT_DECODE_FAILED = 3;
    //解码
    public  static final int MSG_WHAT_DECODE = 4;
    //退出
    public  static final int MSG_WHAT_QUIT = 5;
    //解码图片
    public static final int MSG_WHAT_DECODE_IMAGE = 6;
}
