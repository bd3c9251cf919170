package cyvora.com.diya.Models.MyGoals;

import cyvora.com.diya.Models.MyAddedMantra;

/**
 * One day of an added mantra's week as Gson reads it (day, status, percentage). The fields and
 * accessors are MyAddedMantra.Week's.
 */
public class Weeks extends MyAddedMantra.Week {
}
