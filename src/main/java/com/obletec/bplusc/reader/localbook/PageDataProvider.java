package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.reader.book.epub.EpubParser;
import com.obletec.bplusc.reader.parse.Chapter;
import com.obletec.bplusc.reader.parse.TextParser;
import com.obletec.bplusc.reader.txt.TxtChapterParser;
import com.obletec.bplusc.reader.umd.UmdParser;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.reader.page.TextPage;
import com.obletec.bplusc.util.Logger;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.norvovik.client.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages a book one screen at a time over a TextParser chosen by file extension. Offsets in pages
 * are byte offsets relative to the chapter; the parser is addressed at chapter.baseOffset plus
 * that offset.
 */
public class PageDataProvider {
     
    private final String logTag = "PageDataProvider";
     
    protected Context context;
    protected TextParser bookParser;
    protected String filePath;
    protected ReaderPage currentPage = null;
    /**
     * Chapter-relative byte offset that the next nextPage() or prevPage() starts from when there
     * is no current page.
     */
    private int pageOffset = 0;
    
    Chapter currentChapter;
    List chapterList = null;
    String bookFormat;
    /**
     * Absolute parser offset, i.e. page offset plus currentChapter.baseOffset; after a read it
     * holds where the next read should resume.
     */
    int readOffset; // parser offset of the last read paragraph
    Thread bookLoadThread;
    Thread txtLoadThread;
    private DecimalFormat percentFormat = new DecimalFormat("#0.0");
    public boolean parsed;
    boolean layoutEnabled = true;
    /**
     * Set once linkChapters() has called loadChapter for currentChapter, so the chapter is not
     * loaded twice; every chapter switch resets it to false.
     */
    private boolean chapterLoaded = false; // chapter loaded size flag
    /**
     * Holds up to three laid-out pages in reading order, with the current page among them;
     * addPage() trims it and releases the pages it drops.
     */
    private List pageCache = null;
    private final int directionNext = 1;
    private final int directionPrev = 2;
    /**
     * Pages built going backwards are cached with directionPrev, so they go in front of the cache.
     */
    private final int directionCurrent = directionPrev;
    /**
     * When true, linkChapters() sets baseOffset from chapter.chapterOffset, so parser reads start at the
     * chapter's own position in the file instead of at zero.
     */
    public boolean keepOffset = false; // if set, chapters start reading from their own offset
    
    // reader handlers
    Handler messageHandler;
    Handler uiHandler = new UiHandler(this);
    
    PageStateListener pageListener;   
    
    private HtmlViewer htmlViewer;
    
    public PageDataProvider(HtmlViewer viewer, Context context) {
        super();
        this.context = context;
        this.bookParser = null;
        htmlViewer = viewer;
    }
    
    /**
     * Returns at once; the parser is created and the chapters prepared on OpenThread, so no page
     * can be read until that finishes.
     */
    public void open(String bookPath, Chapter startChapter, int readOffset) {
        parsed = false;
        this.filePath = bookPath;
        this.pageOffset = readOffset;
        this.currentChapter = startChapter;
        this.bookFormat = LocalFileUtil.getExtension(filePath);
        
        Thread openThread = new OpenThread(this); // open the book on its own thread
        openThread.start();
    }
    
    /**
     * set listener to deal with page load event.
     * @param listener
     */
    public void setPageListener(PageStateListener listener) {
        this.pageListener = listener;
    }
    
