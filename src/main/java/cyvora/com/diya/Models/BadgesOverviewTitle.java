/*
 * Holds the title and description text for the badges page as two mutable strings, set and read
 * through plain accessors with no checks; both stay null until set.
 */
package cyvora.com.diya.Models;

// this class used to display title of badges page
public class BadgesOverviewTitle {

    private String mBadgesTitle;
    private String mBadgesDescription;


    public void setmBadgesTitle(String mBadgesTitle) {
        this.mBadgesTitle = mBadgesTitle;
    }

    public void setmBadgesDescription(String mBadgesDescription) {
        this.mBadgesDescription = mBadgesDescription;
    }

    public String getmBadgesTitle() {
        return mBadgesTitle;
    }

    public String getmBadgesDescription() {
        return mBadgesDescription;
    }
}
