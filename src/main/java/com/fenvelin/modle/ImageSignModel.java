/*
 * Holds the six string fields of an upload signature reply, filled from JSON by field name and
 * read back through getters only.
 */
package com.fenvelin.modle;

/**
 * Gson model of the upload sign reply.
 */
public class ImageSignModel {
    private String accessid;
    private String dir;
    /**
     * Kept as a String rather than a number.
     */
    private String expire;
    private String host;
    private String policy;
    private String signature;

    public String getAccessid() {
        return accessid;
    }

    public String getDir() {
        return dir;
    }

    public String getExpire() {
        return expire;
    }

    public String getHost() {
        return host;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }
}
