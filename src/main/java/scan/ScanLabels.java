/*
 * Immutable bundle of the scanner screen's two colours and its hint, button and camera-permission
 * texts, with value-based equality. equals compares every field, hashCode folds them in
 * declaration order, and toString prints the colours as unsigned numbers.
 */
package scan;

import kotlin.jvm.internal.Intrinsics;

public final class ScanLabels {

  public final int accentColor;
  public final int onAccentColor;
  public final String hint;
  public final String close;
  public final String torchOn;
  public final String torchOff;
  public final String picture;
  public final String needCamera;
  public final String needCameraWhy;
  public final String settings;
  public final String cancel;

  public ScanLabels(int accent, int onAccent, String hint, String close, String torchOn, String torchOff, String picture, String needCamera, String needCameraWhy, String settings, String cancel) {
    this.accentColor = accent;
    this.onAccentColor = onAccent;
    this.hint = hint;
    this.close = close;
    this.torchOn = torchOn;
    this.torchOff = torchOff;
    this.picture = picture;
    this.needCamera = needCamera;
    this.needCameraWhy = needCameraWhy;
    this.settings = settings;
    this.cancel = cancel;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Any object that is not a ScanLabels, null included, is unequal.
    if (!(o instanceof ScanLabels)) {
      return false;
    }
    ScanLabels that = (ScanLabels) o;
    // The int colours are checked first, before the more expensive string comparisons.
    if (this.accentColor != that.accentColor) {
      return false;
    }
    if (this.onAccentColor != that.onAccentColor) {
      return false;
    }
    if (!Intrinsics.areEqual(this.hint, that.hint)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.close, that.close)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.torchOn, that.torchOn)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.torchOff, that.torchOff)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.picture, that.picture)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.needCamera, that.needCamera)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.needCameraWhy, that.needCameraWhy)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.settings, that.settings)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.cancel, that.cancel)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Standard 31-multiplier fold in field order. Every String field must be non-null here,
    // because each one's hashCode is called directly.
    int result = Integer.hashCode(this.accentColor);
    result = 31 * result + Integer.hashCode(this.onAccentColor);
    result = 31 * result + this.hint.hashCode();
    result = 31 * result + this.close.hashCode();
    result = 31 * result + this.torchOn.hashCode();
    result = 31 * result + this.torchOff.hashCode();
    result = 31 * result + this.picture.hashCode();
    result = 31 * result + this.needCamera.hashCode();
    result = 31 * result + this.needCameraWhy.hashCode();
    result = 31 * result + this.settings.hashCode();
    result = 31 * result + this.cancel.hashCode();
    return result;
  }

  public String toString() {
    // Colours are masked to unsigned values: an accent stored as -16777216 prints as 4278190080.
    return "Look(accent=" + (this.accentColor & 0xFFFFFFFFL) + ", onAccent=" + (this.onAccentColor & 0xFFFFFFFFL) + ", hint=" + this.hint + ", close=" + this.close + ", torchOn=" + this.torchOn + ", torchOff=" + this.torchOff + ", picture=" + this.picture + ", needCamera=" + this.needCamera + ", needCameraWhy=" + this.needCameraWhy + ", settings=" + this.settings + ", cancel=" + this.cancel + ")";
  }
}
