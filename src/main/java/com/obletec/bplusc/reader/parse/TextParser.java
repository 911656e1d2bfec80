/*
 * Reads a text file as pages of whole lines through a read-only memory map, for the encodings
 * UTF-16LE, UTF-16BE, GBK and UTF-8. open must run first: it detects the encoding, records the
 * length and maps the file into buffer, and the line methods all read those three fields. readPage
 * builds a TextPage from the bytes that readNextBytes or readPrevBytes cut out of the buffer. Both
 * of those use isLineStart and getLineOffset to find line starts and runs of CR and LF bytes.
 * Encodings outside those four get no break scanning at all.
 */
package com.obletec.bplusc.reader.parse;

import android.graphics.BitmapFactory;

import com.obletec.bplusc.reader.format.file.FileInfo;
import com.obletec.bplusc.reader.page.TextPage;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * 文本格式抽象类
 */
public abstract class TextParser implements PageSource{
    protected final String TAG = "AbstractParser";
    /**
     * 文件路径
     */
    protected String filePath;
    /**
     * 书的ID
     */
    protected String bookId;
    /**
     * 目录
     */
    protected List chapters = new ArrayList();
    
    /**解析文件的文件大小**/
    protected int totalLength;
    
    /**解析内容文件的编码**/
    protected String encoding;
    
    protected ParseCallback listener;
    
    /**
     * 只解码图片尺寸的选项
     */
    protected BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    // 缓存相关
    /**
     * 内容缓存文件名
     */
    protected String cacheName;
    
    /**
     * 缓冲区
     */
    protected MappedByteBuffer buffer = null;
    
    protected boolean paused = false;

    public TextParser(String bookId) {
        this.bookId = bookId;
        // With inJustDecodeBounds set, BitmapFactory decode calls fill only the width and height
        // fields of these options and return no bitmap, so image sizes can be read without loading
        // pixels.
        decodeOptions.inJustDecodeBounds = true;
    }
    