    /**
     * previous page from current chapter and current page.<br>
     * if the current page is at the top of current chapter, 
     * the prev chapter will be opened and locate the last page.
     * @return previous page.
     */
    public ReaderPage prevPage() {
        
        // Returns null both at the start of the book and before the parser exists.
        if (isAtStart() || bookParser == null) {
            return null;
        }
        
        int start = pageOffset;
        if(currentPage != null) {
            start = currentPage.startOffset;
            
            // find prev ReaderPage, if exist, get it from cache
            if (pageCache != null) {
                // A page earlier in the cache is reused as is and not laid out again.
                int i = pageCache.indexOf(currentPage);
                if (i > 0) {
                    currentPage = (ReaderPage) pageCache.get(i - 1);
                    
                    if (currentPage != null) {
                        return currentPage;
                        
                    }
                }
            }
            
        }
        
        // chapter start
        if (parsed && start <= 0) {
            // Before the chapter start, so the previous chapter opens at its end; a null previous
            // chapter gives null.
            Chapter prevChapter = currentChapter.getPrev();
            return openChapter(prevChapter, false);
        }
        
        // read the paragraph before the start offset
        readOffset = (int) (start + currentChapter.baseOffset);
        TextPage textPage = bookParser.readPage(readOffset, false);
        
        if (textPage == null) {
            return null;
        }
        
        readOffset = textPage.getStartOffset();//resume reading start offset for prev page
        
        // Layout fills the page backwards from readOffset, which is why buildPage gets isNext
        // false and computes start = start minus page length.
        com.neusoft.b.b.a.b paragraph = htmlViewer.layoutParagraph(textPage, false,
                                                                   layoutEnabled, new PrevPageCallback(this));
        
        currentPage = buildPage(currentChapter, paragraph, start, false);
        
        //if at the page top, reload the first page of the chapter
        if (currentPage.startOffset == 0) {
            return seekToPercent(0, false);
        }
        
        // add to page cache
        addPage(currentPage, directionCurrent);
        return currentPage;
    }
    
    /**
     * next page from current chapter and current page.<br>
     * if the current page is at the bottom of current chapter, 
     * the next chapter will be opened and locate the first page.
     * @return next page.
     */
    public ReaderPage nextPage() {
        
        if (isAtEnd() || bookParser == null) {
            return null;
        }

        int start = pageOffset;
        // Going forward starts at the end offset of the current page.
        if(currentPage != null) { //如果有当前页不为空，则取当前页的页尾索引
            start = currentPage.endOffset;
            
            // find next page, if exist, get it from cache
            if (pageCache != null) {
                int i = pageCache.indexOf(currentPage);

                // indexOf returns -1 if the current page has already been dropped from the cache,
                // so that case falls through to a fresh read.
                if (i < pageCache.size() - 1 && i != -1) {
                 	currentPage = (ReaderPage) pageCache.get(i+1);
                    if (currentPage != null) {
                        return currentPage;    
                    }
                }
            }
        }

        // chapter end 判断当前章节是否已经读取到结尾

        if (parsed && start >= currentChapter.length) {
            Chapter nextChapter = currentChapter.getNext();
            return openChapter(nextChapter, true);
        }
        
        // based on chapter offset to find next page.
        readOffset = (int) (start + currentChapter.baseOffset);
        TextPage textPage = bookParser.readPage(readOffset, true);
        
        if (textPage == null) { // nothing left to read
            return null;
        }
        
        // Page boundaries come from the layout in buildPage, not from this value, because a
        // paragraph can fill more than one page.
        readOffset = textPage.getStartOffset() + textPage.getLength(); // resume read start offset for next page
        
        com.neusoft.b.b.a.b paragraph = htmlViewer.layoutParagraph(textPage, true,
                                                                   layoutEnabled, new NextPageCallback(this));
        
        currentPage = buildPage(currentChapter, paragraph, start, true);
        
        // add to page cache
        addPage(currentPage, directionNext);
        
        return currentPage;
    }
    
    /**
     * resume to current page, reload next pages, 
     * avoid current page changed after font or indent changed.<br>
     * 
     * @return
     */
    public ReaderPage reloadNextPage() {

        // Keeps the start offset of the visible page, so the page after a font or indent change
        // begins with the same text.
        if (currentPage != null) {
            pageOffset = currentPage.startOffset;
            clearPages();
            currentPage = null;
        }
        
        // reload next page
        return nextPage();
    }
    
