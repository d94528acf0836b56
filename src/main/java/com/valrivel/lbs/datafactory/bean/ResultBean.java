package com.valrivel.lbs.datafactory.bean;

/**
 * 设置安全区域成功的应答；失败时应答为 {"error_code":..,"error_msg":..}(ErrorBean)。
 */
public class ResultBean {
}
