/*
 * Read-only plan record of id, name, price and description, with no setters.
 */
package cyvora.com.diya.Models;

/**
 * A subscription plan from get_plan, filled by Gson.
 */
public class PlanModel {

    private int id;
    private String name;
    /**
     * Kept as the text the server sends, not as a number.
     */
    private String price;
    private String description;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