	/**
	 * check if the reader is at the start~.
	 * 
	 * @return true for at start of the book, false if not.
	 */
	public boolean isAtStart() {
		// A txt book still being parsed has no chapter links, so only offset 0 counts as the
		// start.
		return (parsed && currentPage != null && !currentPage
				.hasPrevChapter() && currentPage.getStart() == 0)
				|| (!parsed
						&& bookFormat.equalsIgnoreCase("txt")
						&& currentPage != null && currentPage.getStart() == 0);
	}

    /**
	 * check if the reader is at the end~.
	 * 
	 * @return true for at end of the book, false if not.
	 */
	public boolean isAtEnd() {
		// While a txt book is parsing, the last-page flag from buildPage is based on the parser's
		// total length.
		return (parsed && currentPage != null && !currentPage
				.hasNextChapter() && currentPage.getEnd() >= currentPage.getChapterLength())
                || (!parsed && 
                        bookFormat.equalsIgnoreCase("txt") && currentPage != null
                        && currentPage.isLastPage());
    }
	    
    /**
     * next chapter, open chapter directly.<br> 
     * @return
     */
    public ReaderPage nextChapter() {
    	ReaderPage nextPage = null;
       
    	// Chapter jumps need the chapter list, so they are refused with a toast until parsing
    	// ends.
    	if (!parsed) {
    		Toast.makeText(context, context.getString(R.string.parsing_chapter),
    				Toast.LENGTH_SHORT).show();
    	} else {
    		Chapter nextChapter = currentChapter.getNext();
    		
    		if (nextChapter != null) {
    			pageOffset = 0;
    			clearPages();
    			currentPage = null;
    			chapterLoaded = false;
    			currentChapter = nextChapter;
    			
    			// assign next and prev chapter
    			linkChapters();
    			
    			// open chapter from the start
    			nextPage = nextPage();
    			return nextPage;
    		}
    	}
        
    	return null;
    }
    
    /**
     * previous chapter, open chapter directly.<br> 
     * @return
     */
    public ReaderPage prevChapter() {
    	
    	// Jumping to the previous chapter also opens it at its first page, not its last.
    	ReaderPage nextPage = null;
    	if (!parsed) {
    		Toast.makeText(context, context.getString(R.string.parsing_chapter),
    				Toast.LENGTH_SHORT).show();
    	} else {
    		Chapter prevChapter = currentChapter.getPrev();
    		
    		if (prevChapter != null) {
    			pageOffset = 0;
    			clearPages();
    			currentPage = null;
    			chapterLoaded = false;
    			currentChapter = prevChapter;
    			
    			// assign next and prev chapter
    			linkChapters();
    			
    			// open chapter from the start
    			nextPage = nextPage();
    			return nextPage;
    		}
    	}
    	
    	return null;
    }
    
    public ReaderPage seekByOffset(int offset) {
        try {
            clearPages();
            currentPage = null;
            pageOffset = offset;
            
            return nextPage();
        } catch (Exception e) {
            // If reading fails, the page shown before is returned, but the cache has already been
            // cleared.
            return currentPage;
        }
    }
    
