/*
 * Holds the fields of the X-Vtx-Auth header value and converts them both ways. The parsing
 * constructor splits a slash-separated string into fields. The with-methods fill the fields for
 * signing, and toAuthString writes them back in the same order. toSignString gives the value
 * without the signature, which a client builds first and finishes with withSignature once the
 * signer has produced one.
 */
package com.valdanix.tool.httpclient;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.valdanix.tool.httpclient.exception.VtxException;
import com.valdanix.tool.httpclient.sign.SignVersionEnum;

import org.apache.hc.core5.util.Asserts;

public class HeaderAuthorization {
    public final static String SIGN_PREFIX = "vtx-auth";
    private final static String SPLIT = "/";

    private SignVersionEnum version;
    private String accessKey;
    private Long timestamp;
    private String signMethod;
    private String nonce;
    private String signature;

    public HeaderAuthorization() {
    }

    /**
     * Drops the first SIGN_PREFIX.length()+1 characters without comparing them, then takes five
     * slash-ended parts. For vtx-auth/a/b/c/123/d/e it sets version from the upper-cased a,
     * signMethod b, accessKey c, timestamp 123, nonce d, and the remainder e as signature. Fewer
     * than five more slashes throws VtxException. An unknown version name throws from valueOf, and
     * a non-numeric timestamp throws from parseLong.
     */
    public HeaderAuthorization(String authString) {
        if (Strings.isNullOrEmpty(authString) || authString.length() < SIGN_PREFIX.length()+1) {
            throw new VtxException("the auth string is not valid");
        }
        authString = authString.substring(SIGN_PREFIX.length()+1);
        for (int i=0,idx; i<5; i++) {
            if ((idx = authString.indexOf(SPLIT)) == -1) {
                throw new VtxException("the auth string is not valid");
            } else {
                String property = authString.substring(0, idx);
                authString = authString.substring(idx+1);
                switch (i) {
                    case 0: version =  SignVersionEnum.valueOf(property.toUpperCase()); break;
                    case 1: signMethod = property; break;
                    case 2: accessKey = property; break;
                    case 3: timestamp = Long.parseLong(property); break;
                    case 4: nonce = property; signature = authString; break;
                }
            }
        }
    }

    public HeaderAuthorization withVersion(SignVersionEnum version) {
        this.version = version;
        return this;
    }

    public HeaderAuthorization withSignMethod(String signMethod) {
        this.signMethod = signMethod;
        return this;
    }

    public HeaderAuthorization withNonce(String nonce) {
        this.nonce = nonce;
        return this;
    }

    public HeaderAuthorization withAccessKey(String accessKey){
        this.accessKey = accessKey;
        return this;
    }

    public HeaderAuthorization withTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public HeaderAuthorization withSignature(String signature) {
        this.signature = signature;
        return this;
    }

    /**
     * Only three fields are asserted, which throws IllegalStateException, but Guava's Joiner
     * rejects any null part with NullPointerException, so signMethod and nonce must be set too.
     */
    public String toSignString(){
        Asserts.notNull(version, "version can not be null");
        Asserts.notNull(accessKey, "accessKey can not be null");
        Asserts.notNull(timestamp, "timestamp can not be null");
        return Joiner.on(SPLIT).join(SIGN_PREFIX, version.getVersion(), signMethod, accessKey, String.valueOf(timestamp), nonce);
    }

    public String toAuthString() {
        Asserts.notNull(signature, "signature can not be null");
        return Joiner.on(SPLIT).join(toSignString(), signature);
    }

    /**
     * Plain concatenation, so nonce ab and timestamp 123 give ab123; an unset field appears as
     * null.
     */
    public String generateSalt(){
        return nonce + timestamp;
    }

    public SignVersionEnum getVersion() {
        return version;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public String getSignMethod() {
        return signMethod;
    }

    public String getNonce() {
        return nonce;
    }
}
