package com.ixdatia.browser.bean;

/**
 * A reply; be_nickname is the user it answers.
 */
public class SubComment {
    public String nickname;
    public String be_nickname;
    public String content;
    public Integer user_id;
}
