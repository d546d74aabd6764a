/*
 * Builds a 102×102 ARGB bitmap from an optional background resource stretched over the whole image
 * and up to four small images drawn in a two-by-two grid of 40×40 cells. The no-argument and
 * File[] entry points lead into the String[] overload, while the int[] overload draws Android
 * resources instead of files with the same layout. Each small image is first decoded at reduced
 * size by a loadThumbnailBitmap variant, so a large picture is not decoded at full resolution just
 * to fill a 40-pixel cell.
 */
package com.zenlevan.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;

public class PhotoPainter {
    private Context context;
    private final int width = 102;
    private final int height = 102;
    /**
     * 0 means no background; any other value must be a drawable resource id that the context can
     * decode.
     */
    private int resourceid = 0;

    public PhotoPainter(Context context, int resourceid){
        this.context = context;
        this.resourceid = resourceid;
    }
    /**
     * Only the background image.
     */
    public Bitmap painter() {
        // The cast chooses the String[] overload, because a bare null would match all three array
        // overloads.
        return painter((String[]) null);
    }

    /**
     * files must not be null; only the first four entries are used, one for each grid cell.
     */
    public Bitmap painter(File files[]) {
        int limit = 4;
        if (files.length < limit) {
            limit = files.length;
        }
        String filespath[] = new String[limit];
        for (int i = 0; i < limit; i++) {
            filespath[i] = files[i].getAbsolutePath();
        }
        return painter(filespath);
    }
    

    public Bitmap painter(String filespath[]) {
        // A new ARGB_8888 bitmap starts fully transparent, so any area not covered by the
        // background or a cell stays clear.
        Bitmap newb = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        Canvas cv = new Canvas( newb );
        Paint paint = new Paint();
        
        Bitmap map;
        Rect rect; 
        Rect dst_rect;
         
        if (resourceid != 0){
        	map = BitmapFactory.decodeResource(context.getResources(), resourceid);//准备背景图
            rect = new Rect(0, 0, map.getWidth(), map.getHeight());
            // The source rectangle covers the whole background, so it is stretched to 102×102
            // whatever its own size.
            dst_rect= new Rect(0, 0, width, height);
            cv.drawBitmap(map, rect, dst_rect, paint);
        }
        
        if (filespath != null) {	
            if (filespath.length > 0) {
                // A null result, such as from a missing or unreadable file, skips this cell and
                // leaves the rest of the grid in place.
                map = loadThumbnailBitmap(filespath[0],40);//加载第一张图片
                if (map != null) {
                    rect = new Rect(0, 0, map.getWidth(), map.getHeight());
                    // With width and height of 102, the left column starts at 102/10 = 10 and the
                    // top row at 102/8 + 1 = 13, so this cell spans (10,13) to (50,53); the image
                    // is scaled into it without keeping its aspect ratio.
                    dst_rect = new Rect(width / 10, height / 8 + 1, width / 10 + 40,
                            height / 8 + 1 + 40);//指定第一张图片放的位置
                    cv.drawBitmap(map, rect, dst_rect, paint);
                }
            }
            if (filespath.length > 1) {
                map = loadThumbnailBitmap(filespath[1],40);//加载第二张图片
                if (map != null) {
                    rect = new Rect(0, 0, map.getWidth(), map.getHeight());
                    // Shifted right by 42, which is a 40-pixel cell plus a 2-pixel gap: (52,13) to
                    // (92,53).
                    dst_rect = new Rect(width / 10 + 42, height / 8 + 1, width / 10
                            + 42 + 40, height / 8 + 1 + 40);//指定第二张图片放的位置
                    cv.drawBitmap(map, rect, dst_rect, paint);
                }
            }
            if (filespath.length > 2) {
                map = loadThumbnailBitmap(filespath[2],40);//加载第三张图片
                if (map != null) {
                    rect = new Rect(0, 0, map.getWidth(), map.getHeight());
                    // Shifted down by 42: (10,55) to (50,95).
                    dst_rect = new Rect(width / 10, height / 8 + 1 + 42,
                            width / 10 + 40, height / 8 + 1 + 42 + 40 );//指定第三张图片放的位置
                    cv.drawBitmap(map, rect, dst_rect, paint);
                }
            }
            if (filespath.length > 3) {
                map = loadThumbnailBitmap(filespath[3],40);//加载第四张图片
                if (map != null) {
                    rect = new Rect(0, 0, map.getWidth(), map.getHeight());
                    // The last cell, (52,55) to (92,95); any further paths are ignored.
                    dst_rect = new Rect(width / 10 + 42, height / 8 + 1 + 42,
                            width / 10 + 42 + 40, height / 8 + 1 + 42 + 40 );//指定第四张图片放的位置
                    cv.drawBitmap(map, rect, dst_rect, paint);
                }
            }
            System.gc();
        }
        return newb;
    }
    
