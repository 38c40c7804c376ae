/*
 * One book purchase; ticket and coin amounts arrive as strings, not numbers.
 */
package com.ixdatia.browser.bean;

public class PurchaseRecord {
    public Integer book_id;
    public String cover;
    public String book_name;
    public String book_ticket;
    public String trade_coin;
    public String create_at;
}
