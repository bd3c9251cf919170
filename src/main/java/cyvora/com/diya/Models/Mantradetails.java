/*
 * Plain data holder for a mantra's id, name, description and image file path, with a getter and a
 * setter for each and no checks.
 */
package cyvora.com.diya.Models;

/**
 * The mantra behind a "mantra" search entry.
 */
public class Mantradetails {

    private int id;
    private String name;
    private String description;
    /**
     * Kept exactly as given; nothing here checks whether it is a path or a URL.
     */
    private String image_file_path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage_file_path() {
        return image_file_path;
    }

    public void setImage_file_path(String image_file_path) {
        this.image_file_path = image_file_path;
    }
}
