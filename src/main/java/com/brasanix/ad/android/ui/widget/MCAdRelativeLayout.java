/*
 * A RelativeLayout that reads ad styling from custom XML attributes when it is inflated and keeps
 * the values as plain fields for other code to read through getters. Resource ids for divider,
 * background, progress bar, line and image are stored raw. Text color is resolved to a color
 * value, and text size and margins are resolved to pixels. Each attribute is read in its own try
 * block, so one bad or missing value leaves only that field at its default. The context-only
 * constructor skips initData, so every field stays 0 or false.
 */
package com.brasanix.ad.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.util.PhoneUtil;

public class MCAdRelativeLayout extends RelativeLayout implements MCAdConstant{

	/**
	 * Namespace URI that the custom attributes must use in layout XML; attributes under any other
	 * namespace are not seen.
	 */
	private static final String NAMESPACE = "http://www.pro.dev.com/common";
	private final String DIVIDER = "divider";
	private final String BACK_GROUND = "adBackground";
	private final String PROGRESS_BAR = "progressBar";
	private final String TEXT_COLOR = "textColor";
	private final String TEXT_SIZE = "textSize";
	private final String AD_LINE = "adLine";
	private final String AD_IMG = "adImg";
	private final String MARGIN_LEFT = "marginLeft";
	private final String MARGIN_RIGHT = "marginRight";

	private Context context;
	private int divider;
	private int adBackground;
	private int progressBar;
	private int textColor;
	private float textSize;
	private int marginLeft;
	private int marginRight;
	private int adLine;
	private int adImg;
	private boolean isShowAd;

	public MCAdRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initData(attrs);
	}

	public MCAdRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	public MCAdRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initData(attrs);
	}

	/**
	 * The order of blocks does not matter, because each one sets a single field and none reads
	 * another. A value of 0 from getAttributeResourceValue means the attribute is absent, and the
	 * matching setter is then skipped.
	 */
	private void initData(AttributeSet attrs) {
		try {
			int divider = attrs.getAttributeResourceValue(NAMESPACE, DIVIDER, 0);
			if (divider > 0) {
				setDivider(divider);
			}
		} catch (Exception e) {
		}

		try {
			int adBackground = attrs.getAttributeResourceValue(NAMESPACE, BACK_GROUND, 0);
			if (adBackground > 0) {
				setAdBackground(adBackground);
			}
		} catch (Exception e) {
		}

		try {
			int progressBar = attrs.getAttributeResourceValue(NAMESPACE, PROGRESS_BAR, 0);
			if (progressBar > 0) {
				setProgressBar(progressBar);
			}
		} catch (Exception e) {
		}

		// isShowAd follows the inflated visibility rather than an attribute: VISIBLE gives true,
		// while GONE and INVISIBLE give false.
		try {
			int visibility = this.getVisibility();
			if (visibility == View.GONE) {
				setShowAd(false);
			} else if (visibility == View.VISIBLE) {
				setShowAd(true);
			} else if (visibility == View.INVISIBLE) {
				setShowAd(false);
			}
		} catch (Exception e) {
		}

		try {
			int adLine = attrs.getAttributeResourceValue(NAMESPACE, AD_LINE, 0);
			if (adLine > 0) {
				setAdLine(adLine);
			}
		} catch (Exception e) {
		}

		try {
			int adImg = attrs.getAttributeResourceValue(NAMESPACE, AD_IMG, 0);
			if (adImg > 0) {
				setAdImg(adImg);
			}
		} catch (Exception e) {
		}

		try {
			// Here the field gets the resolved color value, not the resource id, unlike the
			// id-valued fields above.
			int textColor = attrs.getAttributeResourceValue(NAMESPACE, TEXT_COLOR, 0);
			if (textColor > 0) {
				setTextColor(this.getResources().getColor(textColor));
			}
		} catch (Exception e) {
		}


		try {
			// The cast requires the context to be an Activity; with any other context the
			// exception is swallowed and textSize stays 0.
			float density = PhoneUtil.getDisplayDensity((Activity) context);
			// If the attribute is missing, the lookup uses id 0, which Resources rejects with an
			// exception, so the field is left unset. The pixel size is divided by the screen
			// density to get density-independent units, so 36 px at density 2.0 stores 18.
			float textSize = this.getResources().getDimensionPixelSize(attrs.getAttributeResourceValue(NAMESPACE, TEXT_SIZE, 0));
			if (textSize > 0) {
				setTextSize(textSize / density);
			}
		} catch (Exception e) {
		}

		try {
			// Unlike textSize, the margins are kept in raw pixels with no density division; a
			// missing attribute again throws on id 0 and leaves the margin at 0.
			int marginLeft = this.getResources().getDimensionPixelSize(attrs.getAttributeResourceValue(NAMESPACE, MARGIN_LEFT, 0));
			if (marginLeft > 0) {
				setMarginLeft(marginLeft);
			}
		} catch (Exception e) {
		}
		
		try {
			int marginRight = this.getResources().getDimensionPixelSize(attrs.getAttributeResourceValue(NAMESPACE, MARGIN_RIGHT, 0));
			if (marginRight > 0) {
				setMarginRight(marginRight);
			}
		} catch (Exception e) {
		}
	}

	public int getAdBackground() {
		return adBackground;
	}

	public int getAdImg() {
		return adImg;
	}

	public int getAdLine() {
		return adLine;
	}

	public int getDivider() {
		return divider;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public int getProgressBar() {
		return progressBar;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public boolean isShowAd() {
		return isShowAd;
	}

	public void setAdBackground(int adBackground) {
		this.adBackground = adBackground;
	}

	public void setAdImg(int adImg) {
		this.adImg = adImg;
	}

	public void setAdLine(int adLine) {
		this.adLine = adLine;
	}

	public void setDivider(int divider) {
		this.divider = divider;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public void setProgressBar(int progressBar) {
		this.progressBar = progressBar;
	}

	public void setShowAd(boolean isShowAd) {
		this.isShowAd = isShowAd;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	
	

}
