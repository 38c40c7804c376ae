/*
 * One recharge: amount paid, time and coins, all as strings.
 */
package com.ixdatia.browser.bean;

public class RechargeRecord {
    public String payamount;
    public String create_at;
    public String bookcoins;
}
