/*
 * Checks that VtxCloudClient, given a local SignCheckingServer's endpoint, sends a relative action
 * path there, comparing the echoed path and host.
 */
package com.valdanix.tool.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdanix.tool.httpclient.SignCheckingServer.Echo;
import com.valdanix.tool.httpclient.SignCheckingServer.GetItem;
import com.valdanix.tool.httpclient.credential.VtxCredential;
import com.valdanix.tool.httpclient.sign.VtxV1Signer;

import org.junit.jupiter.api.Test;

class VtxCloudClientTest {

    @Test
    void doActionResolvesRelativePathAgainstEndpoint() throws Exception {
        try (SignCheckingServer server = new SignCheckingServer()) {
            // The credential pairs the client with this server through its ACCESS_KEY and SECRET
            // constants.
            VtxCloudClient client = new VtxCloudClient(new VtxCredential(SignCheckingServer.ACCESS_KEY,
                SignCheckingServer.SECRET), new VtxV1Signer(), Protocol.HTTP, server.endpoint());
            Echo echo = client.doAction(new GetItem("42"));
            assertEquals("/items/42 " + server.endpoint().substring(7), echo.path + " " + echo.host);
        }
    }
}
