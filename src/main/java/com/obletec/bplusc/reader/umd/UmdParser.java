/*
 * Reads a UMD e-book: after checking a four-byte magic value it walks 0x23 header records and the
 * 0x24 data sections that follow each one, filling a UmdHeader, a chapter list with offsets and
 * titles, and a list of compressed content block positions. The main constructor then inflates
 * every content block, in file order, into one cache file of uncompressed text, and loadChapter
 * copies one chapter's byte range out of that cache, decodes it and writes a text cache that is
 * opened through the superclass. The second constructor runs a separate pass that only extracts
 * cover bytes, which getChapterName writes to disk.
 */
package com.obletec.bplusc.reader.umd;

import com.obletec.bplusc.reader.parse.Chapter;
import com.obletec.bplusc.reader.parse.TextParser;
import com.obletec.bplusc.reader.book.util.ByteUtils;
import com.obletec.bplusc.util.Logger;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;

public class UmdParser extends TextParser {

    // positions of the compressed content blocks in the UMD file
    private List contentBlocks = new ArrayList();

    // 目录项
    private List chapters2 = new ArrayList();

    /**
     * Total uncompressed content size from header field 0x0b; loadChapter uses it as the end of
     * the last chapter.
     */
    public int contentLength;

    /**
     * Replaced by release(), which both constructors call before any parsing writes into it.
     */
    public UmdHeader header;
    /**
     * Count of bytes consumed through readByte, readInto and readBytes, magic included, so its
     * value just before a payload is read is that payload's offset in the file; readCover's reads
     * do not advance it.
     */
    private long filePos;
    /**
     * Mark from the last 0x81, 0x83 or 0x84 header field; an 0x84-type section carrying this mark
     * holds chapter titles, any other mark means compressed content.
     */
    private long contentMarker;

