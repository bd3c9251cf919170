/*
 * Holds a badge in one of two separate shapes. One is the m-prefixed name, description and image
 * URL set by hand; the other is the name, logo and active flag read from JSON. Each reader must
 * use the getters of its own group, since one group's setters leave the other group null.
 */
package cyvora.com.diya.Models;

/**
 * A badge. BadgesOverviewScreen fills the m* fields through the setters; MyBadgesFragment gets
 * name, logo and is_active from get_my_badges through Gson.
 */
public class MyBadges {

    private String mBadgesName;
    private String mBadgesDesc;
    private String mBadgesImageUrl;

    private String name;
    private String logo;
    /**
     * Reads false when the key is absent, because Gson leaves a missing primitive at its default.
     */
    private boolean is_active;

    public String getmBadgesName() {
        return mBadgesName;
    }

    public void setmBadgesName(String mBadgesName) {
        this.mBadgesName = mBadgesName;
    }

    public String getmBadgesDesc() {
        return mBadgesDesc;
    }

    public void setmBadgesDesc(String mBadgesDesc) {
        this.mBadgesDesc = mBadgesDesc;
    }

    public String getmBadgesImageUrl() {
        return mBadgesImageUrl;
    }

    public void setmBadgesImageUrl(String mBadgesImageUrl) {
        this.mBadgesImageUrl = mBadgesImageUrl;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isIs_active() {
        return is_active;
    }
}
