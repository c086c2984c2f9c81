package dev.mygo;

import app.bridge.AppBridge;
import app.bridge.HeaderRecord;
import app.bridge.MessageBuffer;
import app.bridge.ViewRequest;
import java.util.Collections;
import java.util.List;

/** AppBridge's requests, built from MessageBuffers as the Go side sends them. */
public final class Requests {
    public static MessageBuffer buffer() {
        return new MessageBuffer();
    }

    public static MessageBuffer read(MessageBuffer m) {
        return new MessageBuffer(m.toBytes());
    }

    /** createView(id, flagged for a text input; a web view otherwise, with the url when given). */
    public static ViewRequest view(long id, boolean textInput, String url) {
        return view(id, textInput, url, Collections.emptyList(), Collections.emptyList());
    }

    /** createView of a web view with user scripts and their flags. */
    public static ViewRequest view(long id, boolean textInput, String url, List<String> scripts, List<String> flags) {
        MessageBuffer m = buffer();
        m.writeLong(id);
        m.writeBoolean(textInput);
        m.writeBoolean(false);
        m.writeLong(0);
        m.writeBoolean(false);
        m.writeList(Collections.emptyList());
        m.writeList(scripts);
        m.writeList(flags);
        m.writeString("");
        m.writeString("");
        for (int i = 0; i < 6; i++) m.writeBoolean(false);
        m.writeLong(0);
        m.writeString(url);
        m.writeString("");
        return new ViewRequest(read(m));
    }

    public static void createView(long id, boolean textInput) {
        AppBridge.INSTANCE.createView(view(id, textInput, ""));
    }

    /** addPageToTabs: pushes page on the stack of under, with a title. */
    public static void push(long under, long page, String title) {
        MessageBuffer m = buffer();
        m.writeLong(under);
        m.writeLong(page);
        m.writeString(title);
        m.writeBoolean(false);
        m.writeBoolean(false);
        AppBridge.INSTANCE.addPageToTabs(new HeaderRecord(read(m)));
    }
}
