/*
 * Holds one assessment category: id, name, notes, an int score and a local selected flag, with
 * plain getters and setters that check nothing.
 */
package com.cyrofen.cams.model;

public class AssessCategoryModel {

    private String id;
    private String name;
    private String notes;
    /**
     * Whole points only; a fractional score does not fit this int.
     */
    private int score;
    private boolean selected; // set by the app, not sent by the server

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
