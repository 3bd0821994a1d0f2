package com.norriria.reportium.model;

import java.util.Arrays;
import java.util.List;

/**
 * The execution that tests report to: its external id, platforms, job, project and the tags that
 * every test in it gets.
 */
public class ExecutionContext {

    private final String externalId;
    private final List<PlatformType> platforms;
    private final String job;
    private final String project;
    private final List<String> contextTags;

    public ExecutionContext(String externalId, List<PlatformType> platforms, String job,
            String project, String... contextTags) {
        this.externalId = externalId;
        this.platforms = platforms;
        this.job = job;
        this.project = project;
        this.contextTags = Arrays.asList(contextTags);
    }

    public String getExternalId() {
        return externalId;
    }

    public List<PlatformType> getPlatforms() {
        return platforms;
    }

    public String getJob() {
        return job;
    }

    public String getProject() {
        return project;
    }

    public List<String> getContextTags() {
        return contextTags;
    }
}
