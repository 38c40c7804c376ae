package com.ixdatia.browser.bean;

import java.util.List;

/**
 * One page of an account record list.
 */
public class AccRecordRest<T> extends Base {
    public List<T> rows;
}
