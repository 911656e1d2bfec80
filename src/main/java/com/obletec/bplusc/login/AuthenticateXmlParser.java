/*
 * Reads a saved XML response from a file and spreads its sections into fields, app settings, the
 * content provider and the bookshelf database. The constructor drives one pull-parser loop over
 * the whole document. On each recognised start tag it hands the same parser to a section method,
 * which advances until its own closing tag and returns, so the outer loop resumes right after that
 * section. User, login-page and welcome values stay in fields, catalog entries are inserted
 * through the content resolver, and advertisement images are saved and downloaded when not already
 * on disk. Each constructed instance is also published through a static field.
 */
package com.obletec.bplusc.login;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.obletec.bplusc.database.BookmarkTable;
import com.obletec.bplusc.database.BookshelfDatabase;
import com.obletec.bplusc.database.CatalogTable;
import com.obletec.bplusc.database.ReaderContract.CatalogColumns;
import com.obletec.bplusc.database.model.CatalogInfo;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.database.model.SystemBookmarkResult;
import com.obletec.bplusc.httpservice.data.ImageAdsInfo;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.ShelfItemData;

public class AuthenticateXmlParser
{
    final private String logTag = "AuthenticateXmlParser";
    
    /**
     * Set from any token element the outer loop reaches outside the sections handled by the parse
     * methods.
     */
    public String token;
    private String userId;
    public String imageId;
    
    private String pageId;
    
    
    public String image;
    private String msisdn;
    public String nickName;
    
    public String carrier;
    
    public String accountName;
    public String payMsisdn;
    
    
    private String changePasswordFlag;
    private Context context;
    private boolean clientInfoLoaded = false;
    /**
     * Points at the most recently constructed parser; stays null until the first constructor call,
     * and getInstance returns it as is.
     */
    public static AuthenticateXmlParser instance = null;
    private SystemBookmarkResult systemBookmarkResult;
    
    /**
     * Holds the formatted amount after parseWelcomeInfo, for example "12.50", not the raw value
     * from the document.
     */
    public String ticketInfo;
    public String purchaseTicket;
    
    /**
     * Filled by parsePageList with ShelfItemData entries and never cleared, so several PageList
     * sections in one document append to the same list.
     */
    private ArrayList pageList = new ArrayList();
    
    /**
     * Cleared at the start of every ImageInfoList section, so after parsing it holds only the last
     * section's items.
     */
    List imageInfoList = new ArrayList();
   
    
    /**
     * Starts as an empty string, not null, so getIdentityId returns "" when no identityid element
     * is present.
     */
    private String identityId = "";

    public String getToken() {
		return token;
	}

	public String getNickName() {
		return nickName;
	}

	public static AuthenticateXmlParser getInstance() {
		return instance;
	}

	public String getIdentityId() {
		return identityId;
	}

	private void setIdentityId(String identityId) {
		this.identityId = identityId;
	}

