package com.ixdatia.browser.bean;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * How the user last signed in: the platform, and the phone number for a phone login.
 */
public class LastLoginInfo {
    public SHARE_MEDIA share_media;
    public String tel;
}
