/*
 * Four-field record stored in a file as a fixed 24-byte binary layout: version and entry count as
 * 4-byte ints, then creation time and total bytes as 8-byte longs, big-endian through
 * DataInputStream and DataOutputStream. readFrom and writeTo must keep the same field order.
 * equals and hashCode both use all four fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class CacheIndexRecord {
    public final long createdAt;
    public final int entryCount;
    public final long totalBytes;
    public final int version;

    public CacheIndexRecord(int version, long createdAt, int entryCount, long totalBytes) {
        this.version = version;
        this.entryCount = entryCount;
        this.createdAt = createdAt;
        this.totalBytes = totalBytes;
    }

    /**
     * A file shorter than 24 bytes makes a read throw EOFException; try-with-resources closes the
     * stream either way.
     */
    public static CacheIndexRecord readFrom(File file) throws IOException {
        try (DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file))) {
            int version = dataInputStream.readInt();
            int entryCount = dataInputStream.readInt();
            // Arguments evaluate left to right, so the first readLong takes bytes 8 to 15 as
            // createdAt and the second takes bytes 16 to 23 as totalBytes.
            return new CacheIndexRecord(version, dataInputStream.readLong(), entryCount, dataInputStream.readLong());
        }
    }

    public final void writeTo(File file) throws IOException {
        // The delete result is ignored; FileOutputStream truncates an existing file anyway.
        file.delete();
        try (DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(file))) {
            dataOutputStream.writeInt(this.version);
            dataOutputStream.writeInt(this.entryCount);
            dataOutputStream.writeLong(this.createdAt);
            dataOutputStream.writeLong(this.totalBytes);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof CacheIndexRecord)) {
            return false;
        }
        CacheIndexRecord cacheIndexRecord = (CacheIndexRecord) obj;
        return this.entryCount == cacheIndexRecord.entryCount && this.createdAt == cacheIndexRecord.createdAt && this.version == cacheIndexRecord.version && this.totalBytes == cacheIndexRecord.totalBytes;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(Integer.valueOf(this.entryCount), Long.valueOf(this.createdAt), Integer.valueOf(this.version), Long.valueOf(this.totalBytes));
    }
}
