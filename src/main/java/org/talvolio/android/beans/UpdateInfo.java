package org.talvolio.android.beans;

/** The backend's update info: versions at or below incompatibleVersion must update. */
public class UpdateInfo {
    /**
     * 0 when the answer has none.
     */
    public int incompatibleVersion;
    public ReleaseBean release;

    public static class ReleaseBean {
        public int versionCode;
        public String versionName;
        public String changeLog;
        /**
         * Absolute once BSUpdate has resolved it.
         */
        public String url;
    }
}
