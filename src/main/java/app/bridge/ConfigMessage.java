/*
 * Mutable request description that writeTo serializes into a MessageBuffer in one fixed order.
 * First come eight strings (port included), the headers list, body, the start and end longs, and
 * three more strings. The two booleans are written last, though they are declared first.
 */
package app.bridge;

import java.util.List;


public final class ConfigMessage {
    public boolean secure;
    public boolean cached;

    public String name;
    public String url;
    public String path;

    public String mime;
    public String encoding;
    public String charset;

    public String host;
    public String port;

    public List<String> headers;

    public String body;

    public long start;
    public long end;

    public String token;
    public String sessionId;
    public String cookie;

    /**
     * This sequence is the wire layout, so any reader must consume fields in exactly this order.
     * Null fields are passed to the buffer unchanged.
     */
    public void writeTo(MessageBuffer buffer) {
        buffer.writeString(this.name);
        buffer.writeString(this.url);
        buffer.writeString(this.path);
        buffer.writeString(this.mime);
        buffer.writeString(this.encoding);
        buffer.writeString(this.charset);
        buffer.writeString(this.host);
        buffer.writeString(this.port);
        buffer.writeList(this.headers);
        buffer.writeString(this.body);
        buffer.writeLong(this.start);
        buffer.writeLong(this.end);
        buffer.writeString(this.token);
        buffer.writeString(this.sessionId);
        buffer.writeString(this.cookie);
        buffer.writeBoolean(this.secure);
        buffer.writeBoolean(this.cached);
    }
}
