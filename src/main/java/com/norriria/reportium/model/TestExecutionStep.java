/*
 * Single-field body. Written with Gson, it becomes {"description":...}, the form the factory test
 * expects for each step.
 */
package com.norriria.reportium.model;

public class TestExecutionStep {

    private String description;

    public void setDescription(String description) {
        this.description = description;
    }
}
