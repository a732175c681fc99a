package com.tortevio.edrive.models;

import com.orm.SugarRecord;

/**
 * The downloaded FAQ text; only one row is kept.
 */
public class Faq extends SugarRecord {

    private String text;

    public Faq() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
