package com.ixdatia.browser.bean;

public class FlagResp extends BaseBean {
}
