/*
 * Holds one mantra entry listed under a category: its name, image, description, its own id and the
 * id of its category. Fields are plain mutable values with accessors and no validation; ids
 * default to 0 and strings to null until set.
 */
package cyvora.com.diya.Models;

//this class used to represent sub category model
public class SubCategory {

    private String mantraName;
    private String mantraImage;
    /**
     * categoryId and mantraId are independent ints; nothing here checks that the mantra really
     * belongs to that category.
     */
    private int categoryId;
    private int mantraId;
    private String mantraDescription;

    public String getMantraName() {
        return mantraName;
    }

    public void setMantraName(String mantraName) {
        this.mantraName = mantraName;
    }

    public String getMantraImage() {
        return mantraImage;
    }

    public void setMantraImage(String mantraImage) {
        this.mantraImage = mantraImage;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getMantraId() {
        return mantraId;
    }

    public void setMantraId(int mantraId) {
        this.mantraId = mantraId;
    }

    public String getMantraDescription() {
        return mantraDescription;
    }

    public void setMantraDescription(String mantraDescription) {
        this.mantraDescription = mantraDescription;
    }
}
