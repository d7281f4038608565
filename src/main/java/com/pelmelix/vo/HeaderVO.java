package com.pelmelix.vo;

/**
 * An HTTP request header: its field name and the value to send.
 */
public class HeaderVO {
    private String field;
    private String newValue;

    /**
     * Both values are kept as given, null included.
     */
    public HeaderVO(String field, String newValue) {
        this.field = field;
        this.newValue = newValue;
    }

    public String getField() {
        return field;
    }

    public String getNewValue() {
        return newValue;
    }
}
