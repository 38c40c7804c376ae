package com.ixdatia.browser.bean;

/**
 * code "10000" signed in; "10002"/"10003"/"10004" refused, with the reason in message.
 */
public class UserInfoResp extends BaseBean {

    public UserInfo result;

    public static class UserInfo {
        public Long id;
        public String token;
        public String nickname;
        /**
         * 0 for an account on a phone number, else a device (guest) account.
         */
        public Integer is_device;
        public int is_register;
        public String avatar;
        public String filepath;
        public String user_number;
        public String birthday;
        /**
         * 0 female, 1 male.
         */
        public Integer sex;
        public String slogan;
        /** The bound phone number (none for a device account). */
        public String mobile;

        public int is_register() {
            return is_register;
        }
    }
}
