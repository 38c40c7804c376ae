/*
 * One ticket change; every field is boxed and may be null.
 */
package com.ixdatia.browser.bean;

/**
 * sign_type 0 sign-in, 1 repaired sign-in.
 */
public class TicketRecord {
    public Integer ticket_type;
    public Integer sign_type;
    public Integer book_ticket;
    public Integer trade_coin;
    public String create_at;
}