    /**
     * 构造函数：解析文件头部和所有的section，并将压缩内容解压写入cache文件。
     *
     * @param in UMD书籍路径
     */
    public UmdParser(String in) {
        super(in);
        Logger.debug("UMDParser", " UMDParser in=" + in);
        cacheName = "UMDParser";

        // Order matters: release resets header and lists, parseBlocks fills contentBlocks, and
        // only then can inflateToCache copy them; an exception is printed and keeps whatever was
        // parsed.
        try {
            release();
            parseBlocks();
            inflateToCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UmdParser(String in, boolean mode) {
        super(in);

        // Only the cover pass runs, so no chapters or content blocks are collected.
        release();
        readCover(bookId);
    }

    private void parseBlocks() throws IOException {
        // bookId is used as the path of the book file.
        if (bookId == null)
            throw new IOException("No file-name specified.");
        DataInputStream mIn = new DataInputStream(new FileInputStream(bookId));
        try {
            long mMagic = 0;
            // Read as unsigned so the magic, which exceeds Integer.MAX_VALUE, compares correctly
            // as a long.
            mMagic = readUInt32(mIn);
            if (3734674313L != mMagic) {
                throw new IOException("invalid file format\n");
            }
            byte[] head = new byte[1];
            short idx = 0;
            int head2 = readInto(mIn, head);
            long tail2 = 0;
            // Each 0x23 record: 2-byte type, 1-byte tag, 1-byte length whose stored value counts
            // the 5 prefix bytes, so a stored 9 leaves 4 payload bytes.
            while (head2 != -1 && 0x23 == head[0]) {

                idx = readShort(mIn);
                head2 = readByte(mIn);
                tail2 = readByte(mIn) - 5;
                parseHeaderField(idx, (byte) head2, (byte) tail2, mIn);
                // The next byte decides what follows: 0x24 opens data sections belonging to this
                // field's type, 0x23 another header record, anything else ends the walk.
                head2 = readInto(mIn, head);
                // sections following 0xf1 or 0x0a are handled as 0x84
                if (0xf1 == idx || 0x0a == idx)
                    idx = 0x84;

                // Each 0x24 section: 4-byte mark, then a 4-byte length that includes the 9 prefix
                // bytes; a stored 1033 gives a 1024-byte payload.
                while (head2 != -1 && 0x24 == head[0]) {
                    long mark = readUInt32(mIn);
                    long sl = readUInt32(mIn) - 9;
                    parseSection(idx, mark, sl, mIn);
                    head2 = readInto(mIn, head);
                }
            }
        } catch (Exception e) {
            // A short read or oversized length stops the walk here, keeping the blocks and
            // chapters already collected.
            e.printStackTrace();
        }
        mIn.close();
        Logger.info("UMDParser", "contentArr size: " + contentBlocks.size());
        Logger.info("UMDParser", "chapters size: " + chapters2.size());
        for (Chapter item : (List<Chapter>) chapters2) {
            Logger.info("UMDParser", " toc href: " + item.href);
            Logger.info("UMDParser", " toc title: " + item.title);
            Logger.info("UMDParser", " toc chapterOffset: " + item.chapterOffset);
        }
    }

    /**
     * Streams through the book once, skipping before each block the gap since the previous block
     * ended, which works because blocks were recorded in file order. Each block is inflated into a
     * fresh 32 KiB array and the whole array is appended, so the cache grows by 32 KiB per block;
     * loadChapter treats chapter offsets as positions in this file.
     */
    private void inflateToCache() {
        Logger.debug("UMDParser", " writeToFile in");
        DataInputStream bookInputStream = null;
        FileOutputStream umdCacheStream = null;
        File fd = new File("/data/data/com.norvovik.client/obletec/cache/UMDParser");
        if (!fd.getParentFile().exists())
            fd.getParentFile().mkdirs();
        try {
            bookInputStream = new
                    DataInputStream(new FileInputStream(bookId));
            umdCacheStream = new FileOutputStream(fd);
            long offset, size, lastEnd = 0;
            for (int i = 0; i < contentBlocks.size(); i++) {
                offset = ((UmdSection) contentBlocks.get(i)).getOffset();
                // Blocks at 100 (length 50) and 170 give skips of 100, then 20 after lastEnd
                // becomes 150.
                bookInputStream.skip(offset - lastEnd);
                size = (int) ((UmdSection) contentBlocks.get(i)).getLength();
                lastEnd = offset + size;
                byte[] buf = new byte[(int) size];
                bookInputStream.read(buf);
                Inflater inflater = new Inflater();
                inflater.setInput(buf);
                byte[] result = new byte[32 * 1024];
                inflater.inflate(result);
                umdCacheStream.write(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (umdCacheStream != null)
                    umdCacheStream.close();
                if (bookInputStream != null)
                    bookInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List parseChapters() {
        return chapters2;
    }

    private byte readByte(DataInputStream in) throws IOException {
        filePos += 1;
        return in.readByte();
    }

    private int readInto(DataInputStream in, byte[] buf) throws IOException {
        filePos += buf.length;
        int length = in.read(buf);
        return length;
    }

    /**
     * Returns null without consuming input for a non-positive length or null stream, and throws
     * when more bytes are asked for than available() reports, which ends parseBlocks' walk.
     */
    private byte[] readBytes(DataInputStream in, int len) throws IOException {
        if (len <= 0 || in == null) {
            return null;
        }
        if (len > in.available()) {
            throw new IOException("section length exceeds file size");
        }
        byte[] buf = new byte[len];
        filePos += in.read(buf);
        return buf;
    }

    private String readString(DataInputStream in, byte len) throws IOException {
        // Header strings, chapter titles and chapter text all use this conversion:
        // ByteUtils.toUnicodeBytes, then the UNICODE charset.
        String s = new String(ByteUtils.toUnicodeBytes(readBytes(in, len)), "UNICODE");
        return s;
    }

    private short readShort(DataInputStream in) throws IOException {
        return ByteUtils.toShort(readBytes(in, 2));
    }

    private int readInt(DataInputStream in) throws IOException {
        return ByteUtils.toInt(readBytes(in, 4));
    }

    private long readUInt32(DataInputStream in) throws IOException {
        // Widens a signed 4-byte value so stored values at or above 2^31 stay positive.
        return ByteUtils.toUnsignedLong(ByteUtils.toInt(readBytes(in, 4)));
    }

    /**
     * 对以 "$" 开头的 section 的处理
     *
     * @param curType
     *            section 所属的类型
     * @param head
     *            section 的标记
     * @param tail
     *            section 内容长度
     */
    private void parseSection(short curType, long head, long tail,
                              DataInputStream in) throws IOException {
        switch (curType) {
            case 0x0e: {
                // pos is taken before the read so it is the payload's file offset; the payload is
                // consumed either way to stay aligned, but counts as content only when header
                // field 0x01 set bookType to 2.
                long pos = filePos;
                readBytes(in, (int) tail);
                if (2 == header.bookType) {
                    contentBlocks.add(new UmdSection(pos, tail));
                }
                break;
            }
            case 0x0f:
                break;
            case 0x81: {
                readBytes(in, (int) tail);
                break;
            }
            case 0x83: {
                // starting offset of each chapter
                int no = (int) (tail / 4);
                for (int i = 0; i < no; i++) {
                    chapters2.add(new Chapter(null, readInt(in)));
                }
                break;
            }
            case 0x84: {
                // sections not carrying the marker are compressed content blocks
                if (contentMarker != head) {
                    long pos = filePos;
                    readBytes(in, (int) tail);
                    contentBlocks.add(new UmdSection(pos, tail));
                    break;
                }

                // chapter titles
                int offset = 0;
                byte[] buf = readBytes(in, (int) tail);
                if (buf != null) {

                    // Titles are length-prefixed by one unsigned byte (0 to 255); a payload
                    // [4,a,b,c,d,2,e,f] yields titles of 4 and 2 bytes. A prefix longer than the
                    // remaining bytes ends the loop.
                    for (int i = 0; i < buf.length; ) {
                        int len = buf[i++] & 0xff;
                        if (len > buf.length - i) {
                            break;
                        }
                        byte[] tmp = new byte[len];
                        System.arraycopy(buf, i, tmp, 0, len);
                        i += len;
                        // The n-th title goes to the n-th chapter from the 0x83 list; surplus
                        // titles add chapters at offset 0.
                        if (offset < chapters2.size()) {
                            ((Chapter) chapters2.get(offset)).title = new String(ByteUtils.toUnicodeBytes(tmp),
                                    "UNICODE");
                        } else {
                            chapters2.add(new Chapter(new String(
                                    ByteUtils.toUnicodeBytes(tmp), "UNICODE"), 0));
                        }

                        offset++;
                    }

                    Logger.info("UMDParser", "currentPoint: " + filePos);
                }
                break;
            }
            default:
                // Unknown section types are consumed so the next marker byte lines up.
                readBytes(in, (int) tail);
                break;
        }
    }

    /**
     * 对以 "#" 开头的头部字段的处理
     *
     * @param type
     *            字段类型
     * @param segTag
     *            字段标记
     * @param size
     *            字段内容长度
     * @param in
     * @throws IOException
     */
    private void parseHeaderField(short type, byte segTag, byte size,
                                  DataInputStream in) throws IOException {

        // Fixed-width fields read their own width whatever size says; only string fields and the
        // default case use size.
        switch (type) {
            case 0x01:

                // bookType later decides whether 0x0e sections count as content.
                header.bookType = readByte(in);
                header.bookFlags = readShort(in);
                break;

            case 0x02:

                header.title = readString(in, size);
                break;

            case 0x03:

                header.author = readString(in, size);
                break;

            case 0x04:

                header.year = readString(in, size);
                break;

            case 0x05:

                header.month = readString(in, size);
                break;

            case 0x06:

                header.day = readString(in, size);
                break;

            case 0x07:

                header.magazineName = readString(in, size);
                break;

            case 0x08:

                header.hardwareVendor = readString(in, size);
                break;

            case 0x09:

                header.hardwareModel = readString(in, size);
                break;

            case 0x0a:

                header.contentId = readInt(in);
                break;
            case 0x0b:

                contentLength = readInt(in);
                break;
            case 0x0c:

                readUInt32(in);
                break;
            case 0x0e:

                readByte(in);
                break;
            case 0x0f:

                readByte(in);
                break;
            case 0x81:
            case 0x83:
            case 0x84:
                // Later 0x24 sections of these types are compared against this mark in
                // parseSection.
                contentMarker = readUInt32(in);
                break;
            default: {
                readBytes(in, size);
                break;
            }
        }
    }

    @Override
    public void release() {
        header = new UmdHeader();
        chapters2.clear();
        contentBlocks.clear();
    }

    @Override
    public void loadChapter(Chapter entry) {
        Logger.debug("UMDParser", "UMDParser parseRandomChapter in, mContentArr.size()=" + contentBlocks.size());
        // Without content blocks the cache was never filled, so nothing is loaded.
        if (contentBlocks.size() < 0x01) {
            return;
        }

        DataInputStream umdCacheInputStream = null;
        FileOutputStream txtCacheOutputStream = null;
        BufferedWriter out = null;
        try {
            umdCacheInputStream = new DataInputStream(
                    new FileInputStream("/data/data/com.norvovik.client/obletec/cache/UMDParser"));
            // Chapter offsets are positions in the uncompressed cache written by inflateToCache.
            umdCacheInputStream.skip(entry.chapterOffset);

            txtCacheOutputStream = new FileOutputStream(getCachePath());
            out = new BufferedWriter(new OutputStreamWriter(
                    txtCacheOutputStream));
            // The chapter is located by offset; it ends at the next chapter's offset, or at
            // contentLength for the last one. Offsets 0 and 6000 with contentLength 9000 give
            // lengths 6000 and 3000.
            int chapterIndex = chapters2.indexOf(findChapter(chapters2, entry));
            long start = entry.chapterOffset;
            int length;
            Chapter entry0 = (Chapter) chapters2.get(0x00);
            Logger.debug("UMDParser", "UMDParser parseRandomChapter chapterIndex="
                    + chapterIndex);
            Logger.debug("UMDParser", "UMDParser parseRandomChapter mContentLength="
                    + contentLength + ", start=" + start);
            Logger.debug("UMDParser", "UMDParser parseRandomChapter No.0 offset="
                    + ((Chapter) chapters2.get(0x00)).chapterOffset);
            Logger.debug("UMDParser", "UMDParser parseRandomChapter entry1 offset="
                    + entry0.chapterOffset);
            Logger.debug("UMDParser", "UMDParser parseRandomChapter entry1 href="
                    + entry0.href);
            Logger.debug("UMDParser", "UMDParser parseRandomChapter entry1 title="
                    + entry0.title);
            if (chapterIndex < chapters2.size() - 0x01) {
                length = (int) (((Chapter) chapters2.get(chapterIndex + 0x01)).chapterOffset - start);
            } else {
                length = (int) (contentLength - start);
            }
            Logger.debug("UMDParser", "UMDParser parseRandomChapter length="
                    + length);
            byte[] buf;
            // Copies in chunks of at most 102400 bytes, the last shrunk to what remains: 250000
            // bytes are read as 102400, 102400 and 45200.
            int bufLength = 102400;
            for (int len = 0; len < length;) {
                if (length - len <= bufLength) {
                    bufLength = length - len;
                }
                len += bufLength;
                buf = new byte[bufLength];
                umdCacheInputStream.read(buf);

                // Each chunk is decoded on its own and U+2029 paragraph separators become newlines
                // before the writer encodes them in its default charset.
                out.write(new String(ByteUtils.toUnicodeBytes(buf), "UNICODE").replace(
                        "\u2029", "\n"));
            }

            out.flush();
            // The superclass then reads the decoded chapter from the text cache.
            open(getCachePath());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (txtCacheOutputStream != null)
                    txtCacheOutputStream.close();
                if (umdCacheInputStream != null)
                    umdCacheInputStream.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getCachePath() {
        return "/data/data/com.norvovik.client/obletec/cache/umd";
    }

    @Override
    public Chapter findChapter(List chapters, Chapter entry) {
        if (chapters == null || entry == null) {
            return null;
        }
        long offset = entry.chapterOffset;
        int size = chapters.size();
        Chapter found = null;
        for (int i = 0; i < size; i++) {
            if (offset == ((Chapter) chapters.get(i)).chapterOffset) {
                found = (Chapter) chapters.get(i);
                break;
            }
        }
        return found;
    }

    /**
     * Reads only the cover: header records are skipped except 0x82, whose first byte sets the
     * cover type, and 0x24 sections are skipped until one follows an 0x82 header.
     */
    public void readCover(String fullFilePath) {
        DataInputStream in = null;
        try {
            long mMagic = 0;
            int head = 0;
            int tail = 0;
            short idx = 0;
            byte[] buf = null;
            in = new DataInputStream(new FileInputStream(fullFilePath));

            // readIntOfLength returns -1 at end of file instead of a value.
            mMagic = ByteUtils.toUnsignedLong(readIntOfLength(in, 4));
            if (3734674313L != mMagic) {
                throw new IOException("invalid file format\n");
            }

            buf = new byte[1];
            head = readRaw(in, buf);
            while (head != -1 && 0x23 == buf[0]) {
                idx = (short) readIntOfLength(in, 2);
                head = readIntOfLength(in, 1);
                tail = readIntOfLength(in, 1) - 5;

                skipSection(idx, (byte) head, (byte) tail, in);

                head = readRaw(in, buf);
                // sections following 0xf1 or 0x0a are handled as 0x84
                if (0xf1 == idx || 0x0a == idx) {
                    idx = 0x84;
                }

                while (head != -1 && 0x24 == buf[0]) {
                    in.skipBytes(4);
                    int length = readIntOfLength(in, 4) - 9;

                    // The cover payload fills header.coverData and the inner loop breaks; buf[0]
                    // still holds 0x24, so the outer loop ends too and nothing more is read.
                    if (idx == 0x82) {
                        // cover image data
                        if (length < 0 || length > in.available()) {
                            throw new IOException("invalid cover length\n");
                        }
                        header.coverData = new byte[length];

                        readRaw(in, header.coverData);

                        break;
                    } else {
                        in.skipBytes(length);
                    }

                    head = readRaw(in, buf);
                }
            }

            in.close();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Writes header.coverData to getCoverPath() plus header.coverName, replacing any existing
     * file, and returns that path; returns null when no cover was read.
     */
    @Override
    public String getChapterName() {
        String ret = null;
        String coverPath = getCoverPath();
        if (header.coverData != null) {
            String coverName = header.coverName;
            ret = coverPath + coverName;
            Logger.info("UMDParser", "cover full path= " + ret);
            File fd = new File(ret);
            if (fd.exists()) {
                fd.delete();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fd, false);

                fos.write(header.coverData);
                fos.flush();

                Logger.debug("UMDParser", " cover data length= "
                        + header.coverData.length);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        return ret;
    }

    /**
     * Reads len bytes and converts them with ByteUtils.toInt, or returns -1 when the stream is
     * already at its end.
     */
    private int readIntOfLength(DataInputStream in, int len) throws IOException {
        int i = 0;

        byte[] buf = new byte[len];
        i = readRaw(in, buf);
        if (i != -1)
            i = ByteUtils.toInt(buf);

        return i;

    }

    private int readRaw(DataInputStream in, byte[] buf) throws IOException {
        return in.read(buf);
    }

    /**
     * Non-cover header fields are skipped by their declared size; for 0x82 the first byte is the
     * cover type and the next 4 bytes are skipped, ignoring size.
     */
    private void skipSection(short type, byte segTag, byte size,
                             DataInputStream in) throws IOException {

        if (type != 0x82) {

            in.skipBytes(size);
        } else {

            int etype = readIntOfLength(in, 1);
            header.setCoverType(etype);
            in.skipBytes(4);

        }
    }
}