    /**
     * find page data from current chapter to move to the given chapter percent position.
     * @param percent (0-100)
     * @param showToast
     * @return
     */
    public ReaderPage seekToPercent(int percent, boolean showToast) {
        
        try {
            // use prev page for last page in chapter
            boolean isNext = true;
            int offset = 0;

            long chapterLen = currentChapter.length;
            if (chapterLen == 0 && showToast) {
                Toast.makeText(context, context.getString(R.string.empty_chapter),
                               Toast.LENGTH_SHORT).show();
            }
            
            // 100% reads backwards from the chapter end, so the last page is full.
            if (percent == 100) {
                offset = (int) chapterLen;
                isNext = false;
            } else if (percent == 0) {
                
                // read first page
                return seekByOffset(0);
            } else {
                
                // seek by percent
            	int percentLen = (int) ((chapterLen * percent) / 100);
            	
            	byte[] prevBytes;
            	if (bookFormat.equalsIgnoreCase("txt")) {
            		// Only txt adds baseOffset here; the other formats read the parser at the
            		// chapter-relative position.
            		prevBytes = bookParser.readPrevBytes((int) (percentLen + currentChapter.baseOffset));
            	} else {
                	prevBytes = bookParser.readPrevBytes(percentLen);
            	}
            	
            	
                String indexText = new String(prevBytes, bookParser.getEncoding());
                
                if (indexText.length() < 2) {
                    offset =  percentLen - prevBytes.length;
                    
                } else {
                    
                    // Dropping the last two characters pulls the offset back onto a character
                    // boundary, so a multibyte character is not split.
                    indexText = indexText.substring(0, indexText.length() - 2);
                    
                    offset =  percentLen - prevBytes.length + indexText.getBytes(bookParser.getEncoding()).length; 
                    
                    // for epub, do not start inside an unclosed tag
                       if (bookFormat.equalsIgnoreCase("epub")) {
                           
                        // step back before the last "<" if the tags are unbalanced
                        byte[] prevTrial = bookParser.readPrevBytes(offset);
                        String trialText = new String(prevTrial, bookParser.getEncoding());
                        
                        String invalidChar01 = "<";
                        String invalidChar02 = ">";
                        
                        // Counts pieces split on '<' and on '>'. If the counts differ, the offset
                        // is inside a tag, so it moves back to the last '<'.
                        String[] trialParts01 = trialText.split(invalidChar01); 
                        String[] trialParts02 = trialText.split(invalidChar02);
                        if (trialParts01 != null || trialParts02 != null) {
                            if (trialParts01.length != trialParts02.length) {
                                  int indexOfStartTag = trialText.lastIndexOf(invalidChar01);
                                  if (indexOfStartTag >= 0 && indexOfStartTag <= trialText.length()) {
                                      trialText = trialText.substring(indexOfStartTag);
                                      offset -= trialText.getBytes(bookParser.getEncoding()).length;
                                  }
                                  
                                  Logger.info(logTag, "< num:" + trialParts01.length + ", > num: " + trialParts02.length);
                              }
                        }
                    }                   
                }
            }
            
            clearPages();
            currentPage = null;
            
            // load offset data
            pageOffset = offset;
            
            // 100% builds the page backwards from the chapter end; any other percent builds it
            // forward.
            return isNext ? nextPage() : prevPage();
        } catch (Exception e) {
            return currentPage;
        }
    }
    
    /**
     * release reader data, null currentChapter,
     * drop handlers, threads and cached pages.
     */
    public void release() {
    	
        // Marks the parser paused before releasing it, so background threads that check the flag
        // can stop.
        currentChapter = null;
        
        if (bookParser != null) {
            bookParser.setPaused(true);
            if (this.bookFormat != null && this.bookFormat.equalsIgnoreCase("txt")) {
                ((TxtChapterParser) bookParser).setPaused2(true);
            }
            bookParser.release();
            bookParser = null;
        }

        if (messageHandler != null) {
            Logger.info(logTag, "remove the msg");
            // Removes the pending parsing messages (3 and 4), so PageDataHandler does not act on a
            // provider that has been released.
            messageHandler.removeMessages(3);
            messageHandler.removeMessages(4);
            messageHandler = null;
        }
        
        uiHandler = null;
        
        clearPages();
        currentPage = null;
        
        bookFormat = null;
        currentChapter = null;
        filePath = null;
        context = null;
        if (chapterList != null) {
            
            chapterList.clear();
            chapterList = null;
        }
        
        bookLoadThread = null;
        txtLoadThread = null;
        
        pageListener = null;
        percentFormat = null;
        
        htmlViewer = null;
    }
    
