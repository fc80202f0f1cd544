/*
 * Holds one warning record as sixteen public String fields. Each getter returns its field
 * unchanged and each setter stores its argument unchanged, with no parsing, trimming or copying.
 * No field depends on another, so the accessors can be called in any order, and any value,
 * including null or an empty string, is kept exactly as given.
 */
package com.qweather.sdk.response.warning;

public class Warning {
    /**
     * Every field starts as null. Because the fields are public, code can read or write them
     * directly without the accessors, and both routes touch the same storage.
     */
    public String certainty;
    /**
     * endTime, pubTime and startTime are kept as raw text and nothing here parses them. Ordering
     * or comparing warnings by time therefore needs parsing in the caller, which must also handle
     * null.
     */
    public String endTime;
    public String id;
    public String level;
    public String pubTime;
    public String related;
    public String sender;
    public String severity;
    /**
     * severityColor is stored apart from severity and is never derived from it, so setting one
     * leaves the other unchanged.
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

    public void setCertainty(String certainty) {
        this.certainty = certainty;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public void setRelated(String related) {
        this.related = related;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public void setSeverityColor(String severityColor) {
        this.severityColor = severityColor;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }
}
