package org.talvolio.android.beans;

/** The signed-in account: its service and its user. */
public class AuthInfo {
    public ServiceBean service;
    public UserBean user;

    public static class ServiceBean {
        /**
         * Filled from the account answer; missing fields are "", false or 0.
         */
        public String name;
        public boolean enabledLive;
        public boolean enabledVoD;
        /** Watermark text and size. */
        public String wm;
        public int wmsize;
    }

    public static class UserBean {
        public String user_name;
        /** End of the subscription in ms; 0 or less is no limit. */
        public long EndTime;
    }
}
