package com.cyrofen.cams.helper;

/**
 * 服务器返回的错误信息 {code, msg}
 */
public class ResponseError {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
