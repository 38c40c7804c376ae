/*
 * Reply envelope like Base, except the code is held as text.
 */
package com.ixdatia.browser.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    public String code;
    public String message;
}
