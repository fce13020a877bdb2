// Stand-in for the job dispatcher's JobParameters (obfuscated name r): v() = getTag.
package com.firebase.jobdispatcher;

public class r {
    private final String tag;

    r(String tag) {
        this.tag = tag;
    }

    public String v() {
        return tag;
    }
}
