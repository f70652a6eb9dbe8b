/*
 * Finds and parses the APK Signing Block of a ZIP file read through a FileChannel. readEocd scans
 * backwards from the file end for the End of Central Directory record. findApkSigningBlock takes
 * the Central Directory offset from that record, checks the 24-byte footer just before it, reads
 * the whole block and compares its two size fields. findIdValues then walks the pairs of that
 * block, so it expects the whole block with both size fields and the magic. All buffers are little
 * endian, and slices share bytes with their source rather than copying them.
 */
package com.briritra.wxtt;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读取APK Signing Block中的ID-value对(APK签名方案v2的格式):
 * ZIP的End of Central Directory给出Central Directory的偏移, 签名块紧挨在它之前:
 * uint64 块大小, ID-value对(uint64 长度, uint32 ID, 值), uint64 块大小, 16字节魔数"APK Sig Block 42"
 */
final class ApkUtil {

    /**
     * Size of the fixed part of the record when the comment is empty; a comment of up to 65535
     * bytes follows it.
     */
    private static final int ZIP_EOCD_REC_MIN_SIZE = 22;
    private static final int ZIP_EOCD_REC_SIG = 0x06054b50;
    private static final int ZIP_EOCD_CENTRAL_DIR_OFFSET_FIELD_OFFSET = 16;
    private static final int ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET = 20;
    /**
     * The comment length is a 16-bit field, so the record starts at most this many bytes plus 22
     * before the end of the file.
     */
    private static final int UINT16_MAX_VALUE = 0xffff;

    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;
    /**
     * The smallest possible block: two 8-byte size fields plus the 16-byte magic, 8 + 8 + 16 = 32.
     */
    private static final int APK_SIG_BLOCK_MIN_SIZE = 32;

    private ApkUtil() {
    }

    /*
     * ZIP是否带有注释(EOCD的注释长度不为0)
     */
    static boolean checkComment(FileChannel fileChannel) throws IOException {
        // getShort is signed, but only the comparison with zero matters, so a comment length of
        // 40000 still counts as non-zero.
        return readEocd(fileChannel).getShort(ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET) != 0;
    }

