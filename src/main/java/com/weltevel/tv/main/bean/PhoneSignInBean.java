package com.weltevel.tv.main.bean;

public class PhoneSignInBean {
    public String return_code;
    public String return_txt;
    /** The app's download link. */
    public String return_dlink;
    /** The invite code. */
    public String return_icode;
}
