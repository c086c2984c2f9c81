/*
 * The first-strong direction algorithm: the first strongly directional character decides.
 */
package text;

public final class DirectionalityTable {
    public static final DirectionalityTable INSTANCE = new DirectionalityTable();

    /** 0 for right-to-left, 1 for left-to-right, 2 when no strong character is found. */
    public int checkRtl(CharSequence cs, int start, int count) {
        for (int i = start, end = start + count; i < end; i++) {
            switch (Character.getDirectionality(cs.charAt(i))) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    return 1;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    return 0;
                default:
                    break;
            }
        }
        return 2;
    }
}