	/**
     * 构造函数
     */
    public AuthenticateXmlParser(Context context, String fileName) {
    	
        // The context must be set before AppSettings.init and before the section methods, which
        // use it for settings, the login model and the content resolver.
        this.context = context;  
        // Published before parsing starts, so getInstance returns this parser even if parsing
        // later fails partway.
        instance = this;
        AppSettings.init(this.context);
        // The update fields are blanked first so a response without ClientInfo does not leave
        // values from an earlier response in place.
        AppSettings.setUpdateVersion("");
        AppSettings.setUpdateUrl("");
        AppSettings.setUpdateMessage("");
        
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例     
        InputStreamReader reader = null;
        InputStream ins = null;
        try {   
            // Any failure from here on, whether a missing file, malformed XML or an exception in a
            // section method, is caught below and only printed, so the fields keep whatever was
            // parsed before the failure.
            ins = new FileInputStream(fileName);
            reader = new InputStreamReader(ins);
            parser.setInput(reader);
            int eventType = parser.getEventType();    //获得事件类型   
            while (eventType != XmlPullParser.END_DOCUMENT) {   
                switch (eventType) {   
                case XmlPullParser.START_DOCUMENT:    
                    break;   
                case XmlPullParser.START_TAG:  
                    String name = parser.getName(); //获得当前节点的名字
                    // The flag is set before the section is parsed, so hasClientInfo reports true
                    // even if parseClientInfo throws.
                    if (name.equals("ClientInfo")) {
                        clientInfoLoaded = true;
                        parseClientInfo(parser);
                    } else if (name.equals("UserInfo")) {
                        parseUserInfo(parser);
                    } else if (name.equals("WelcomeInfo")) {
                        parseWelcomeInfo(parser);
                    } else if (name.equals("GetCatalogList")) {
                        parseCatalogList(parser);
                    } else if (name.equals("GetLoginPage")) {
                        parseLoginPage(parser);
                    } else if (name.equals("GetSystemBookmarkRsp")) {
                        parseSystemBookmarkRsp(parser);
                    } else if(name.equals("PageList")) {
                        parsePageList(parser);
                    } else if(name.equals("token")) {
                    	// nextText reads the element's text and leaves the parser on its end tag,
                    	// so the next() call below moves past it.
                    	token = parser.nextText();
                    } else if(name.equals("ImageInfoList")) {
                    	parseImageInfoList(parser);
                    } else if(name.equals("aesPassword")) {
                    	AppSettings.setAesPassword(parser.nextText());
                    } else if(name.equals("identityid")) {
                    	setIdentityId(parser.nextText());
                    }
                    break;   
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.TEXT:
                    break;  
                } 
                // After a section method returns, the parser sits on that section's end tag, so
                // this call steps past the whole section.
                eventType = parser.next(); 
            }     
        }  catch (Exception e) {
            e.printStackTrace();
        } finally { 
	        // Both streams are closed in one try; an exception from the first close is printed and
	        // the second close is then skipped.
	        try {
		        if (ins != null) {
		            ins.close();
		        }
		        if (reader != null) {
		            reader.close();
		        }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        }
    } 
    
    
    /**
     * 解析ClientInfo标签
     */
    private void parseClientInfo(XmlPullParser parser) throws IOException, XmlPullParserException  {

        // nextTag moves to the first child start tag, or to the ClientInfo end tag when the
        // section is empty. It throws if non-whitespace text comes first.
        parser.nextTag();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    if (name.equals("updateVersion")) {
                        AppSettings.setUpdateVersion(parser.nextText());
                    } else if (name.equals("updateURL")) {
                        AppSettings.setUpdateUrl(parser.nextText());
                    } else if (name.equals("mustUpdate")) {
                        // nextText returns an empty string for an empty element, and
                        // Boolean.parseBoolean gives true only for "true" in any case. So "",
                        // "yes" or "1" all store false.
                        String mustUpdate = parser.nextText();
                    	if (mustUpdate != null) {
                        	AppSettings.setMustUpdate(Boolean.parseBoolean(mustUpdate));
                        	// Only this branch saves the settings inside the section; the other
                        	// update values are only set here.
                        	AppSettings.save();
                    	}
                    }else if (name.equals("updateMessage")) {
                        AppSettings.setUpdateMessage(parser.nextText());
                    } 
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if (parser.getName().equals("ClientInfo")) {
                        // Returning on the section's own end tag leaves the parser there for the
                        // outer loop's next() call.
                        return;
                    }
                    break;
                }
            }
            eventType = parser.next();
        }
    }
    
    
    /**
     * 解析UserInfo标签
     */
    private void parseUserInfo(XmlPullParser parser) throws IOException, XmlPullParserException  {

        parser.nextTag();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    if (name.equals("userID")) {
                        userId = parser.nextText();
                    } else if (name.equals("changePasswordFlag")) {
                        changePasswordFlag = parser.nextText();
                    } else if (name.equals("pageID")) {
                        pageId = parser.nextText();
                    } else if(name.equals("msisdn")) {
                        msisdn = parser.nextText();
                        //登录返回的msisdn设置为全局配置中的msisdn
                        int loginType = LoginModel.getInstance(context).getLoginType();
                        if (loginType == 2 || 
                        		loginType == 1) {
                            AppSettings.setMsisdn(msisdn);
                        }
                    } else if(name.equals("carrier")) {
                        carrier = parser.nextText();
                    }else if(name.equals("nickName")) {
                        nickName = parser.nextText();
                    } else if(name.equals("accountName")) {
                        accountName = parser.nextText();
                    } else if(name.equals("paymsisdn")) {
                        payMsisdn = parser.nextText();
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if (parser.getName().equals("UserInfo")) {
                        return;
                    }
                    break;
                }
            }
            eventType = parser.next();
        }
    }
    
    
    /**
     * 解析WelcomeInfo标签
     */
    private void parseWelcomeInfo(XmlPullParser parser) throws IOException, XmlPullParserException  {

    	// The pattern "0.00" keeps at least one integer digit and exactly two decimals, so 1250 /
    	// 100.0 gives "12.50" and 5 / 100.0 gives "0.05".
    	DecimalFormat df = new DecimalFormat("0.00");
        parser.nextTag();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    if (name.equals("ticketInfo")) {
                    	ticketInfo = parser.nextText();
						// Blank or whitespace-only text is kept unchanged rather than formatted;
						// other text goes through StringUtils.parseDouble with 0.0 as the fallback
						// argument.
						if (ticketInfo != null
								&& ticketInfo.trim().length() != 0) {
							ticketInfo = df.format(StringUtils.parseDouble(ticketInfo,
                                    0.0) / 100.0);
                        }
                    } else if (name.equals("purchaseTicket")) {
                    	purchaseTicket = parser.nextText();
						if (purchaseTicket != null
								&& purchaseTicket.trim().length() != 0) {
							purchaseTicket = df.format(StringUtils.parseDouble(
									purchaseTicket, 0.0) / 100.0);
                        }
                    }
                    
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if (parser.getName().equals("WelcomeInfo")) {
                        return;
                    }
                    break;
                }
            }
            eventType = parser.next();
        }
    }
    
    
    /**
     * 解析GetCatalogList标签
     */
    private void parseCatalogList(XmlPullParser parser) throws IOException, XmlPullParserException  {

    	// Stays null until a timestamp element has been read inside this section.
    	String timestamp = null;
        parser.nextTag();
        int eventType = parser.getEventType();
        List listAll = new ArrayList();
        String channelId = null;
        // The stored timestamp and version are read once, before scanning, and compared with the
        // values in this response.
        String catalogTimestamp = AppSettings.getCatalogTimestamp();
        String catalogVersion = AppSettings.getCatalogVersion();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    if (name.equals("timestamp")) {
                    	// If the server timestamp matches the stored one, ignoring case, and the
                    	// client version matches the stored catalog version, nothing is written.
                    	// The early return leaves the parser on the timestamp's end tag, so the
                    	// outer loop carries on through the rest of the section.
                    	timestamp = parser.nextText();
                        
                    	// timestamp没更新且版本号相同，则不更新
            			if (timestamp.equalsIgnoreCase(catalogTimestamp)
            					&& AppConfig.getClientVersion().equals(catalogVersion)) {
            				Logger.debug("AuthenticateXmlParser", "not update catalog table");
            				return;
            			}
                    } else if (name.equals("channelID")) {
                    	// The channel ID is taken at the moment a CatalogList starts, so it only
                    	// applies to lists that follow it in the document.
                    	channelId = parser.nextText();
                    }else if (name.equals("CatalogList")) {
                    	// Several CatalogList elements accumulate into one list, which is written
                    	// to the database in a single pass at the section's end.
                    	listAll.addAll(parseCatalogItems(parser, channelId));
                    }
                    
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if (parser.getName().equals("GetCatalogList")) {
                    	// With no parsed items the tables, the timestamp and the version are all
                    	// left untouched.
                    	if (listAll != null && listAll.size() > 0) {
                    		// timestamp没更新且版本号相同，则不更新
                			if (timestamp.equalsIgnoreCase(catalogTimestamp)
                					&& AppConfig.getClientVersion().equals(catalogVersion)) {
                				listAll.clear();
                				return;
                			}
                			// Every row of the catalog and bookmark tables is deleted before the
                			// new items are inserted.
                			clearCachedData();
		    				
                    		// The parsed items replace them, and the timestamp and version they came
                    		// with are kept for the next answer's comparison.
                    		for (Object item : listAll) {
                    			CatalogInfo info = (CatalogInfo) item;
                    			ContentValues values = new ContentValues();
                    			values.put(CatalogColumns.ID, info.catalogId);
                    			// orderId keeps each item's position within its own list, counted
                    			// from zero.
                    			values.put(CatalogColumns.ORDERID, info.orderId);
                    			values.put(CatalogColumns.NAME, info.catalogName);
                    			values.put(CatalogColumns.RECOMMEND, info.isRecommend);
                    			values.put(CatalogColumns.HASCHILD, info.hasChildCatalog);
                    			values.put(CatalogColumns.IMAGE, info.image);
                    			values.put(CatalogColumns.TYPE, info.catalogType);
                    			// For top-level items this is the channel ID; for child items
                    			// parseCatalogItems passes the parent catalog's ID instead.
                    			values.put(CatalogColumns.PARENT, info.channelId);
                    			context.getContentResolver().insert(CatalogTable.CONTENT_URI, values);
                    		}
                    		AppSettings.setCatalogTimestamp(timestamp);
                    		AppSettings.put("catalog_version", AppConfig.getClientVersion());
                    		AppSettings.save();
                    		listAll.clear();
                    	}
                        return;
                    }
                    break;
                }
            }
            eventType = parser.next();
        }
    }
    
    
    /**
     * Collects the CatalogInfo items of one CatalogList or ChildCatalogList into a flat list,
     * recursing into child lists. For example, a list with A and B, where B is marked as having
     * children C and D, returns A, B, C, D. A and B get orderIds 0 and 1 with the channel as
     * parent, and C and D get 0 and 1 with B's catalogId as parent.
     */
    private List parseCatalogItems(XmlPullParser parser, String channelId) 
            				throws IOException, XmlPullParserException {
        parser.nextTag();
        int eventType = parser.getEventType();
        CatalogInfo catalog = null;
        List list = new ArrayList();
        // The counter is local to each call, so every child list numbers its items from zero
        // again.
        int orderId = 0;
        while (eventType != XmlPullParser.END_DOCUMENT) { 
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    if (name.equals("CatalogInfo")) {
                    	// The item is added to the list as soon as it starts, so later child
                    	// elements fill in an object that is already in the list.
                    	catalog = new CatalogInfo();
                    	catalog.channelId = channelId;
                    	catalog.orderId = orderId++;
                    	list.add(catalog);
                    } else if (name.equals("catalogID")) {
                        catalog.catalogId = parser.nextText();
                    } else if (name.equals("catalogName")) {
                        catalog.catalogName = parser.nextText();
                    } else if (name.equals("catalogType")) {
                    	catalog.catalogType = StringUtils.toInt(parser.nextText());
                    } else if (name.equals("isRecommend")) {
                    	String isRecommend = parser.nextText();
                    	// isRecommend keeps its default unless the text is "true" in any case;
                    	// hasChildCatalog below follows the same rule.
                    	if (isRecommend != null) {
                    		if ("true".equalsIgnoreCase(isRecommend)) {
                    			catalog.isRecommend = 1;
                    		}
                    	}
                    } else if (name.equals("image")) {
                    	catalog.image = parser.nextText();
                    } else if (name.equals("hasChildCatalog")) {
                    	String hasChildCatalog = parser.nextText();
                    	if (hasChildCatalog != null) {
                    		if ("true".equalsIgnoreCase(hasChildCatalog)) {
                    			catalog.hasChildCatalog = 1;
                    		}
                    	}
                    } else if (name.equals("catalogUrl")) {
                    	catalog.catalogUrl = parser.nextText();
                    } else if (name.equals("ChildCatalogList")) {
                        // A child list is parsed only when hasChildCatalog, read earlier in the
                        // same item, was "true"; the children then go straight after their parent
                        // in the flat list.
                        if(catalog.hasChildCatalog == 1) {
                        	list.addAll(parseCatalogItems(parser, catalog.catalogId));
            			}
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                	String name = parser.getName();
                	// A recursive call ends at its ChildCatalogList end tag and returns to the
                	// caller, which continues with the parent's remaining elements.
                	if (name.equals("CatalogList") || name.equals("ChildCatalogList")) {
                		return list;
                	}
                	break;
                }
            }
            // nextTag is used instead of next, so any text between tags must be whitespace; after
            // nextText the parser is on an end tag, and this moves to the following tag.
            eventType = parser.nextTag();
        }
        return list;
    }
    
    private void parsePageList(XmlPullParser parser) throws IOException, XmlPullParserException  {
        parser.nextTag();
        int eventType = parser.getEventType();
        ShelfItemData pageInfo = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    // A pageID starts a new entry, but the entry is only added when its pageName
                    // arrives. A pageID with no pageName is dropped, and a second pageName adds
                    // the same entry again.
                    if (name.equals("pageID")) {
                    		pageInfo = new ShelfItemData();
                    		pageInfo.pageId = parser.nextText();
                    } else if(name.equals("pageName")) {
                    		pageInfo.pageName = parser.nextText();
                    		pageList.add(pageInfo);
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if (parser.getName().equals("PageList")) {
                        return;
                    }
                    break;
                }
            }
            eventType = parser.next();
        }
    }
    
    /**
     * 解析登录页面内容
     */
    private void parseLoginPage(XmlPullParser parser) throws IOException, XmlPullParserException  {
        parser.nextTag();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    if(name.equals("image")) {
                    	// If several image or imageId elements appear, the last one read wins.
                    	image = parser.nextText();
                    } else if(name.equals("imageId")) {
                        imageId = parser.nextText();
                    } 
                    
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if (parser.getName().equals("GetLoginPage")) {
                        return;
                    }
                    break;
                }
            }
            eventType = parser.next();
        }    
    }
    
    
    /**
     * 解析系统书架返回内容
     */
    private void parseSystemBookmarkRsp(XmlPullParser parser) throws IOException, XmlPullParserException  {
        // A new result object replaces any earlier one each time this section is parsed.
        systemBookmarkResult = new SystemBookmarkResult();
        parser.nextTag();
        int eventType = parser.getEventType();
        ContentInfo contentInfo = null;;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                	String name = parser.getName();
                	if (name.equals("totalRecordCount")) {
                		// The total count is taken from the element as given and is not checked
                		// against the number of ContentInfo items read.
                		systemBookmarkResult.totalRecordCount = StringUtils.toInt(parser.nextText());
                	} else if (name.equals("ContentInfo")) {
                		contentInfo = new ContentInfo();
                		// The item is attached to the result when it starts, and the elements that
                		// follow fill it in place until its end tag.
                		systemBookmarkResult.addContentInfo(contentInfo);
                	} else if (name.equals("contentID")) {
                		contentInfo.contentId = parser.nextText();
                	} else if (name.equals("contentName")) {
                		contentInfo.contentName = parser.nextText();
                	} else if (name.equals("bookmarkID")) {
                		contentInfo.bookmark.bookmarkId = (parser.nextText());
                	} else if (name.equals("position")) {
                		contentInfo.bookmark.position = (StringUtils.toInt(parser.nextText()));
                	} else if (name.equals("chapterName")) {
                		contentInfo.bookmark.chapterName = parser.nextText();
                	} else if (name.equals("chapterID")) {
                		contentInfo.bookmark.chapterId = parser.nextText();
                	} else if (name.equals("contentType")) {
                		contentInfo.contentType = parser.nextText();
                	} else if (name.equals("time")) {
                		contentInfo.bookmark.time = (parser.nextText());
                	}
                    
                    break;
                }
                case XmlPullParser.END_TAG: {
                	String name = parser.getName();
                	if (name.equals("ContentInfo")) {
                		// Reset at the end of each item so fields cannot be written into the
                		// previous item.
                		contentInfo = null;
                	} else if (name.equals("GetSystemBookmarkRsp")) {
                		return;
                    }
                    break;
                }
            }
            // nextTag requires that only whitespace appears between the tags of this section.
            eventType = parser.nextTag();
        }
    }
    
    public String getUserId() {
        return userId;
    }
    
    public String getPageId() {
        return pageId;
    }
    
    public String getMsisdn() {
        return msisdn;
    }
    
    private void clearCachedData() {
        ContentResolver cr = context.getContentResolver();
        // A null selection deletes every row in each table.
        cr.delete(CatalogTable.CONTENT_URI, null, null);
        cr.delete(BookmarkTable.CONTENT_URI, null, null);
        // Resetting the stored timestamp forces the next catalog response to be treated as
        // changed, until the new list is stored with its own.
        AppSettings.setCatalogTimestamp("");
    }
    
    public boolean hasClientInfo() {
        return clientInfoLoaded;
    }
    
    public ArrayList getPageList() {
        return pageList;
    }
    
    /**
     * 解析广告页面列表
     */
    private void parseImageInfoList(XmlPullParser parser)
    throws XmlPullParserException, IOException {
        ImageAdsInfo imageAdsInfo = null;
    	// Emptied first so the saved list reflects only this response's advertisements.
    	if (imageInfoList != null) {
    		imageInfoList.clear();
    	}
	    parser.nextTag();
	    int eventType = parser.getEventType();
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	        switch (eventType) {
	        case XmlPullParser.START_TAG: {
	            String name = parser.getName();
	            // Each advertisement is a GetLoginPage element nested in ImageInfoList. This
	            // method consumes them itself, so the outer loop never routes these to
	            // parseLoginPage.
	            if ("GetLoginPage".equals(name)) {
	                imageAdsInfo = new ImageAdsInfo();
	            } else if(name.equals("image")) {
	                String imageUrl = parser.nextText();
	                imageAdsInfo.setImage(imageUrl);
	                // The download request starts as soon as the URL is read, before the rest of
	                // the item or the list is parsed.
	                downloadImage(imageUrl);
	            } else if(name.equals("imageId")) {
	                imageAdsInfo.setImageId(parser.nextText());
	            } else if(name.equals("imageLink")) {
	                imageAdsInfo.setImageLink(parser.nextText());
            }else if(name.equals("descrption")) {
	                imageAdsInfo.setDescription(parser.nextText());
	            } 
	            break;
	        }
	        case XmlPullParser.END_TAG: {
	            String name = parser.getName();
	            // The finished item is added to the list at its own end tag.
	            if ("GetLoginPage".equals(name)) {
	                if (pageList != null ) {
	                    imageInfoList.add(imageAdsInfo);
	                } 
	            }
	            if ("ImageInfoList".equals(name)) {
	            	// The whole list is saved once at the section's end, and the login image index
	            	// is reset to 0 only when the save reports success.
	            	if (BookshelfDatabase.getInstance().saveImageInfoList(imageInfoList)) {
	            		AppSettings.setLoginImageIndex(0);
	                }
	            	return;
	            }
	            break;
	        }
	      }
	      eventType = parser.next();
	    }
    }
    
    /**
     * Asks a DownloadContentPresenter to fetch the image, passing the URL in a Bundle under the
     * key "url"; nothing is requested when a copy already exists.
     */
    private void downloadImage(String url) {
        if (!isImageCached(url)) {
        	DownloadContentPresenter presenter = new DownloadContentPresenter(context, null, RequestType.DOWNLOAD_IMAGE_HTTP);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            presenter.sendRequestWithBundle(bundle);
        }
}
    
    /**
     * 判断图片是否已经被下载
     */
    private boolean isImageCached(String url) {
        // The same file name, derived from the URL by StorageUtil, is looked up in three fixed
        // directories, checked in order.
        String path1 = "/sdcard/BookReaderClient/Images/" + StorageUtil.getImageFileName(url);
        String path2 = "/data/data/com.norvovik.client/BookReaderClient/Images/" + StorageUtil.getImageFileName(url);
        String path3 = "/data/data/com.norvovik.client/bak_image/" +  StorageUtil.getImageFileName(url);
        
        String path = null;
        if (FileUtil.exists(path1)) {
            path = path1;
        } else if (FileUtil.exists(path2)) {
            path = path2;
        } else if (FileUtil.exists(path3)) {
            path = path3;
        }
        
        // Each candidate path is built by concatenation and is never empty. So the result is true
        // exactly when one of the three files exists.
        if (path != null && !"".equals(path)) {
            return true;
        }
        return false;
    }

}
