package org.talvolio.android.beans;

import java.io.Serializable;

/** A live channel, or a VoD item (name, url, group). */
public class ChannelBean implements Serializable {
    /**
     * Fixed so serialized beans stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Set only for live channels; VoD items leave chid null and sid 0.
     */
    public String chid;
    public int sid;
    public String name;
    public String url;
    public String group;
    /** The programme on now, from the guide. */
    public String programme;

    public String getChid() {
        return chid;
    }
}
