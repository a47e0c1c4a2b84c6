/*
 * Holds one message's id, subject, sender, folder, body, status and timestamp as strings set one
 * by one, and turns the timestamp into a readable date.
 */
package com.beltelio.launcher;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageRecord {
    private String id;
    private String subject;
    private String sender;
    private String folder;
    private String body;
    private String status;
    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public String getId() {
        return id;
    }

    public String formatTimestamp(){

        // The timestamp must be epoch milliseconds written as decimal text, and null or
        // non-numeric text throws NumberFormatException.
        long milis = Long.parseLong(getTimestamp());

        Date time = new Date(milis);
        // Uses the device's default time zone, so "0" gives 01/01/1970 00:00 only where that zone
        // is UTC.
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return format.format(time);
    }
    public String getSender() {
        return sender;
    }


    public String getBody() {
        return body;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setStatus(String pStatus) {
        this.status = pStatus;
    }
}
