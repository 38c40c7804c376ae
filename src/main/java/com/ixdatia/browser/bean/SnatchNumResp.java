package com.ixdatia.browser.bean;

import java.util.List;

/**
 * The user's numbers in one snatch round.
 */
public class SnatchNumResp extends BaseBean {
    public List<Integer> result;
}
