/*
 * Immutable id and name pair fixed at construction, with no setters.
 */
package com.brameza.xuepay.entity;

public class PassRecord {

    public PassRecord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    private final String id;
    private final String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
