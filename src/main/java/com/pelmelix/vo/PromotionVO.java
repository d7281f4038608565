/*
 * Holds one promotion's settings as public mutable fields, defaulting to empty strings, zeros and
 * an empty message list, so no field starts null.
 */
package com.pelmelix.vo;

import java.util.ArrayList;

public class PromotionVO {
    public String googlePlayLink = "";
    public String title = "";
    public long startDate = 0;
    public long endDate = 0;
    public String pkg = "";
    public int showFrequency = 0;
    public int notificationTimeSpan = 0;
    public String notificationMessage = "";
    public int limitCount = 0;
    public int promotionID = 0;

    public ArrayList<String> messages = new ArrayList<String>();

    public String iconLink = "";
}
