/*
 * Read-only holder for an added mantra: its id, name, image path, its category's name and its
 * days. There are no setters, so the values come only from deserialization.
 */
package cyvora.com.diya.Models.MyGoals;

import java.util.ArrayList;

/**
 * A mantra the user has added, as get_my_category_and_goal_problems returns it (Gson), with its
 * seven-day week from Monday to Sunday.
 */
public class MyMyntraAdded {

    private int id;
    private String name;
    private String image_file_path;
    private String category_name;
    /**
     * Null when the response has no week key.
     */
    private ArrayList<Weeks> week;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_file_path() {
        return image_file_path;
    }

    public String getCategory_name() {
        return category_name;
    }

    public ArrayList<Weeks> getWeek() {
        return week;
    }
}
