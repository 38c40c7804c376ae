package com.ixdatia.browser.bean;

/**
 * A recharge tier: rmbcoins yuan buy bookcoins, plus givebookcoins tickets.
 */
public class RechargeItem {
    public int bookcoins;
    public int rmbcoins;
    public int givebookcoins;
}
