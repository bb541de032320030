/*
 * Singleton that looks up colors and drawables by resource name in one package's Resources,
 * keeping the package name and Resources of the context it was built from. getInstance(Context)
 * builds it only once, from an application context. getInstance(Context, String) replaces the
 * shared instance whenever a different package is requested. Later one-argument calls then return
 * that replacement.
 */
package com.brasanix.base.forum.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.brasanix.forum.android.application.McForumApplication;

public class MCThemeResource {
    /**
     * Shared by both getInstance methods; the two-argument one may overwrite it.
     */
    private static MCThemeResource mcThemeResource;
    private String pkg;
    private Resources resources;

    private MCThemeResource(Context context){
    	this.pkg = context.getPackageName();
	    this.resources = context.getResources();
    }

	/**
	 * The context passed in is only used when no instance exists yet, so later calls with other
	 * contexts get the first instance.
	 */
	public static MCThemeResource getInstance(Context context) {
		if (mcThemeResource == null) {
			if(mcThemeResource == null){

				McForumApplication application=McForumApplication.getInstance();

				// fall back to the caller's application context when the forum application is not available
				Context appContext = application == null ? context.getApplicationContext() : application.getApplicationContext();

				mcThemeResource = new MCThemeResource(appContext);
			}
		}
		return mcThemeResource;
	}
	
	public static MCThemeResource getInstance(Context context, String pkg){

		try {
			// If the package context cannot be created, the caller's application context is used
			// instead.
			context = context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			context = context.getApplicationContext();
		}
		// An instance built for the same package is reused rather than rebuilt.
		if((mcThemeResource == null) || !mcThemeResource.pkg.equals(pkg)){
			mcThemeResource = new MCThemeResource(context);
		}
		return mcThemeResource;
	}

	/**
	 * An unknown name gives id 0, which makes Resources.getColor throw; the catch then leaves the
	 * result at 0.
	 */
	public int getColor(String colorName){
		int id = getColorId(colorName);
		int colorValue = 0;
		try {
			colorValue = resources.getColor(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return colorValue;
	}

	public int getColorId(String colorName){
		int id = 0;
		try {
			id = resources.getIdentifier(colorName, "color", pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Returns null when the name resolves to no drawable.
	 */
	public Drawable getDrawable(String name){
		Drawable drawable = null;
		try {
			int id = getDrawableId(name);
			drawable = resources.getDrawable(id);
		} catch (Exception e) {
		}
		return drawable;
	}

	public int getDrawableId(String name){
		int id = 0;
		try {
			id = resources.getIdentifier(name, "drawable", pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}


	/**
	 * moduleKey is passed as the resource type, for example "drawable" or "color".
	 */
	protected int getResourcesId(String moduleKey, String drawableName){
		int id = 0;
		try {
			id = resources.getIdentifier(drawableName, moduleKey, pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
}
