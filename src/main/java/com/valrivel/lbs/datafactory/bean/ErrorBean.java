/*
 * Error reply in which only the error_msg field is mapped; RequestHandle builds it.
 */
package com.valrivel.lbs.datafactory.bean;

/**
 * 接口返回的错误信息：{"error_code":..,"error_msg":..}
 */
public class ErrorBean {

    private String error_msg;

    public String getError_msg() {
        return error_msg;
    }
}
