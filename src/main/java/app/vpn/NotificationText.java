/*
 * The VPN notification's texts from VPN_Notify: the content, the expanded text, the sub text, the
 * mode the mode button switches to with its label, and the stop button's label. An empty string
 * leaves its part out. Its string holds all six, which VpnHelper compares to skip a repeat.
 */
package app.vpn;

public final class NotificationText {
    public final String content;
    public final String bigText;
    public final String subText;
    public final String mode;
    public final String modeLabel;
    public final String stopLabel;

    public NotificationText(String content, String bigText, String subText, String mode, String modeLabel, String stopLabel) {
        this.content = content;
        this.bigText = bigText;
        this.subText = subText;
        this.mode = mode;
        this.modeLabel = modeLabel;
        this.stopLabel = stopLabel;
    }

    public final String toString() {
        return "Notify(content=" + this.content + ", bigText=" + this.bigText + ", subText=" + this.subText + ", mode=" + this.mode + ", modeLabel=" + this.modeLabel + ", stopLabel=" + this.stopLabel + ")";
    }
}
