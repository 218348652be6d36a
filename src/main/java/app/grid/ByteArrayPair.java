package app.grid;

/**
 * Holds both arrays by reference; the constructor neither copies nor null-checks them.
 */
final public class ByteArrayPair {

    final public byte[] elements1;
    final public byte[] elements2;

    public ByteArrayPair(byte[] first, byte[] second) {
        this.elements1 = first;
        this.elements2 = second;
    }

}