    /**
     * Same layout as the String[] overload, but each cell comes from a resource id; a null array
     * draws only the background.
     */
    public Bitmap painter(int resids[]) {

        Bitmap newb = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        Canvas cv = new Canvas( newb );
        Paint paint = new Paint();

        Bitmap map;
        Rect rect; 
        Rect dst_rect;
         
        if (resourceid != 0){
        	map = BitmapFactory.decodeResource(context.getResources(), resourceid);//准备背景图
            rect = new Rect(0, 0, map.getWidth(), map.getHeight());
            dst_rect= new Rect(0, 0, width, height);
            cv.drawBitmap(map, rect, dst_rect, paint);
        }
        
        if (resids != null) {
            if (resids.length > 0) {
                map = loadThumbnailBitmap(resids[0],40);
                if (map != null) {
                    rect = new Rect(0, 0, map.getWidth(), map.getHeight());
                    dst_rect = new Rect(width / 10, height / 8 + 1, width / 10 + 40,
                            height / 8 + 1 + 40);
                    cv.drawBitmap(map, rect, dst_rect, paint);
                }
            }
            if (resids.length > 1) {
                map = loadThumbnailBitmap(resids[1],40);
                if (map != null) {
                    rect = new Rect(0, 0, map.getWidth(), map.getHeight());
                    dst_rect = new Rect(width / 10 + 42, height / 8 + 1, width / 10
                            + 42 + 40, height / 8 + 1 + 40);
                    cv.drawBitmap(map, rect, dst_rect, paint);
                }
            }
            if (resids.length > 2) {
                map = loadThumbnailBitmap(resids[2],40);
                if (map != null) {
                    rect = new Rect(0, 0, map.getWidth(), map.getHeight());
                    dst_rect = new Rect(width / 10, height / 8 + 1 + 42,
                            width / 10 + 40, height / 8 + 1 + 42 + 40 );
                    cv.drawBitmap(map, rect, dst_rect, paint);
                }
            }
            if (resids.length > 3) {
                map = loadThumbnailBitmap(resids[3],40);
                if (map != null) {
                    rect = new Rect(0, 0, map.getWidth(), map.getHeight());
                    dst_rect = new Rect(width / 10 + 42, height / 8 + 1 + 42,
                            width / 10 + 42 + 40, height / 8 + 1 + 42 + 40 );
                    cv.drawBitmap(map, rect, dst_rect, paint);
                }
            }
            System.gc();
        }
        return newb;
    }
    private Bitmap loadThumbnailBitmap(String fileName, int targetEdge) {  
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight without allocating
        // pixels; the flag is then cleared so the second decode returns a real bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        options.inJustDecodeBounds = false;
        
        // 原始图阶的最大边  
        int originalMaxEdge = options.outHeight;  
        if (originalMaxEdge < options.outWidth)  
            originalMaxEdge = options.outWidth;  
        
        // 采样率  
        int sampleSize = (int) ((float) originalMaxEdge / (float) targetEdge);  
        // When the size is unknown or smaller than the target, the ratio is 0 or negative, so it
        // is raised to 1, which means no subsampling.
        if (sampleSize <= 0)  
            sampleSize = 1;  
        options.inSampleSize = sampleSize;  
        return BitmapFactory.decodeFile(fileName, options);    	
    }
    
    /**
     * Resource version of the file loader, using the same two-pass decode and the same sample size
     * rule.
     */
    private Bitmap loadThumbnailBitmap(int resid, int targetEdge) {  
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resid ,options);
        options.inJustDecodeBounds = false;
        
        // 原始图阶的最大边  
        int originalMaxEdge = options.outHeight;  
        if (originalMaxEdge < options.outWidth)  
            originalMaxEdge = options.outWidth;  
        
        // 采样率  
        int sampleSize = (int) ((float) originalMaxEdge / (float) targetEdge);  
        if (sampleSize <= 0)  
            sampleSize = 1;  
        options.inSampleSize = sampleSize;  
        return BitmapFactory.decodeResource(context.getResources(), resid, options);
    }
}
