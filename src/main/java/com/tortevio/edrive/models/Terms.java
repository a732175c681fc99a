package com.tortevio.edrive.models;

import com.orm.SugarRecord;

/**
 * The downloaded terms text; only one row is kept.
 */
public class Terms extends SugarRecord {

    private String text;

    public Terms() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
