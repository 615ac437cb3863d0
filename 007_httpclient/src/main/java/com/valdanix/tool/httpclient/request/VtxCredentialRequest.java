/*
 * A request that signs itself, carrying its own credential, signer and sign method; the signer
 * defaults to a shared VtxV1Signer and the method to HMAC. complete adds the Host and Content-MD5
 * headers before sign writes the X-Vtx-Auth header. VtxHttpClient.executeSigned takes this type
 * and adds no signature of its own.
 */
package com.valdanix.tool.httpclient.request;

import com.valdanix.tool.httpclient.HeaderAuthorization;
import com.valdanix.tool.httpclient.constant.SignMethod;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.sign.Signer;
import com.valdanix.tool.httpclient.sign.VtxV1Signer;

import java.util.UUID;

public class VtxCredentialRequest extends VtxHttpRequest implements CredentialAware {

    private static final Signer DEFAULT_SIGNER = new VtxV1Signer();

    private static final SignMethod DEFAULT_SIGN_METHOD = SignMethod.HMAC;

    private VtxCredential credential;

    private Signer signer = DEFAULT_SIGNER;

    private SignMethod signMethod = DEFAULT_SIGN_METHOD;

    /**
     * The null checks in these setters are Java assertions, which run only with assertions
     * enabled.
     */
    @Override
    public void withCredential(VtxCredential credential) {
        assert(credential != null);
        this.credential = credential;
    }

    @Override
    public void withSigner(Signer signer) {
        assert(signer != null);
        this.signer = signer;
    }

    @Override
    public void withSignMethod(SignMethod signMethod) {
        assert(signMethod != null);
        this.signMethod = signMethod;
    }

    @Override
    public VtxCredential credential() {
        return credential;
    }

    @Override
    public Signer signer() {
        return signer;
    }

    @Override
    public SignMethod signMethod() {
        return signMethod;
    }

    /**
     * Each call builds a new nonce and timestamp and replaces the previous X-Vtx-Auth header; a
     * missing credential throws IllegalArgumentException.
     */
    @Override
    public final void sign() {
        if (credential() == null) {
            throw new IllegalArgumentException("Credential is not defined");
        }

        HeaderAuthorization headerAuthorization = new HeaderAuthorization()
                .withVersion(signer().getVersion())
                .withAccessKey(credential().getAccessKey())
                .withSignMethod(signMethod().name())
                .withNonce(UUID.randomUUID().toString().replace("-", ""))
                .withTimestamp(System.currentTimeMillis());
        String signature = signer().sign(this, headerAuthorization.getNonce(), headerAuthorization.getTimestamp(), credential().getAccessSecret());
        headerAuthorization.withSignature(signature);
        this.withHeader("X-Vtx-Auth", headerAuthorization.toAuthString());
    }

    /**
     * super.complete does its work only once, but sign runs on every call, so each complete
     * re-signs the request with a new nonce.
     */
    @Override
    public final VtxCredentialRequest complete() {
        super.complete();
        sign();
        return this;
    }

}
