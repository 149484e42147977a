/*
 * Supplies byte arrays to a generic pool: an element's size is its array length, the chunk size is
 * one, and each array is newly allocated.
 */
package unnamed;

public final class ByteArrayPool implements Pool<byte[]> {
    @Override
    public int getElementSize(byte[] array) {
        return array.length;
    }

    @Override
    public String getName() {
        return "ByteArrayPool";
    }

    @Override
    public int getChunkSize() {
        return 1;
    }

    @Override
    public byte[] newArray(int length) {
        return new byte[length];
    }
}
