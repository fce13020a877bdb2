// Stand-in for the job dispatcher's Job: the JobService class to run and the job's tag.
package com.firebase.jobdispatcher;

public class Job {
    final Class<? extends s> service;
    final String tag;

    private Job(Class<? extends s> service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    public static final class Builder {
        private Class<? extends s> service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends s> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Job build() {
            return new Job(service, tag);
        }
    }
}
