/*
 * Plain holder that ties one mantra, by id and name, to a user and a time of day. Each field has a
 * getter and a setter, and nothing is validated.
 */
package cyvora.com.diya.Models;

/**
 * A daily reminder for one mantra. reminderTime is "HH:mm:ss".
 */
public class Reminder {

    private int mantraId;
    private int userId;
    private String mantraName;
    /**
     * Stored as text; nothing here checks the format, so a value like "7:5" is kept as given.
     */
    private String reminderTime;

    public int getMantraId() {
        return mantraId;
    }

    public void setMantraId(int mantraId) {
        this.mantraId = mantraId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMantraName() {
        return mantraName;
    }

    public void setMantraName(String mantraName) {
        this.mantraName = mantraName;
    }

    public String getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(String reminderTime) {
        this.reminderTime = reminderTime;
    }
}
