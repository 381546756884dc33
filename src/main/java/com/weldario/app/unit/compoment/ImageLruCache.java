/*
 * Caches bitmaps in memory by string key, evicting the least recently used entries once their
 * total byte size exceeds one eighth of the VM's maximum heap.
 */
package com.weldario.app.unit.compoment;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageLruCache {  
    private static String TAG = ImageLruCache.class.getSimpleName();
    public LruCache <String , Bitmap> mLruCache;
    
	public ImageLruCache() {
		int maxSize = (int) (Runtime.getRuntime().maxMemory()/8); // 1/8 of total app memory  
        mLruCache = new LruCache<String, Bitmap>(maxSize) {   
            @Override  
            protected int sizeOf(String key, Bitmap value) {  
                // Measured in bytes, the same unit as maxSize, so the limit is a byte budget
                // rather than an entry count.
                return value.getRowBytes() * value.getHeight(); // bitmap's size in bytes  
            }  
        };
    }  
    
    // bitmap cache
    public Bitmap getBitmapFromLruCache(String key) {
    	return mLruCache.get(key);
    }                        
    
    public void setBitmapInLruCache(String key, Bitmap value){
    	// Keeps an existing entry instead of replacing it. The lookup also marks that entry as
    	// recently used.
    	if(getBitmapFromLruCache(key) == null) {    		
    		mLruCache.put(key, value);
    	}
    } 
}
