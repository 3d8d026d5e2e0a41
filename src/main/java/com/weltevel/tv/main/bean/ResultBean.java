package com.weltevel.tv.main.bean;

/**
 * Every backend reply: the encrypted JSON and its IV, both Base64.
 */
public class ResultBean {
    public String sign;
    public String iv;
}
