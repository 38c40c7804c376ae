/*
 * Base reply envelope holding a numeric status code and a message.
 */
package com.ixdatia.browser.bean;

import java.io.Serializable;

public class Base implements Serializable{

    public int code;

    public String msg;
}