    /**
     * open the chapter provided, empty chapters are skipped in the given direction.<br>
     * @param openChapter
     * @param isNext
     * @return
     */
    public ReaderPage openChapter(Chapter openChapter, boolean isNext) {
        if (openChapter == null) {
    		return null;
    	}
        
        currentChapter = openChapter;
        clearPages();
        currentPage = null;
        chapterLoaded = false;
        
        //link prev next chapter
        linkChapters();
            
        // get chapter open from next direction or prev direction
        if(currentChapter.length <= 0 && chapterList != null) {
            do {
                Chapter cacheChapter = null;
                if (isNext) {
                    cacheChapter = currentChapter.getNext();
                } else {
                    cacheChapter = currentChapter.getPrev();
                }
                
                if (cacheChapter == null) {
                    break;
                }
                
                currentChapter = cacheChapter;
                chapterLoaded = false;
                
                //link prev next chapter
                linkChapters();
            
            } while (currentChapter.length <= 0);
        }
        
        if (isNext) {
        	pageOffset = 0;
            return nextPage();
        } else {
           
        	// Going backwards starts at the chapter end, so prevPage builds the last page.
        	pageOffset = (int) currentChapter.length;
            return prevPage();
        }
     }
    
    /**
     * load chapter data and link chapters, call after the chapters parsed.<br>
     */
    final void linkChapters() {
        if (currentChapter != null) {
            if (chapterList != null && chapterList.size() > 0) {
                
                try {
                    // findChapter swaps in the matching instance from the list, so the indexOf
                    // call below finds it.
                    currentChapter = bookParser.findChapter(chapterList, currentChapter);
                    
                    int index = chapterList.indexOf(currentChapter);
                    int length = chapterList.size();
                    currentChapter.setNext(null);
                    currentChapter.setPrev(null);
                    
                    if (index > 0) {
                        currentChapter.setPrev((Chapter) chapterList.get(index -1 ));
                    }
                    
                    if (index < length -1) {
                        currentChapter.setNext((Chapter) chapterList.get(index + 1));
                    }
                        
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            
            if(currentPage != null && currentChapter != null) {
                currentPage.setChapterName(currentChapter.title);
                currentPage.setChapterLength((int) currentChapter.length);
                currentPage.setHasPrevChapter(currentChapter.getPrev() != null);
                currentPage.setHasNextChapter(currentChapter.getNext() != null);
            }
            
            // Txt chapters are never loaded here. For other formats the parser's total length
            // becomes the chapter length once the chapter is loaded.
            if (!chapterLoaded && currentChapter != null
                    && !bookFormat.equalsIgnoreCase("txt")) {
                bookParser.loadChapter(currentChapter);
                
                currentChapter.length = bookParser.getTotalLength();
                
                chapterLoaded = true;
            }
            
            // set end offset for find first page
            if (currentChapter != null) {

                if (keepOffset) {
                    currentChapter.baseOffset = currentChapter.chapterOffset;
                } else {
                    currentChapter.baseOffset = 0;
                }
            }
        }
    }
    
    /**
     * start parsing thread.<br>
     */
    final void startParsing() {
        ensureMessageHandler();
        // Only one book load runs at a time; any earlier one is interrupted first.
        if (bookLoadThread != null) {
            bookLoadThread.interrupt();
            bookLoadThread = null;
        }
        
        bookLoadThread = new BookLoadThread(this);
        pageListener.onPageEvent(0);
        bookLoadThread.start();
    }
    
    /**
     * return the book parser refer to book format.<br>
     * 
     * @return
     */
    public TextParser createBookParser() {
        
        TextParser parser = null;
        if (bookFormat != null) {
        	
        	try {
        		
                if (bookFormat.equalsIgnoreCase("epub")) {
                    if (bookParser == null) {
                        bookParser = new EpubParser(filePath);
                    } else if (!filePath.equalsIgnoreCase(bookParser.getBookId())) {
                        bookParser = null; 
                        bookParser = new EpubParser(filePath);
                    }
                } else if (bookFormat.equalsIgnoreCase("txt")) {
                    if (bookParser == null) {
                    	Logger.debug(logTag,"PageDataProvider will create new txt reader");
                        bookParser = new TxtChapterParser(context, filePath);
                    } else if (!filePath.equalsIgnoreCase(bookParser.getBookId())) {
                        bookParser = null; 
                        bookParser = new TxtChapterParser(context, filePath);
                    }
                } else if (bookFormat.equalsIgnoreCase("umd")) {
                	if (bookParser == null) {
                        bookParser = new UmdParser(filePath);
                    } else {
                    	Logger.debug(logTag,"PageDataProvider mBookParser filePath="+bookParser.getBookId());
                        if (!filePath.equalsIgnoreCase(bookParser.getBookId())) {
                            bookParser = null; 
                            bookParser = new UmdParser(filePath);
                        }
                    }  
                }
        		// Office extensions are checked on their own, after the format checks above, and
        		// also use UmdParser.
        		for (int i = 0; i < LocalFileUtil.officeExtensions.length; i++) {
        			if (bookFormat.equalsIgnoreCase(LocalFileUtil.officeExtensions[i])) {
        				// office files are read with the UMD parser
        				if (bookParser == null) {
            				bookParser = new UmdParser(filePath);
            			} else {
            				Logger.debug(logTag,
            						"PageDataProvider mBookParser filePath=" + bookParser.getBookId());
            				if (!filePath.equalsIgnoreCase(bookParser.getBookId())) {
            					bookParser = null;
            					bookParser = new UmdParser(filePath);
            				}
            			}
        			}
        		}
			} catch (NullPointerException e) {
				e.printStackTrace();
				bookParser = null;
			} catch (Exception e) {

				e.printStackTrace();
				bookParser = null;
			}
        	
            parser = bookParser;
        }
        
        return parser;
    }
    
    /**
     * writes the book's cover image to a file and returns its path.<br>
     * @param path
     * @return null for txt, pdf and office files
     */
    public static String readBookText(String path) {
        TextParser localParser = null;
        String extension = LocalFileUtil.getExtension(path);
        // Returns null for txt, pdf and office files, and when there is no extension. Other
        // formats besides epub and umd leave localParser null.
        for (int i = 0; i < LocalFileUtil.officeExtensions.length; i++) {
        	if (extension == null || extension.equalsIgnoreCase("txt")||extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase(LocalFileUtil.officeExtensions[i]) ) {
        		return null;
        	}
        }
        
        if (extension.equalsIgnoreCase("epub")) {
            localParser = new EpubParser(path);
        } else if (extension.equalsIgnoreCase("umd")) {
        	localParser = new UmdParser(path, true);
        }
        
        return localParser == null ? null : localParser.getChapterName();
    }
    
    /**
     * build page content from the laid out paragraph, with data in the page.<br>
     * @param chapter
     * @param source
     * @param startOffset
     * @param isNext
     * @return
     */
    public synchronized ReaderPage buildPage(Chapter chapter, com.neusoft.b.b.a.b source,
    		int startOffset, boolean isNext) {
    	
        if(source == null) {
            return null;
        }
        
        ReaderPage page = new ReaderPage();
        page.setContent(source);
        
        // set this page content data, set line offset for this page
        String pageText = source.a();
        // Page length is counted in bytes of the book encoding, so it can be compared with parser
        // offsets.
        int pageLen = getByteLength(pageText);
        page.setText(pageText);
        
        int start = startOffset;
        int end = startOffset + pageLen;
        if (!isNext) {
        	start = startOffset - pageLen;
        	end = startOffset;
        }
        
        // the page start and end offsets
        page.setStart(start);
        page.setEnd(end);
        
        // assign chapter && page params for page view
        page.chapter = chapter; //页面对应的章节
        page.setChapterBaseOffset((int)chapter.baseOffset); //取游标的偏移位置
        
        page.setChapterId(chapter.id);
        page.setHasPrevChapter(chapter.getPrev() != null);
        page.setHasNextChapter(chapter.getNext() != null);
        
        long chapterLen;  
        if (bookFormat.equalsIgnoreCase("txt")) {
            // While a txt book is parsing, the page is finished early with chapter length 0, and
            // only the last-page flag is set.
            if (!parsed) { // while parsing, the chapter length is unknown
            	if(end < bookParser.getTotalLength()) {
            		page.setLastPage(false);
            	} else {
            		page.setLastPage(true);
            	}

            	page.setChapterLength(0);
            	return page;
            }

            // use loaded chapter len for this page
            chapterLen = (int) chapter.length;
            page.setChapterLength((int) chapterLen);        
        } else {
            chapterLen = bookParser.getTotalLength();
            page.setChapterLength((int) chapterLen);
        }

        // The last page reports the full chapter length, so its progress shows 100%.
        int percentOffset = page.endOffset >= chapterLen ? (int) chapterLen : page.startOffset;
        page.setProgressOffset(percentOffset);
        
        // assign chapter name
        page.setChapterName(chapter.title);
        
        // current loaded progress percent
        float percent = page.getChapterLength() == 0 ? 1.0f
                : (float) (page.getProgressOffset() * 1.0 / page.getChapterLength());

        if (percent < 0) {
            percent = 0;
        }

        String percentStr = percentFormat.format(percent * 100) + "%";
        page.setPercentText(percent >= 1.0f ? "100%" : percentStr);

        page.setHighlighted(false);
        
        // set last page flag
        if(end >= page.getChapterLength()) {
            page.setLastPage(true);
        } else {
            page.setLastPage(false);
        }
        
        return page;
    }
    
    /**
     * prepare book parser and load the chapter list.<br>
     */
    final boolean prepareChapters() {
        boolean result = true;
        
        // EPUB and UMD need the chapter list
        if (chapterList == null && bookFormat != null 
                && (bookFormat.equalsIgnoreCase("epub") || bookFormat.equalsIgnoreCase("umd"))) {
            result = loadChapterList();
            if (result) {
                linkChapters();
            }
        }
        
        if (bookFormat.equalsIgnoreCase("epub") || bookFormat.equalsIgnoreCase("umd")) {
            parsed = true;
        }
        
        return result;
    }
    
    /***
     * resume parsing; txt books are parsed on a background thread.<br>
     */
    final boolean resumeParsing() {
        if (bookParser != null) {
            if (!bookFormat.equalsIgnoreCase("txt")) {
                parsed = true; // mark parsed flag to true, can use chapters
                return true;
            }
            
            // A call while a txt load is running stops it and starts nothing; the next call starts
            // a new one.
            if (this.txtLoadThread != null) {
                this.txtLoadThread.interrupt();
                this.txtLoadThread = null;
            } else {
                parsed = false;
                this.txtLoadThread = new TxtLoadThread(this);
                
                // set this txt thread to low priority, don't disturb ui thread
                this.txtLoadThread.setPriority(Thread.MIN_PRIORITY);
                this.txtLoadThread.start();
            }
        }

        return true;
    }
    
    /**
     * load book chapter list.
     * @return true if the list has chapters
     */
    private boolean loadChapterList() {
        boolean result = false;
        
        if (bookFormat.equalsIgnoreCase("epub")) {
            chapterList = bookParser.parseChapters();
            if (chapterList.size() > 0) {
                result = true;
            }
        } else if (bookFormat.equalsIgnoreCase("umd")) {
            chapterList = bookParser.parseChapters();
            if (chapterList.size() > 0) {
                result = true;
            }
        }

        // Only epub and umd produce a chapter list; for epub and umd, parsed is set by
        // prepareChapters whatever this returns.
        return result;
    }

    /**
     * ensure the handler can receive message which load in other thread.<br>
     */
    private void ensureMessageHandler() {
        if (context != null && messageHandler == null) {
            
            messageHandler = new PageDataHandler(this);
        }
    }
    
    /**
     * get current chapter list.
     * @return
     */
    public List getChapterList() {
        return chapterList;
    }
    
    /**
     * release the reader page data.<br>
     * @param page
     */
    private synchronized void releasePage(ReaderPage page) {
        
    	if (page != null) {
    		MebPageEntry entry = page.getPageEntry();
    		if (entry != null) {
    			// reset to no images for cycle
    			HtmlViewer.getIntance().clearCustomizeNode(entry);
    			
    			// this page entry recycled
    			entry.clear();
    		}
    		page.recycle();
    	}
    }
    
    /**
     * get string bytes length
     * @param text
     * @return
     */
    public int getByteLength(String text) {
    	
        int count = 0;
        try {
            if (text != null && text.length() != 0) {
                // A null or empty text and an unsupported encoding both give 0.
                count = text.getBytes(bookParser.getEncoding()).length;
            }
        } catch (UnsupportedEncodingException e) {
            // do nothing
        }
        
        return count;
    }
    
    /**
     * add page to pages, release the old pages.<br>
     * the page cache keeps at most three pages.
     * @param page
     */
    private synchronized void addPage(ReaderPage page, int direction) {
        
        if (pageCache == null) {
            pageCache = new ArrayList();
        }
        
        int len = pageCache.size();
        switch (direction) {
        
        case directionNext:
            // Going forward drops pages from the front until two are left, then appends, so at
            // most three are kept.
            for (int i = 0; i < len - 2; i++) {
                ReaderPage releasePage = ((ReaderPage) pageCache.get(0));
                releasePage(releasePage);
                pageCache.remove(releasePage);
            }
            
            // add next page
            pageCache.add(page);
            break;
            
    	case directionPrev:
    		// Going backwards drops pages from index 2 onward, then prepends.
    		for(int i = 2; i < len; i++) {
    			ReaderPage releasePage =  ((ReaderPage) pageCache.get(2));
    			releasePage(releasePage);
    			pageCache.remove(releasePage);
    		}
                
            // add prev page
            pageCache.add(0, page);
            break;
            
            
        default:
        	break;
        }
    }
    
    /**
     * 清除缓存内容块.<br>
     */
    private synchronized void clearPages() {
        
        if (pageCache != null) {
            
            for(Object item : pageCache) {
                ReaderPage releasePage = (ReaderPage) item;
                releasePage(releasePage);
            }
            
            pageCache.clear();
            pageCache = null;
        }
    }
    
    /**
     * @param oldChapter
     * @param oldPage
     * @return
     */
    public synchronized ReaderPage findNextPage(Chapter oldChapter, ReaderPage oldPage) {
        int start = 0;
        if (oldPage != null) {
            start = oldPage.endOffset;
        }
        
        // one chapter may has more than 1 pages
        if (!parsed && start >= bookParser.getTotalLength() ||
                parsed && start >= oldPage.getChapterLength()) {
            return null;
        }
        
        if (pageCache != null) {
            int i = pageCache.indexOf(oldPage);
            
            // Only the last cached page needs the next page read and laid out; otherwise the
            // cached neighbour is returned.
            if (i + 1 == pageCache.size()) {
            	readOffset = (int) (start + oldChapter.baseOffset);
                TextPage source = bookParser.readPage(readOffset, true);
                // read the reset page of the chapter
                if (source != null) {
                    readOffset = source.getStartOffset() + source.getLength(); // resume read start offset for next page
                    com.neusoft.b.b.a.b page = htmlViewer.layoutParagraph(source, true,
                                                                          layoutEnabled, new ChapterPageCallback(this, oldChapter));
                    
                    ReaderPage nextPage = buildPage(oldChapter, page, start, true);
                    
                    // add to page cache
                    addPage(nextPage, directionNext);
                    return nextPage;
                } else {
                	return null;
                }
            }
            
            return (ReaderPage) pageCache.get(i + 1);
        }
        
        return null;
    }
    
    /**
	 * for refresh the page's font color when mode changed during paging
	 */
	public synchronized void refreshPageColors() {
		if (pageCache == null || htmlViewer == null) {
			return;
		}

		for (Object item : pageCache) {
			ReaderPage page = (ReaderPage) item;
			htmlViewer.refreshPageFontColor(page.getPageEntry());
		}
	}
}
