/*
 * Looks up color and drawable resources by name in one app package and returns their values or
 * ids. One shared instance holds that package's name and Resources. The one-argument getInstance
 * reuses it whatever context is passed, while the two-argument one rebuilds it when the requested
 * package differs. Each lookup turns a name into an id with getIdentifier, giving 0 or null rather
 * than throwing when the name is missing.
 */
package com.brasanix.plaza.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class MCThemeResource {
	
    private Resources resources;  
    /**
     * Shared by both getInstance methods, so whichever built it last decides the package for every
     * later lookup.
     */
    private static MCThemeResource mcThemeResource;  

    private String pkg;  
    
    private MCThemeResource(Context context) {
    	pkg = context.getPackageName();
    	resources = context.getResources();   
    }  

    public static MCThemeResource getInstance(Context context) { 

        if (mcThemeResource == null) {  
            mcThemeResource = new MCThemeResource(context);  
        }  
        
        return mcThemeResource;  
    }  
    
    public static MCThemeResource getInstance(Context context, String pkg) { 

        // falls back to the given context when the package context can't be created
        Context pkgContext = context;
        try {
			pkgContext = context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
		}
        // If createPackageContext failed, pkg becomes the caller's own package, so the next call
        // with the same pkg rebuilds the instance again.
        if (mcThemeResource == null || !mcThemeResource.pkg.equals(pkg)) {  
            
        	mcThemeResource = new MCThemeResource(pkgContext);  
            
        }  
        
        return mcThemeResource;  
    } 
    
    public int getColor(String name) {
        int id = getColorId(name);
        // getIdentifier gives 0 for an unknown name, getColor(0) then throws, and 0 (transparent
        // black) is returned.
        int color = 0;
        try{
        	color = resources.getColor(id);
        }catch(Exception e){
        	e.printStackTrace();
        }
        return color;
    }
    
    public int getColorId(String name) {
        int rid = 0;
        try{
        	rid = resources.getIdentifier(name, "color", pkg);
        }catch(Exception e){
        	e.printStackTrace();
        }  
        return rid;
    }    
    
    public Drawable getDrawable(String name) {
        int id = 0;
        Drawable drawable = null;
        try{
        	 id = getDrawableId(name);
        	 drawable =  resources.getDrawable(id);
        }catch(Exception e){
        }	
        // null when the name is unknown or loading fails.
        return drawable;
    }


    public int getDrawableId(String name) {
        int rid = 0;
        try{
            rid = resources.getIdentifier(name, "drawable", pkg);
        }catch(Exception e){
        	e.printStackTrace();
        }
        return rid;
    }	

	protected int getResourcesId(Context context, String srcType, String name) {  
		int rid = 0;
		try {
			// srcType is a resource type name such as "color" or "drawable".
			rid = resources.getIdentifier(name, srcType, pkg);

		}catch(Exception e){
			e.printStackTrace();
		}  
		return rid;

	}   
}