    /*
     * 返回APK Signing Block(整个块, little endian)及其在文件中的偏移
     */
    static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel fileChannel)
            throws IOException, SignatureNotFoundException {
        ByteBuffer eocd = readEocd(fileChannel);
        // The mask reads the uint32 field as unsigned, so an offset above 2 GB does not turn
        // negative.
        long centralDirOffset = eocd.getInt(ZIP_EOCD_CENTRAL_DIR_OFFSET_FIELD_OFFSET) & 0xffffffffL;
        if (centralDirOffset < APK_SIG_BLOCK_MIN_SIZE) {
            throw new SignatureNotFoundException("APK too small for APK Signing Block");
        }
        // 块尾: uint64 块大小 + 16字节魔数
        ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        // The footer ends exactly where the Central Directory begins.
        readFully(fileChannel, footer, centralDirOffset - footer.capacity());
        if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
            throw new SignatureNotFoundException("No APK Signing Block before ZIP Central Directory");
        }
        long blockSizeInFooter = footer.getLong(0);
        // The size field counts everything after itself, so it is at least the 24-byte footer; the
        // upper bound keeps size + 8 inside an int for the allocation.
        if (blockSizeInFooter < footer.capacity() || blockSizeInFooter > Integer.MAX_VALUE - 8) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + blockSizeInFooter);
        }
        // Adds back the leading 8-byte size field: a footer size of 4096 gives 4104 bytes, and
        // with the Central Directory at 10000 the block starts at 5896.
        int totalSize = (int) (blockSizeInFooter + 8);
        long blockOffset = centralDirOffset - totalSize;
        if (blockOffset < 0) {
            throw new SignatureNotFoundException("APK Signing Block offset out of range: " + blockOffset);
        }
        ByteBuffer block = ByteBuffer.allocate(totalSize).order(ByteOrder.LITTLE_ENDIAN);
        readFully(fileChannel, block, blockOffset);
        long blockSizeInHeader = block.getLong(0);
        // Both copies of the size must agree before the block is accepted.
        if (blockSizeInHeader != blockSizeInFooter) {
            throw new SignatureNotFoundException("APK Signing Block sizes in header and footer do not match");
        }
        return new Pair<>(block, blockOffset);
    }

    /*
     * 解析APK Signing Block中的ID-value对, 值为块内的切片
     */
    static Map<Integer, ByteBuffer> findIdValues(ByteBuffer apkSigningBlock) throws SignatureNotFoundException {
        if (apkSigningBlock.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
        // 跳过开头的块大小, 去掉结尾的块大小和魔数
        ByteBuffer pairs = slice(apkSigningBlock, 8, apkSigningBlock.capacity() - 24);
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        int entryCount = 0;
        while (pairs.hasRemaining()) {
            entryCount++;
            if (pairs.remaining() < 8) {
                throw new SignatureNotFoundException("Insufficient data to read size of APK Signing Block entry #" + entryCount);
            }
            long length = pairs.getLong();
            // length covers the 4-byte ID plus the value, so it is at least 4 and may not run past
            // the remaining pairs; a 12-byte entry carries an 8-byte value.
            if (length < 4 || length > pairs.remaining()) {
                throw new SignatureNotFoundException("APK Signing Block entry #" + entryCount + " size out of range: " + length);
            }
            // Taken before the ID is read, because position() still points at the ID here.
            int nextEntryPos = pairs.position() + (int) length;
            int id = pairs.getInt();
            // A repeated ID replaces the earlier value, while LinkedHashMap keeps the order in
            // which each ID first appeared.
            idValues.put(id, slice(pairs, pairs.position(), nextEntryPos));
            // Jumps to the next entry by the declared length, independent of how much of the value
            // slice anyone reads.
            pairs.position(nextEntryPos);
        }
        return idValues;
    }

    /*
     * 读取End of Central Directory记录(从文件尾向前查找, 允许带注释)
     */
    private static ByteBuffer readEocd(FileChannel fileChannel) throws IOException {
        long fileSize = fileChannel.size();
        if (fileSize < ZIP_EOCD_REC_MIN_SIZE) {
            throw new IOException("APK too small for ZIP End of Central Directory record");
        }
        // Never reads more than the file holds: a 100-byte file gives maxCommentSize 78 and reads
        // the whole file from position 0.
        int maxCommentSize = (int) Math.min(UINT16_MAX_VALUE, fileSize - ZIP_EOCD_REC_MIN_SIZE);
        ByteBuffer tail = ByteBuffer.allocate(maxCommentSize + ZIP_EOCD_REC_MIN_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        readFully(fileChannel, tail, fileSize - tail.capacity());
        // Tries the shortest comment first, so the record nearest the end wins. Requiring the
        // record's own comment length to equal its distance from the end rejects signature bytes
        // that merely appear inside a comment.
        for (int commentSize = 0; commentSize <= maxCommentSize; commentSize++) {
            int eocdPos = tail.capacity() - ZIP_EOCD_REC_MIN_SIZE - commentSize;
            if (tail.getInt(eocdPos) == ZIP_EOCD_REC_SIG
                    && (tail.getShort(eocdPos + ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET) & 0xffff) == commentSize) {
                // The slice starts at the record, so the field offsets 16 and 20 are relative to
                // it.
                return slice(tail, eocdPos, tail.capacity());
            }
        }
        throw new IOException("ZIP End of Central Directory record not found");
    }

    /**
     * Fills the buffer using absolute positions, so the channel's own position is left unchanged;
     * a negative position is rejected before any read.
     */
    private static void readFully(FileChannel fileChannel, ByteBuffer buffer, long position) throws IOException {
        if (position < 0) {
            throw new IOException("Position out of range: " + position);
        }
        while (buffer.hasRemaining()) {
            int read = fileChannel.read(buffer, position + buffer.position());
            if (read < 0) {
                throw new IOException("Unexpected end of file");
            }
        }
        // Sets position to 0 and the limit to the filled size, which the absolute gets and slice
        // calls later rely on.
        buffer.flip();
    }

    /**
     * Returns bytes start to end of source without changing source's position or limit; slice
     * resets byte order to big endian, hence the order call.
     */
    private static ByteBuffer slice(ByteBuffer source, int start, int end) {
        ByteBuffer dup = source.duplicate();
        dup.limit(end);
        dup.position(start);
        return dup.slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Only the first element has a getter, so callers of findApkSigningBlock reach the block
     * through getFirst.
     */
    static final class Pair<A, B> {
        private final A first;
        private final B second;

        Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }

        A getFirst() {
            return first;
        }
    }
}
