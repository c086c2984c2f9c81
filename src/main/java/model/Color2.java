/*
 * A finder pattern of an expanded barcode row; value is its pattern number.
 */
package model;

public final class Color2 {
    public final int value;

    public Color2(int value) {
        this.value = value;
    }
}
