package org.talvolio.android.beans;

/** A profile of the account. */
public class ProfileInfo {
    public static class Profile {
        /**
         * Stored trimmed and unique; it also identifies the active profile.
         */
        public String username;
        /** Four digits, or null for none. */
        public String pin;
        public boolean children;
        /** Avatar number. */
        public int image;
    }
}
