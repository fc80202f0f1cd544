/*
 * Holds one index entry for a day as six public Strings: date, type, name, level, category and
 * text. Each has a getter and setter that pass the value through unchanged.
 */
package com.qweather.sdk.response.indices;

public class IndicesDaily {

    public String date;
    /**
     * type, level and category are free text here. No enum or range check limits them, so compare
     * them as strings.
     */
    public String type;
    public String name;
    public String level;
    public String category;
    public String text;

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }
}