    /**
     * 打开文件，计算总字节数以及解析文件使用的编码
     * @param filePath 文件路径
     */
    protected void open(String filePath) throws IOException {
        // Dropping the old map first means a failed open of the new path leaves buffer null rather
        // than pointing at the previous file.
        releaseBuffer();
        this.filePath = filePath;
        File file = new File(this.filePath);
        // 编码
        encoding = FileInfo.detectEncoding(file);
        // 文件长度
        totalLength = FileInfo.getFileLength(file);
        Logger.d(TAG, "AbstractParser mTotalLength=" + totalLength);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        // The whole file is mapped from offset 0, so every byte index used by the reading methods
        // is an absolute file offset bounded by totalLength.
        buffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, totalLength);
        // Closing the file does not end the mapping; a MappedByteBuffer stays usable after its
        // channel is closed, so buffer can still be read after this line.
        raf.close();
        Logger.d(TAG, "mFilePath = " + filePath + ", mTotalLength = "
                + totalLength + ", mEncoding = " + encoding);
    }
    
    protected void prepare(boolean needScheme) {
        if(StorageUtil.isPhoneStorage()) {
        }
    }

    /**
     * 获取书籍的ＩＤ
     */
    public String getBookId() {
        return bookId;
    }

    public String getEncoding() {
        return encoding;
    }
    
    /**
     * 获取文件的大小
     */
    public int getTotalLength() {
        return totalLength;
    }

    /**
     * 缓存内容文件路径
     */
    public String getCachePath() {
        return "/data/data/com.norvovik.client/reader/cache/" + cacheName;
    }
    
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public Chapter findChapter(List chapters, Chapter chapter) {
        return null;
    }

    /**
     * 从startIndex向前读取到行首的字节
     */
    public byte[] readPrevBytes(int startIndex) {
        byte[] retbytes = null;
        // Offset 0 has nothing before it and offsets past the end are out of range, so both return
        // null; startIndex equal to totalLength is allowed and reads the last line.
        if (startIndex > totalLength || startIndex <= 0) 
            return null;
        
        int retOut = 0;
        // When startIndex sits just after a line break, the run of break bytes before it is
        // counted into retOut and skipped, so the backward scan lands on the line those breaks end
        // instead of stopping at once. Example in UTF-8 for ab LF cd LF with startIndex 6: one
        // break byte, retOut 1, startIndex 5.
        boolean isLineStart = isLineStart(startIndex);
        if(isLineStart){
            retOut = getLineOffset(startIndex, 0);
            startIndex -= retOut;
        }
            
        int bda=0;
        byte byte0_thisLine;
        byte byte1_thisLine;
        int newStartIndex =0; 
        // Each branch walks back from the unit before startIndex until it meets a CR or LF and
        // then steps past it, or stops at offset 0. The UTF-16 branches test a two-byte unit at
        // each position but move back one byte per step.
        if (this.encoding.equals("UTF-16LE")) {
            newStartIndex = startIndex - 2; 
            while(newStartIndex >= 0) {  
                byte0_thisLine = this.buffer.get(newStartIndex);
                byte1_thisLine = this.buffer.get(newStartIndex + 1);
                if ((byte0_thisLine == 0x0a || byte0_thisLine == 0x0d)
                        && byte1_thisLine == 0x00) { 
                    newStartIndex += 2;
                    break;
                }
                if(newStartIndex == 0){
                    break;
                }else{
                    newStartIndex--;
                }
            }
        } else if (this.encoding.equals("UTF-16BE")) {
            newStartIndex = startIndex - 2; 
            while (newStartIndex >= 0) {
                byte0_thisLine = this.buffer.get(newStartIndex);
                byte1_thisLine = this.buffer.get(newStartIndex + 1);
                if (byte0_thisLine == 0x00
                        && (byte1_thisLine == 0x0a || byte1_thisLine == 0x0d)) { 
                    newStartIndex += 2;
                    break;
                }
                if(newStartIndex == 0){
                    break;
                }else{
                    newStartIndex--;
                }
            }
        } else if(this.encoding.equals("GBK")) {
            newStartIndex = startIndex - 1; 
            while(newStartIndex >= 0) {  
                byte0_thisLine = this.buffer.get(newStartIndex);
                if (byte0_thisLine == 0x0a || byte0_thisLine == 0x0d) {
                    newStartIndex ++;
                    break;
                }
                if(newStartIndex == 0){
                    break;
                }else{
                    newStartIndex--;
                }
            }
        } else if(this.encoding.equals("UTF-8")) {
            // In the running example the scan passes d and c, meets LF at offset 2 and ends at 3.
            newStartIndex = startIndex - 1; 
            while(newStartIndex >= 0) {  
                byte0_thisLine = this.buffer.get(newStartIndex);
                if (byte0_thisLine == 0x0a || byte0_thisLine == 0x0d) {
                    newStartIndex ++;
                    break;
                }
                if(newStartIndex == 0){
                    break;
                }else{
                    newStartIndex--;
                }
            }
        }
        // This is negative when the skipped breaks reach back to offset 0, leaving startIndex 0,
        // so the scan loops never ran.
        if(newStartIndex < 0){
            newStartIndex = 0;
        }
        // If the breaks just before the line start run back to offset 0, the line is the first in
        // the file and is widened to include them. Example: LF LF ab with startIndex 4 gives
        // newStartIndex 2 with two break bytes before it, so the range starts at 0 and all four
        // bytes are returned.
        bda = getLineOffset(newStartIndex, 0);
        if ((newStartIndex - bda) == 0) {
            bda = 0;
            newStartIndex = 0;
        }
        // retOut already holds the skipped breaks and startIndex was moved back by that amount, so
        // the copy covers newStartIndex up to the original startIndex; in the running example 1
        // plus 5 minus 3 gives 3 bytes, cd LF.
        retOut += startIndex - newStartIndex;
        retbytes = new byte[retOut];
        for (int i = 0; i < retOut; i++) {
            retbytes[i] = this.buffer.get(newStartIndex + i);
        }
        return retbytes;
    }

    /**
     * 从startIndex向后读取到行尾(含换行符)的字节
     */
    public byte[] readNextBytes(int startIndex) {
        byte[] retbytes = null;
        
        // Unlike readPrevBytes, startIndex equal to totalLength returns null because no byte is
        // left to read.
        if (startIndex >= totalLength) 
            return null;
        
        byte byte0, byte1;
        int handleLen = 0;
        int firstIndex = startIndex;
        int oldStartIndex = startIndex;
        int retOut = 0;
        
        // Break bytes at startIndex are skipped first and counted in handleLen, so a call made
        // just after a line ends still returns the following line, with those breaks at its front.
        startIndex += getLineOffset(startIndex, 1);
        handleLen = startIndex - oldStartIndex;
        oldStartIndex = startIndex;
        // Each branch reads forward up to and including the first CR or LF, or to the end of the
        // file; encodings outside these four read nothing here.
        if (this.encoding.equals("UTF-16LE")) {
            while (startIndex < totalLength - 1) {  
                byte0 = this.buffer.get(startIndex++);
                byte1 = this.buffer.get(startIndex++);
                if ((byte0 == 0x0a || byte0 == 0x0d) && byte1 == 0x00) 
                    break;
            }
        } else if (this.encoding.equals("UTF-16BE")) {
            while (startIndex < totalLength - 1) {
                byte0 = this.buffer.get(startIndex++);
                byte1 = this.buffer.get(startIndex++);
                if (byte0 == 0x00 && (byte1 == 0x0a || byte1 == 0x0d)) 
                    break;
            }
        } else if(this.encoding.equals("GBK")) {
            while(startIndex < totalLength) {  
                byte0 = this.buffer.get(startIndex++);
                if (byte0 == 0x0a) 
                    break;
                else if (byte0 == 0x0d) {
                    break;
                } 
            }
        } else if(this.encoding.equals("UTF-8")) {
            while(startIndex < totalLength) {  
                byte0 = this.buffer.get(startIndex++);
                if (byte0 == 0x0a) 
                    break;
                else if (byte0 == 0x0d) {
                    break;
                } 
            }
        }
        // The length is leading breaks plus the line plus the breaks right after it, so a CR LF
        // pair stays whole in one page. Example in UTF-8 for ab CR LF cd from 0: no leading
        // breaks, a, b and CR read, then one more LF counted, giving 4 bytes.
        retOut = (startIndex - oldStartIndex);
        retOut += handleLen;
        handleLen = 0;
        handleLen = getLineOffset(startIndex, 1);
        retOut += handleLen;
        handleLen = 0;
     
        // The copy starts at firstIndex, the caller's offset, so the skipped leading breaks are
        // part of the result.
        retbytes = new byte[retOut];
        for (int i = 0; i < retOut; i++) {
            retbytes[i] = this.buffer.get(firstIndex + i);
        }
        return retbytes;
    }

    /**
     * 读取一页：forward为true时向后读，否则向前读
     */
    public TextPage readPage(int startIndex, boolean forward) {
        TextPage page = null;
        byte[] nextChars = null;
        int nextLen = 0;
        // Nothing can be read forward from the end or backward from 0, and no map exists before
        // open or after releaseBuffer; each case gives null.
        if (((forward && startIndex < totalLength)
                || (!forward && startIndex > 0)) && buffer != null) {
        }else{
            return null;
        }
        if (forward) {
            try{
                nextChars = readNextBytes(startIndex);
                nextLen = nextChars.length;
                String str = new String(nextChars, encoding);
                // readNextBytes stops only after a line break or at the end of the file, so the
                // page is marked as ending a line, while its start is a line start only when the
                // unit before startIndex is a break.
                page = new TextPage(str, startIndex, nextLen);
                if(isLineStart(startIndex)){
                    page.setLineStart(true);
                }else{
                    page.setLineStart(false);
                }
                page.setLineEnd(true);
            }catch(Exception e){
                return null;
            }
        } else {
            nextChars = readPrevBytes(startIndex);
            try{
                String str = new String(nextChars, encoding);
                nextLen = nextChars.length;
                // The page covers the bytes just before startIndex, so its start offset is
                // startIndex minus the length read. readPrevBytes begins after a break or at
                // offset 0, so the page starts a line; it ends one only if startIndex follows a
                // break or is the end of the file.
                page = new TextPage(str, startIndex - nextLen, startIndex);
                page.setLineStart(true);
                if(isLineStart(startIndex) || startIndex == totalLength){
                    page.setLineEnd(true);
                }else{
                    page.setLineEnd(false);
                }
            }catch(UnsupportedEncodingException e){
                return null;
            }
        }
        return page;
    }
    
    /**
     * pos是否位于行首
     */
    public boolean isLineStart(int pos) {
        // Offset 0 always starts a line. For other offsets only the one character unit just before
        // pos is checked: two bytes in UTF-16, one byte in GBK and UTF-8.
        if(pos == 0) 
            return true;
        // pos equal to capacity is still tested, since the unit before it lies inside the buffer.
        if(pos > buffer.capacity()) 
            return false;
        byte byte0;
        byte byte1;
        // In UTF-16LE a CR or LF is the break byte followed by a zero byte; in UTF-16BE the zero
        // byte comes first.
        if (this.encoding.equals("UTF-16LE")) {
            if((pos - 2) >= 0){
                byte0 = buffer.get(pos - 2);
                byte1 = buffer.get(pos - 1);
                if(((byte0 == 0x0a) || (byte0 == 0x0d)) 
                        && (byte1 == 0x00)) 
                    return true;
            }
        } else if (this.encoding.equals("UTF-16BE")) {
            if((pos - 2) >= 0){
                byte0 = buffer.get(pos - 2);
                byte1 = buffer.get(pos - 1);
                if ((byte0 == 0x00) && ((byte1 == 0x0a) || byte1 == 0x0d)) 
                    return true;
            }
        }else if(this.encoding.equals("GBK")) {
            if((pos - 1) >= 0){
                byte0 = buffer.get(pos - 1);
                if ((byte0 == 0x0a) || (byte0 == 0x0d)) {
                    return true;
                } 
            }
        }else if(this.encoding.equals("UTF-8")) {
            if((pos - 1) >= 0){
                byte0 = buffer.get(pos - 1);
                if ((byte0 == 0x0a) || (byte0 == 0x0d)) {
                    return true;
                } 
            }
        }
            
        // Any other encoding name reports false for every offset except 0.
        return false;
    }
    
    /**
     * 统计oldIndex之前(0)或之后(1)连续换行符所占的字节数
     */
    private int getLineOffset(int oldIndex, int pPrevOrNext) {
        // Mode 0 counts break bytes immediately before oldIndex, mode 1 counts those starting at
        // oldIndex; any other mode value returns 0.
        int offCnt = 0, bda = 0;
        byte byte0, byte1;
        switch (pPrevOrNext) {
            case 0:
                // Each backward branch moves i back past break units until it meets another byte,
                // then steps forward one unit so i is the first break byte; if the run reaches the
                // file start, i ends below 0 and is clamped to 0 below. Example in UTF-8 with ab
                // LF LF at oldIndex 4: i goes 3, 2, 1, stops at b, returns to 2, and the count is
                // 2.
                if (this.encoding.equals("UTF-16LE")) {
                    int i = oldIndex - 2;
                    while (i >= 0) {
                        byte0 = this.buffer.get(i);
                        byte1 = this.buffer.get(i+1);
                        if ((byte0 == 0x0a || byte0 == 0x0d) && byte1 == 0x00) {
                            i-=2;
                        } else {
                            i += 2;
                            break;
                        }
                    }
                    bda = i;
                } else if (this.encoding.equals("UTF-16BE")) {
                    int i = oldIndex - 2;
                    while (i >= 0) {
                        byte0 = this.buffer.get(i);
                        byte1 = this.buffer.get(i+1);
                        if (byte0 == 0x00 && (byte1 == 0x0a || byte1 == 0x0d)) {
                            i-=2;
                        } else {
                            i += 2;
                            break;
                        }
                    }
                    bda = i;
                }else if(this.encoding.equals("GBK")) {
                    int i = oldIndex - 1;
                    while (i >= 0) {
                        byte0 = this.buffer.get(i);
                        if (byte0 == 0x0a || byte0 == 0x0d) {
                            i--;
                        } else{
                            i++;
                            break;
                        }
                    }
                    bda = i;
                }else if(this.encoding.equals("UTF-8")) {
                    int i = oldIndex - 1;
                    while (i >= 0) {
                        byte0 = this.buffer.get(i);
                        if (byte0 == 0x0a || byte0 == 0x0d) {
                            i--;
                        } else {
                            i++;
                            break;
                        }
                    }
                    bda = i;
                } else {
                    // Encodings outside the four count no breaks, which makes the result 0.
                    bda = oldIndex;
                }
                
                if (bda < 0) 
                    bda = 0;
                offCnt = oldIndex - bda;
                break;
            case 1:
                // Each forward branch reads units while they are breaks and, on the first other
                // unit, steps back so i points at it; reaching the end of the file ends the count
                // there. Encodings outside the four leave the count at 0.
                if (this.encoding.equals("UTF-16LE")) {
                    int i = oldIndex;
                    for (; i < totalLength - 1;) {
                        byte0 = this.buffer.get(i++);
                        byte1 = this.buffer.get(i++);
                        if ((byte0 == 0x0a || byte0 == 0x0d) && byte1 == 0x00) 
                            continue;
                        i -= 2;
                        break;
                    }
                    offCnt = i - oldIndex;
                } else if (this.encoding.equals("UTF-16BE")) {
                    int i = oldIndex;
                    for (; i < totalLength - 1;) {
                        byte0 = this.buffer.get(i++);
                        byte1 = this.buffer.get(i++);
                        if (byte0 == 0x00 && (byte1 == 0x0a || byte1 == 0x0d)) 
                            continue;
                        i -= 2;
                        break;
                    }
                    offCnt = i - oldIndex;
                }
                else if(this.encoding.equals("GBK")){
                    int i = oldIndex;
                    for (; i < totalLength ;) {
                        byte0 = this.buffer.get(i++);
                        if (byte0 == 0x0a) 
                            continue;
                        else if (byte0 == 0x0d) {
                            continue;
                        } else {
                            i -= 1;
                            break;
                        }
                    }
                    offCnt = i - oldIndex;
                }
                else if(this.encoding.equals("UTF-8")){
                    int i = oldIndex;
                    for (; i < totalLength ;) {
                        byte0 = this.buffer.get(i++);
                        if (byte0 == 0x0a) 
                            continue;
                        else if (byte0 == 0x0d) {
                            continue;
                        } else {
                            i -= 1;
                            break;
                        }
                    }
                    offCnt = i - oldIndex;
                }
                break;
        }
        return offCnt;
    }
    
    public String getChapterName() {
        return null;
    }

    protected String getCoverPath() {
        // The file name is AppConfig.hashString of bookId joined with the text cover, placed under
        // the shared image directory.
        String file = AppConfig.hashString(bookId + "cover");
        String cover = StorageUtil.getImagePath() + file;
        Logger.log(TAG, "oover path = " + cover);
        return cover;
    }

    /**
     * 释放缓存
     */
    public void releaseBuffer() {
        // Only the reference is dropped; readPage returns null from here until open maps a file
        // again.
        buffer = null;
    }

    /**
     * Clears the chapter list before dropping it and nulls every field; open later restores path,
     * encoding, length and buffer but not bookId, chapters or decodeOptions.
     */
    public void release() {
        listener = null;
        if (chapters != null) {
            chapters.clear();
            chapters = null;
        }
        cacheName = null;
        bookId = null;
        filePath = null;
        decodeOptions = null;
        buffer = null;
        encoding = null;
    }
}
