/*
 * Reads the id-value entries kept in an APK's signing block and returns the bytes stored under one
 * id. get calls getAll, which opens the file read-only, rejects a zip that carries an archive
 * comment and uses ApkUtil to locate and parse the block. get then picks the entry for the id and
 * copies its bytes. A missing map or id gives null.
 */
package com.briritra.wxtt;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class PayloadReader {
    private PayloadReader() {
    }

    public static byte[] get(File apk, int id) {
        Map<Integer, ByteBuffer> map = getAll(apk);
        // Null here covers I/O errors and a missing signature block, since idValues is assigned
        // only after parsing succeeds. The archive-comment exception is not caught and reaches the
        // caller.
        if (map == null) {
            return null;
        }
        ByteBuffer value = map.get(id);
        if (value == null) {
            return null;
        }
        return getBytes(value);
    }

    /**
     * Honours arrayOffset so a slice of a larger array yields only its bytes: offset 10, position
     * 2, limit 6 copies arr[12..16), four bytes.
     */
    private static byte[] getBytes(ByteBuffer buffer) {
        byte[] arr = buffer.array();
        int start = buffer.arrayOffset() + buffer.position();
        int end = buffer.arrayOffset() + buffer.limit();
        return Arrays.copyOfRange(arr, start, end);
    }

    private static Map<Integer, ByteBuffer> getAll(File apk) {
        RandomAccessFile apkf = null;
        FileChannel fc = null;
        Map<Integer, ByteBuffer> idValues = null;
        try {
            try {
                apkf = new RandomAccessFile(apk, "r");
                fc = apkf.getChannel();
                // An archive comment makes getAll throw instead of parsing the signing block.
                if (ApkUtil.checkComment(fc)) {
                    throw new IllegalArgumentException("zip data already has an archive comment");
                }
                ApkUtil.Pair<ByteBuffer, Long> apkSigningBlock = ApkUtil.findApkSigningBlock(fc);
                ByteBuffer apkSigningBlockBuffer = apkSigningBlock.getFirst();
                idValues = ApkUtil.findIdValues(apkSigningBlockBuffer);
                return idValues;
            } catch (IOException e) {
                return null;
            } finally {
                if (null != fc) {
                    try {
                        fc.close();
                    } catch (IOException ignored) {
                    }
                }
                if (null != apkf) {
                    try {
                        apkf.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (SignatureNotFoundException ignored) {
            return idValues;
        }
    }
}
