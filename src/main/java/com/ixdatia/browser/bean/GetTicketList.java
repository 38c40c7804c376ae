/*
 * The user's book tickets in rows: count, type name and expiry time.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class GetTicketList extends Base {

    public List<Ticket> rows;

    public static class Ticket {
        public int book_ticket;
        public String type_name;
        public String expire_at;
    }
}
