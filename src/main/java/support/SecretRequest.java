/*
 * The request to load a secret: the service and account it was saved under.
 */
package support;

import app.bridge.MessageBuffer;

public final class SecretRequest {
    public String service;
    public String account;

    public SecretRequest(MessageBuffer m) {
        this.service = m.readString();
        this.account = m.readString();
    }
}
