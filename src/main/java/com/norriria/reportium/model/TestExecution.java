/*
 * Write-only bean with setters and no getters, holding the fields of a new execution. When Gson
 * writes it, the private field names become the JSON keys in declaration order, matching the body
 * the factory test compares as one exact string.
 */
package com.norriria.reportium.model;

import java.util.List;

public class TestExecution {

    private String name;
    private String externalId;
    private List<PlatformType> platforms;
    private String job;
    private String project;
    private List<String> tags;

    public void setName(String name) {
        this.name = name;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setPlatforms(List<PlatformType> platforms) {
        this.platforms = platforms;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
