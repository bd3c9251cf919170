/*
 * Describes one mantra the user has added: ids for the mantra and its category, its display text,
 * image and audio path, two play counters, a play duration and a list of per-day Week entries.
 * Every field is mutable through a getter and setter with no validation, so the ints start at 0
 * and the references at null until set. The nested Month and Week classes each hold day and status
 * strings, and Week adds an int percentage.
 */
package cyvora.com.diya.Models;

import java.util.ArrayList;

public class MyAddedMantra{

    public static final int CITY_TYPE = 0;
    public static final int EVENT_TYPE = 1;

    private int categoryId;
    private int mantraId;
    private String mCategoryName;
    private String mMantraName;
    private String mMantraImage;
    private String mMantraDescription;
    private String mMantraAudioPath;
    /**
     * totalNumbOfPlay and mNumbOfPlayMantra are stored separately; nothing here keeps one in step
     * with the other or stops either from going negative.
     */
    private int totalNumbOfPlay;
    private int mNumbOfPlayMantra;
    /**
     * The getter hands back this same list object rather than a copy, so a caller that adds or
     * removes Week entries changes this mantra's data directly.
     */
    private ArrayList<Week> weekArrayList;
    /**
     * Kept as a String rather than a number, the same type the play_mantra request sends as
     * play_duration, so no parsing or unit conversion happens here.
     */
    private String playDuration;


    public ArrayList<Week> getWeekArrayList() {
        return weekArrayList;
    }

    public void setWeekArrayList(ArrayList<Week> weekArrayList) {
        this.weekArrayList = weekArrayList;
    }

    public String getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(String playDuration) {
        this.playDuration = playDuration;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }

    public void setmCategoryName(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }

    public String getmMantraName() {
        return mMantraName;
    }

    public void setmMantraName(String mMantraName) {
        this.mMantraName = mMantraName;
    }

    public String getmMantraImage() {
        return mMantraImage;
    }

    public void setmMantraImage(String mMantraImage) {
        this.mMantraImage = mMantraImage;
    }

    public String getmMantraDescription() {
        return mMantraDescription;
    }

    public void setmMantraDescription(String mMantraDescription) {
        this.mMantraDescription = mMantraDescription;
    }

    public String getmMantraAudioPath() {
        return mMantraAudioPath;
    }

    public void setmMantraAudioPath(String mMantraAudioPath) {
        this.mMantraAudioPath = mMantraAudioPath;
    }

    public int getTotalNumbOfPlay() {
        return totalNumbOfPlay;
    }

    public void setTotalNumbOfPlay(int totalNumbOfPlay) {
        this.totalNumbOfPlay = totalNumbOfPlay;
    }

    public int getmNumbOfPlayMantra() {
        return mNumbOfPlayMantra;
    }

    public void setmNumbOfPlayMantra(int mNumbOfPlayMantra) {
        this.mNumbOfPlayMantra = mNumbOfPlayMantra;
    }

    public int getMantraId() {
        return mantraId;
    }

    public void setMantraId(int mantraId) {
        this.mantraId = mantraId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }


    public static class Month{
        private String day;
        private String status;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    public static class Week {
        /**
         * Any int is accepted; no bound such as 0 to 100 is enforced here.
         */
        private int percentage;
        private String day;
        private String status;

        public int getPercentage() {
            return percentage;
        }

        public void setPercentage(int percentage) {
            this.percentage = percentage;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
