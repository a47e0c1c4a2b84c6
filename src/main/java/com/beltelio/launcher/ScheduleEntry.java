package com.beltelio.launcher;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class ScheduleEntry {

    private String subject = null;
    private String room = null;
    private String owner = null;
    private int priority = -1;
    private Date date = null;
    private String notes = null;
    private String remarks = null;

    public String formatDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        return format.format(this.getDate()).toString();
    }
    public Date getDate() {
        return date;
    }

    public String getSubject() {
        return subject;
    }

    public String getRoom() {
        return room;
    }

    public String getOwner() {
        return owner;
    }

    public int getPriority() {
        return priority;
    }

    public String formatTime() {
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
        return formatTime.format(this.getDate()).toString();
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
