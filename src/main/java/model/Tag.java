/*
 * One data character of an expanded barcode row: its value and checksum portion.
 */
package model;

public final class Tag {
    public final int value;
    public final int checksumPortion;

    public Tag(int value, int checksumPortion) {
        this.value = value;
        this.checksumPortion = checksumPortion;
    }
}
