/*
 * Finds resource ids and values by name at runtime through Resources.getIdentifier against the
 * app's package, so callers can use strings instead of generated R constants. One instance is
 * built on the first getInstance call. It prefers the McForumApplication context when available
 * and otherwise uses the given context's application context; Context arguments on later calls are
 * ignored. Every lookup catches exceptions and returns 0, null or "" instead of throwing.
 */
package com.brasanix.base.forum.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.brasanix.forum.android.application.McForumApplication;

public class MCResource {
	private static MCResource mcResource;
	private Resources resources;
	private String pkg;

	/**
	 * Both the package name and the Resources come from the application-level context chosen in
	 * getInstance.
	 */
	private MCResource(Context context) {
		pkg = context.getPackageName();
		resources = context.getResources();
	}

	/**
	 * The cached instance outlives any single caller, which is why it binds to an application
	 * context rather than to the context passed in.
	 */
	public static MCResource getInstance(Context context) {
		if (mcResource == null) {
			McForumApplication forumApplication = McForumApplication.getInstance();
			if (forumApplication != null) {
			    context = forumApplication.getApplicationContext();
			} else {
				context = context.getApplicationContext();
			}
			mcResource = new MCResource(context);
		}
		return mcResource;
	}

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, and the catch also
	 * falls back to 0, so callers must treat 0 as "not found".
	 */
	public int getAnimId(String animId) {
		int id = 0;
		try {
			id = resources.getIdentifier(animId, "anim", pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public int getArrayId(String arrayId) {
		int id = 0;
		try {
			id = resources.getIdentifier(arrayId, "array", pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public int getColor(String color) {
		int colorValue = 0;
		try {
			// An unknown name gives id 0, which makes getColor throw. That exception is swallowed
			// silently, leaving 0 as the color value.
			colorValue = resources.getColor(getColorId(color));
		} catch (Exception e) {
		}
		return colorValue;
	}

	public int getColorId(String color) {
		int colorId = 0;
		try {
			colorId = resources.getIdentifier(color, "color", pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return colorId;
	}

	public int getDimenId(String textSize) {
		int id = 0;
		try {
			id = resources.getIdentifier(textSize, "dimen", pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Returns null for a missing drawable without logging, so callers must check for null.
	 */
	public Drawable getDrawable(String drawable) {
		Drawable image = null;
		try {
			image = resources.getDrawable(getDrawableId(drawable));
		} catch (Exception e) {
		}
		return image;
	}

	public int getDrawableId(String drawable) {
		int id = 0;
		try {
			id = resources.getIdentifier(drawable, "drawable", pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public int getLayoutId(String layoutId) {
		int id = 0;
		try {
			id = resources.getIdentifier(layoutId, "layout", pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public int getRawId(String rawId) {
		int id = 0;
		try {
			id = resources.getIdentifier(rawId, "raw", pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 获取得到对应名称的资源id,如此之前写的 以 R.type.name获取
	 * 
	 * @param name
	 *            如 light_blue
	 * @param type
	 *            如 Color
	 * @return 资源id ,未获取到返回id=0
	 */
	protected int getResourcesId(String type, String name) {
		int id = 0;
		try {
			id = resources.getIdentifier(name, type, pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Returns "" for an unknown name after logging the stack trace; convertErrorCode passes this
	 * empty text through.
	 */
	public String getString(String string) {
		String str = "";
		try {
			str = resources.getString(getStringId(string));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public int getStringId(String string) {
		int id = 0;
		try {
			id = resources.getIdentifier(string, "string", pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public int getStyleId(String style) {
		int id = 0;
		try {
			id = resources.getIdentifier(style, "style", pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Uses the "id" type, which resolves view ids declared in layouts.
	 */
	public int getViewId(String viewId) {
		int id = 0;
		try {
			id = resources.getIdentifier(viewId, "id", pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
}
