/*
 * Reads MP3 data into a byte array and strips metadata: a leading ID3 tag is skipped, and a
 * trailing 128-byte block that starts with "TAG" is dropped. readMp3File opens the file and passes
 * the stream to readMp3Bytes. readMp3Bytes takes the total length from available(), reads the
 * header, body and tail in that order, and hands the kept parts, in file order, to
 * ByteUtil.concat. Failures return EMPTY_BYTES rather than null.
 */
package com.dradenix.tcl.util;

import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class MediaUtil {

    public static final byte[] EMPTY_BYTES = new byte[] {};

    private static final String TAG = MediaUtil.class.getSimpleName();

    /**
     * @param mp3File
     *            文件
     * @return 二进制数据
     */
    public static byte[] readMp3File(File mp3File) {
        if (mp3File == null || !mp3File.exists()) {
            MojiLog.error(TAG, "mp3 file not found!");
            return EMPTY_BYTES;
        }

        try {
            return readMp3Bytes(new FileInputStream(mp3File));
        } catch (FileNotFoundException e) {
            MojiLog.error(TAG, "mp3 file not found!");
            return EMPTY_BYTES;
        }
    }

    /**
     * 针对InputStream读取mp3文件，不推荐使用，因为InputStream.available()并不一定可靠<br/>
     * 该方法读取得出的结果不一定完整，应创建File对象，再调用readMp3File(File mp3File)<br/>
     *
     * @param mp3InStream
     *            mp3输入流
     * @return 二进制数据
     */
    public static byte[] readMp3Bytes(InputStream mp3InStream) {

        if (mp3InStream == null) {
            MojiLog.error(TAG, "InputStream is null!");
            return EMPTY_BYTES;
        }

        try {
            Vector<byte[]> bytesUnit = new Vector<byte[]>(3);
            // Every later length calculation uses this value, so the result depends on available()
            // reporting the whole remaining stream.
            int allLen = mp3InStream.available();

            ////////////// 读去前10字节 //////////////
            int len = 10;
            byte[] prefix = new byte[len];
            int readLen = mp3InStream.read(prefix);
            if (readLen < len) {
                mp3InStream.close();
                MojiLog.error(TAG, "Invalid mp3 file !");
                return EMPTY_BYTES;
            }

            // Bytes 6 to 9 hold the tag size as four 7-bit groups, highest group first. For
            // example, 0, 0, 2, 1 gives (2 << 7) | 1 = 257, and adding the 10-byte header gives
            // len = 267.
            if (prefix[0] == 0x49 && prefix[1] == 0x44 && prefix[2] == 0x33) { // ID3

                int identifier = prefix[6];
                identifier &= 0x7F;
                int identifier1 = prefix[7];
                identifier1 &= 0x7F;
                int identifier2 = prefix[8];
                identifier2 &= 0x7F;
                int identifier3 = prefix[9];
                identifier3 &= 0x7F;
                int extFlag = identifier;
                extFlag <<= 21;
                extFlag |= identifier1 << 14;
                extFlag |= identifier2 << 7;
                extFlag |= identifier3;
                extFlag += 10;

                // len为ID3标签总长度（含10字节头）
                len = extFlag;
                if (len >= allLen) {
                    mp3InStream.close();
                    MojiLog.error(TAG, "Invalid mp3 file !");
                    return EMPTY_BYTES;
                }
                int skipLen = len - 10;

                // Consumes the tag body by reading it into a throwaway buffer. A short read counts
                // as an invalid file.
                byte[] invalidbuf = new byte[skipLen];
                readLen = mp3InStream.read(invalidbuf);
                if (readLen < skipLen) {
                    mp3InStream.close();
                    MojiLog.error(TAG, "Invalid mp3 file !");
                    return EMPTY_BYTES;
                }
                // readLen == skipLen, skip this data
            } else {
                // Without an ID3 tag, the 10 bytes already read belong to the data and are kept
                // first.
                bytesUnit.add(prefix);
            }

            ////////////// 读取文件中间部分，不处理解析 //////////////

            len = allLen - len - 128;
            // frame, header+data
            if (len <= 0) {
                mp3InStream.close();
                MojiLog.error(TAG, "Invalid mp3 file !");
                return EMPTY_BYTES;
            }
            // The body is whatever remains after the header or tag (len) and the reserved 128-byte
            // tail. For allLen 1000 with no tag that is 1000 - 10 - 128 = 862, and with a 267-byte
            // tag it is 605. A zero or negative size was rejected above.
            byte[] body = new byte[len];
            readLen = mp3InStream.read(body);
            bytesUnit.add(body);
            // On a short body read, the parts gathered so far, including the full-length body
            // array, are returned instead of EMPTY_BYTES.
            if (readLen < len) {
                mp3InStream.close();
                MojiLog.error(TAG, "Invalid mp3 file !");
                return ByteUtil.concat(bytesUnit);
            }
            ////////////// 读取最后的128字节 //////////////
            byte[] tail = new byte[128];
            readLen = mp3InStream.read(tail);
            // The last 128 bytes are dropped only when all of them were read and they start with
            // "TAG". Otherwise they are kept.
            if (readLen >= 128 && tail[0] == 0x54 && tail[1] == 0x41 && tail[2] == 0x47) { // TAG
                // discard
                // TAG文件尾信息
            } else {
                bytesUnit.add(tail);
            }
            mp3InStream.close();
            return ByteUtil.concat(bytesUnit);
        } catch (FileNotFoundException ex) {
            MojiLog.error(TAG, "mp3 file noy found!");
            return EMPTY_BYTES;
        } catch (IOException ex) {
            MojiLog.error(TAG, "mp3 file IO Exception!");
            return EMPTY_BYTES;
        }
    }

}
