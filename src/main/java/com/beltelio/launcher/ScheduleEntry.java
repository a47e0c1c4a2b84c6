/*
 * Holds one entry with an id, name, number, integer type, date and duration, and renders the date
 * as dd/MM/yyyy or HH:mm for display.
 */
package com.beltelio.launcher;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class ScheduleEntry {

    private String id = null;
    private String name = null;
    private String number = null;
    /**
     * -1 marks a type that was never set.
     */
    private int type = -1;
    private Date date = null;
    private String dateText = null;
    private String duration = null;

    public String formatDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // The date must be set first, because a null date makes format throw. java.sql.Date is a
        // java.util.Date, so SimpleDateFormat accepts it.
        return format.format(this.getDate());
    }
    public Date getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    public String formatTime() {
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
        // Reads the hour and minute from the same Date, in the default time zone.
        return formatTime.format(this.getDate());
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(int type) {
        this.type = type;
    }
}
