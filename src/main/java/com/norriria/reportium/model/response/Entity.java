/*
 * No constructor or setter assigns id, so it is only filled reflectively, for example by Gson. A
 * missing id stays null.
 */
package com.norriria.reportium.model.response;

public class Entity {

    private String id;

    public String getId() {
        return id;
    }
}
