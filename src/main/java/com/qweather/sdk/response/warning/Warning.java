package com.qweather.sdk.response.warning;

/**
 * Plain holder for one warning entry. Every field is a String and public, so values arrive as text
 * and are never parsed, checked or range-limited here; any field may be null when the source left
 * it out. Fields can be written directly, bypassing the setters.
 */
public class Warning {
    /**
     * Certainty, severity and urgency are stored as given, with no fixed set of allowed values
     * enforced in this class.
     */
    public String certainty;
    public String endTime;
    public String id;
    public String level;
    public String pubTime;
    /**
     * Held as an opaque string; this class does not split or resolve it into other warnings.
     */
    public String related;
    public String sender;
    public String severity;
    /**
     * Kept as text beside severity and level; nothing here ties the colour to either value, so
     * they can disagree.
     */
    public String severityColor;
    public String startTime;
    public String status;
    public String text;
    public String title;
    public String type;
    public String typeName;
    public String urgency;

    public String getCertainty() {
        return this.certainty;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getId() {
        return this.id;
    }

    public String getLevel() {
        return this.level;
    }

    /**
     * Times come back exactly as received; any parsing or time-zone handling belongs to the
     * caller.
     */
    public String getPubTime() {
        return this.pubTime;
    }

    public String getRelated() {
        return this.related;
    }

    public String getSender() {
        return this.sender;
    }

    public String getSeverity() {
        return this.severity;
    }

    public String getSeverityColor() {
        return this.severityColor;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getStatus() {
        return this.status;
    }

    public String getText() {
        return this.text;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public String getUrgency() {
        return this.urgency;
    }

    public void setCertainty(String str) {
        this.certainty = str;
    }

    public void setEndTime(String str) {
        this.endTime = str;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setLevel(String str) {
        this.level = str;
    }

    public void setPubTime(String str) {
        this.pubTime = str;
    }

    public void setRelated(String str) {
        this.related = str;
    }

    public void setSender(String str) {
        this.sender = str;
    }

    public void setSeverity(String str) {
        this.severity = str;
    }

    public void setSeverityColor(String str) {
        this.severityColor = str;
    }

    public void setStartTime(String str) {
        this.startTime = str;
    }

    public void setStatus(String str) {
        this.status = str;
    }

    public void setText(String str) {
        this.text = str;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setType(String str) {
        this.type = str;
    }

    public void setTypeName(String str) {
        this.typeName = str;
    }

    public void setUrgency(String str) {
        this.urgency = str;
    }
}
