/*
 * Holds one entry of a category list or search result: its id, name and image URL, its type, and
 * the mantra's details when there are any. Each field has a getter and a setter, and nothing is
 * checked or derived, so a caller reads type to know whether mantradetails is set.
 */
package cyvora.com.diya.Models;

/**
 * One search or category entry. type is "category" or "mantra"; only a mantra entry carries
 * mantradetails.
 */
public class Category {

    private int id;
    private String mCategoryName;
    private String mCategoryImageUrl;
    private String type;
    private Mantradetails mantradetails;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }

    public void setmCategoryName(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }

    public String getmCategoryImageUrl() {
        return mCategoryImageUrl;
    }

    public void setmCategoryImageUrl(String mCategoryImageUrl) {
        this.mCategoryImageUrl = mCategoryImageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Mantradetails getMantradetails() {
        return mantradetails;
    }

    public void setMantradetails(Mantradetails mantradetails) {
        this.mantradetails = mantradetails;
    }
}
