/*
 * Reads a list of preset books from presetcover/presetcover.txt in assets. Each entry whose
 * content id is not yet in the book provider is added to the bookshelf, its id is recorded in
 * AppSettings, and a matching cover image is copied out of the presetcover asset folder.
 * parseContentInfos splits the list into JSON objects at "}\r\n". A cover matches when its asset
 * name contains the content id and ends in png or jpg. The imagePath, imageType and imageFileName
 * fields carry state for one entry at a time between the steps of loadCoverList.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obletec.bplusc.database.BookDescContract;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.BookColumns;
import com.obletec.bplusc.util.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PresetCoverLoader {
    /**
     * Stored as downloadState on each parsed entry to mark it as finished.
     */
    private final int kindOne=1;
    private final int kindTwo=2;
    private Context context;
    private String coverDir;
    private String coverListFile;
    private AssetManager assets;
    private String imagePath;
    private String imageType;
    private String imageFileName;
    public PresetCoverLoader(Context context){
        this.context = context;
        this.coverDir="presetcover";
        this.coverListFile="presetcover.txt";//默认书籍id文件  
        this.assets = this.context.getResources().getAssets();
    }
    public void loadPresetCovers(){
        String fileName = this.coverDir+"/"+this.coverListFile;
        loadCoverList(fileName );
    }
    /**
     * Reads the whole asset as UTF-8 in 1024-char chunks before parsing, so the split into entries
     * happens on the full text.
     */
    public void loadCoverList(String fileName){
        try
        {
            // Any exception thrown in this method ends the whole load silently, and entries after
            // the failing one are not processed.
            InputStream in = assets.open(fileName);
            Charset charset = Charset.forName("UTF-8");//默认转码为utf-8
            InputStreamReader reader = new InputStreamReader(in, charset);
            BufferedReader br = new BufferedReader(reader);
            char[] charString = new char[1024];
            int size=0;
            StringBuilder strBuilder = new StringBuilder();
            String rs ;
            while((size=br.read(charString))!=-1){
              rs = new String(charString,0,size);
              strBuilder.append(rs);
            } 
            rs = strBuilder.toString();
            in.close();
            reader.close();
            ArrayList<ContentInfo> contentInfos = parseContentInfos(rs);
            for (ContentInfo contentInfo : contentInfos) {
                if(!hasContent(contentInfo.contentId)){//没有加入过
                    //查找封面图片
                    imageFileName=null;
                    // The first name that contains the id and ends in png or jpg wins; id "123"
                    // matches both "cover_123.png" and "1234.jpg", whichever is listed first.
                    String[] images = assets.list(this.coverDir);
                    for (String image : images) {
                        if(image.contains(contentInfo.contentId)){
                            if(image.endsWith("png")){
                                imageType="png";
                                imageFileName=image;
                                break;
                            }else if(image.endsWith("jpg")){
                                imageType="jpg";
                                imageFileName=image;
                                break;
                            }
                        }
                    }
                    //替换封面地址
                    if(contentInfo.coverPath!=null&&contentInfo.coverPath.startsWith("http")){
                        imagePath = "/sdcard/BookReaderClient/Images/"+StorageUtil.getImageFileName(contentInfo.coverPath);
                    }else{                    
                        if(imageFileName!=null){
                            imagePath = "/data/data/com.norvovik.client/"+ "bak_image/"+imageFileName;                           
                            contentInfo.coverPath = imagePath;
                        }
                    }
                    // The shelf row is saved before the cover file is written, so it holds the
                    // cover path even if the copy below fails.
                    saveContentInfo(contentInfo);
                   
                    //保存包内封面
                    if(imageFileName!=null){
                        File cover = new File(contentInfo.coverPath); 
                        // An existing file at the cover path is kept as it is.
                        if(!cover.exists()){
                            InputStream imageStream = assets.open(this.coverDir+"/"+imageFileName);                              
                            // The image is decoded and re-encoded at quality 100 in the format its
                            // name matched; a null bitmap leaves an empty file created by the
                            // stream.
                            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                            FileOutputStream fos = new FileOutputStream(cover);//创建
                            if (null != bitmap) {                          
                                if(imageType=="png"){
                                    bitmap.compress(Bitmap.CompressFormat.PNG,100, fos);
                                }else if(imageType=="jpg"){
                                    bitmap.compress(Bitmap.CompressFormat.JPEG,100, fos);
                                }
                                bitmap.recycle();
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * True only when the first row's column 5 in BookColumns.PROJECTION equals contentID; an empty
     * result or a null cursor gives false.
     */
    private boolean hasContent(String contentID ){
        String bookID = null;
        Cursor cur = context.getContentResolver().query(BookDescContract.CONTENT_URI, BookColumns.PROJECTION,
        "content_id="+contentID, null, null);
       if (null != cur)
       {
           if(cur.getCount()==0){
                cur.close();
                return false;
            }
           if (cur.moveToNext()){
               bookID = cur.getString(5);
           }
           cur.close();
           if(bookID!=null&& bookID.equals(contentID))
               return true;
       }
       return false;
        
    }
    
    /**
     * The shelf gets the book only if it is not there yet, but the id is added to AppSettings in
     * every case.
     */
    private void saveContentInfo(ContentInfo contentInfo){
        
     //更新书架数据库  
        BookshelfDao shlefDao = BookshelfDao.getInstance();
        if(!shlefDao.isBookInShelf(contentInfo.contentId))
            shlefDao.addBook(contentInfo);
        //记录下内置书籍的contentid
        AppSettings.addPresetContentId(contentInfo.contentId);
    }
    
    /**
     * Splits at each "}\r\n": for {"content_id":"1"}\r\n{"content_id":"2"} the first piece is the
     * first object and the rest starts with "\r\n{", which is cut at its "{" and parsed on the
     * next pass, giving two entries. Only content_id, content_name, content_type and chapter_id
     * are read. If a piece fails to parse, the rest of the text is tried as the next piece.
     */
    private ArrayList parseContentInfos(String rs){
        ArrayList<ContentInfo> list = new ArrayList<ContentInfo>();
        rs.trim();
        String contentInfo="";
        String json="";
        if(rs.indexOf("}\r\n")!=-1){
            int length;
            length = rs.indexOf("}\r\n");             
            contentInfo = rs.substring(0,length+1);
            json = rs.substring(length+1);
        }else{
            contentInfo=rs;
            json=rs;
        }
        json.indexOf("}\r\n");
        while(contentInfo!=null && contentInfo!="" && contentInfo.contains("{")){
            try {
              //处理{
                if(contentInfo.indexOf("{")==0)
                    contentInfo=contentInfo.substring(0);
                else
                    contentInfo=contentInfo.substring(contentInfo.indexOf("{"));
                JSONObject json_test = new JSONObject(contentInfo);
                ContentInfo info = new ContentInfo();
                info.contentId = json_test.optString("content_id");
                info.contentName = json_test.optString("content_name");
                info.contentType = json_test.optString("content_type");
                info.downloadState = kindOne;//标识下载完成状态
                info.bookmark.chapterId = json_test.optString("chapter_id");
                list.add(info);
                int length = json.indexOf("}\r\n");
                if(length!=-1){
                    contentInfo = json.substring(0,length+1);
                    json = json.substring(length+1);
                }else{
                    contentInfo=json;
                    json="";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                contentInfo = json;
                json="";
            }
        }
        return list;
    }
}
