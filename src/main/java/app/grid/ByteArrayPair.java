/*
 * Holds two byte arrays in final fields, keeping the references exactly as passed.
 */
package app.grid;

final public class ByteArrayPair {

    final public byte[] first;
    final public byte[] second;

    public ByteArrayPair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

}
