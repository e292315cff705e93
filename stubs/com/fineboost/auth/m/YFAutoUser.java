// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): a user with its social account and archive id.
package com.fineboost.auth.m;

public class YFAutoUser extends YFUser {
    private final String saccount;
    private final int archiveId;
    private final SType stype;

    public YFAutoUser(String userid, String saccount, int archiveId, SType stype) {
        super(userid);
        this.saccount = saccount;
        this.archiveId = archiveId;
        this.stype = stype;
    }

    public String getSaccount() {
        return saccount;
    }

    public int getArchive_id() {
        return archiveId;
    }

    public SType getStype() {
        return stype;
    }

    @Override
    public String toString() {
        return "YFAutoUser{userid=" + getUserid() + ", saccount=" + saccount + ", archive_id=" + archiveId + ", stype=" + stype + "}";
    }
}
