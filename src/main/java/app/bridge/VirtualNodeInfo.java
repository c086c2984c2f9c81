/*
 * One accessibility node of a native-drawn text view, as reply 61 lists it: its id, role, texts,
 * bounds in dp, state flags and the actions it takes.
 */
package app.bridge;

public final class VirtualNodeInfo {
    public final long id;
    public final long classType;
    public final String text;
    public final String secondaryText;
    public final String tooltip;
    public final double left;
    public final double top;
    public final double width;
    public final double height;
    public final long flags;
    public final long actions;

    public VirtualNodeInfo(long id, long classType, String text, String secondaryText, String tooltip, double left,
            double top, double width, double height, long flags, long actions) {
        this.id = id;
        this.classType = classType;
        this.text = text;
        this.secondaryText = secondaryText;
        this.tooltip = tooltip;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.flags = flags;
        this.actions = actions;
    }
}
