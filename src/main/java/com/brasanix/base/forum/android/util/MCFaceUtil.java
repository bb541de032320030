/*
 * Maps bracketed emoticon codes such as "[哈哈]" to drawable resource ids found by name through
 * MCResource, and shows text with those codes drawn as inline images. A lazily created singleton
 * fills three insertion-ordered maps (general, QQ-style and "M" sets) in its constructor.
 * setStrToFace and setStrToFaceWithSpan merge them through getAllFaceMap, scan the text for
 * bracket pairs, and attach ImageSpans whose drawables are sized from two dimen resources. The
 * WithSpan variant also overlays caller-supplied click and color ranges. The static fields,
 * including resource, are set only when the constructor runs, so getFaceDrawable and the color
 * lookup rely on getFaceConstant being called first, which both render methods do.
 */
package com.brasanix.base.forum.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class MCFaceUtil {
	/**
	 * Created by the first getFaceConstant call and reused afterwards, so the Context passed to
	 * later calls is ignored.
	 */
	private static MCFaceUtil mcFaceUtil;
	/**
	 * Keys include the brackets and values are drawable ids; an id is 0 when getIdentifier finds
	 * no drawable of that name. Insertion order is kept and is exposed by getFaceList.
	 */
	private static LinkedHashMap<String, Integer> allHashMap;
	private static LinkedHashMap<String, Integer> allQQHashMap;
	private static LinkedHashMap<String, Integer> allMHashMap;
	private static MCResource resource;

	/**
	 * Adapts a View.OnClickListener to ClickableSpan so a range of text forwards taps to that
	 * listener. updateDrawState keeps the link styling applied by super but turns the underline
	 * back off.
	 */
	static class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
		    super.updateDrawState(ds);
		    ds.setUnderlineText(false);
		}
	}

	/**
	 * Besides filling the three maps, this constructor assigns the static resource field that the
	 * static helpers below read.
	 */
	private MCFaceUtil(Context context) {
		resource = MCResource.getInstance(context);
		allHashMap = new LinkedHashMap<String, Integer>();
		allHashMap.put("[泪]", resource.getDrawableId("mc_forum_face198"));
		allHashMap.put("[哈哈]", resource.getDrawableId("mc_forum_face234"));
		allHashMap.put("[抓狂]", resource.getDrawableId("mc_forum_face239"));
		allHashMap.put("[嘻嘻]", resource.getDrawableId("mc_forum_face233"));
		allHashMap.put("[偷笑]", resource.getDrawableId("mc_forum_face247"));
		allHashMap.put("[鼓掌]", resource.getDrawableId("mc_forum_face255"));
		allHashMap.put("[怒]", resource.getDrawableId("mc_forum_face242"));
		allHashMap.put("[心]", resource.getDrawableId("mc_forum_face279"));
		allHashMap.put("[心碎了]", resource.getDrawableId("mc_forum_face280"));
		allHashMap.put("[生病]", resource.getDrawableId("mc_forum_face258"));
		allHashMap.put("[爱你]",
				resource.getDrawableId("mc_forum_face17"));
		allHashMap.put("[害羞]",
				resource.getDrawableId("mc_forum_face201")); 
		allHashMap.put("[可怜]",
				resource.getDrawableId("mc_forum_face268")); 
		allHashMap.put("[馋嘴]",
				resource.getDrawableId("mc_forum_face238")); 
		allHashMap.put("[晕]", resource.getDrawableId("mc_forum_face7"));
		allHashMap.put("[花心]", resource.getDrawableId("mc_forum_face254"));
		allHashMap.put("[太开心]", resource.getDrawableId("mc_forum_face261"));
		allHashMap.put("[亲亲]",
				resource.getDrawableId("mc_forum_face259")); 
		allHashMap.put("[鄙视]", resource.getDrawableId("mc_forum_face252"));
		allHashMap.put("[呵呵]", resource.getDrawableId("mc_forum_face25"));
		allHashMap.put("[挖鼻屎]", resource.getDrawableId("mc_forum_face253"));
		allHashMap.put("[衰]", resource.getDrawableId("mc_forum_face6"));
		allHashMap.put("[兔子]", resource.getDrawableId("mc_forum_rabbit_thumb"));
		allHashMap.put("[good]", resource.getDrawableId("mc_forum_face100"));
		allHashMap.put("[来]",
				resource.getDrawableId("mc_forum_face277")); 
		allHashMap.put("[威武]", resource.getDrawableId("mc_forum_face219"));
		allHashMap.put("[围观]", resource.getDrawableId("mc_forum_face218"));
		allHashMap.put("[萌]", resource.getDrawableId("mc_forum_kawayi_thumb"));
		allHashMap.put("[送花]",
				resource.getDrawableId("mc_forum_face120")); 
		allHashMap.put("[囧]",
				resource.getDrawableId("mc_forum_face121")); 
		
		allQQHashMap = new LinkedHashMap<String, Integer>();
		allQQHashMap.put("[酷]", resource.getDrawableId("mc_forum_qq_01"));
		allQQHashMap.put("[糗大了]", resource.getDrawableId("mc_forum_qq_02"));
		allQQHashMap.put("[撇嘴]", resource.getDrawableId("mc_forum_qq_03"));
		allQQHashMap.put("[发呆]", resource.getDrawableId("mc_forum_qq_04"));
		allQQHashMap.put("[汗]", resource.getDrawableId("mc_forum_qq_05"));
		allQQHashMap.put("[睡]", resource.getDrawableId("mc_forum_qq_06"));
		allQQHashMap.put("[吃惊]", resource.getDrawableId("mc_forum_qq_11"));
		allQQHashMap.put("[白眼]", resource.getDrawableId("mc_forum_qq_12"));
		allQQHashMap.put("[疑问]", resource.getDrawableId("mc_forum_qq_13"));
		allQQHashMap.put("[阴险]", resource.getDrawableId("mc_forum_qq_14"));
		allQQHashMap.put("[左哼哼]", resource.getDrawableId("mc_forum_qq_15"));
		allQQHashMap.put("[右哼哼]", resource.getDrawableId("mc_forum_qq_16"));
		allQQHashMap.put("[敲到]", resource.getDrawableId("mc_forum_qq_21"));
		allQQHashMap.put("[委屈]", resource.getDrawableId("mc_forum_qq_22"));
		allQQHashMap.put("[嘘]",
				resource.getDrawableId("mc_forum_qq_23")); 
		allQQHashMap.put("[吐]", resource.getDrawableId("mc_forum_qq_24"));
		allQQHashMap.put("[做鬼脸]", resource.getDrawableId("mc_forum_qq_25"));
		allQQHashMap.put("[拜拜]", resource.getDrawableId("mc_forum_qq_26"));
		allQQHashMap.put("[快哭了]", resource.getDrawableId("mc_forum_qq_31"));
		allQQHashMap.put("[傲慢]", resource.getDrawableId("mc_forum_qq_32"));
		allQQHashMap.put("[月亮]", resource.getDrawableId("mc_forum_qq_33"));
		allQQHashMap.put("[太阳]", resource.getDrawableId("mc_forum_qq_34"));
		allQQHashMap.put("[耶]",
				resource.getDrawableId("mc_forum_qq_35")); 
		allQQHashMap.put("[握手]",
				resource.getDrawableId("mc_forum_qq_36")); 
		allQQHashMap.put("[OK]",
				resource.getDrawableId("mc_forum_qq_41")); 
		allQQHashMap.put("[咖啡]", resource.getDrawableId("mc_forum_qq_42"));
		allQQHashMap.put("[饭]", resource.getDrawableId("mc_forum_qq_43"));
		allQQHashMap.put("[礼物]", resource.getDrawableId("mc_forum_qq_44"));
		allQQHashMap.put("[猪头]", resource.getDrawableId("mc_forum_qq_45"));
		allQQHashMap.put("[拥抱]", resource.getDrawableId("mc_forum_qq_46"));
		
		allMHashMap = new LinkedHashMap<String, Integer>();
		allMHashMap.put("[赞]", resource.getDrawableId("mc_forum_m_01"));
		allMHashMap.put("[Hold]", resource.getDrawableId("mc_forum_m_02"));
		allMHashMap.put("[神马]", resource.getDrawableId("mc_forum_m_03"));
		allMHashMap.put("[坑爹]", resource.getDrawableId("mc_forum_m_04"));
		allMHashMap.put("[有木有?]", resource.getDrawableId("mc_forum_m_05"));
		allMHashMap.put("[谢谢]", resource.getDrawableId("mc_forum_m_06"));
		allMHashMap.put("[魔鬼]", resource.getDrawableId("mc_forum_m_11"));
		allMHashMap.put("[外星人]", resource.getDrawableId("mc_forum_m_12"));
		allMHashMap.put("[蓝心]", resource.getDrawableId("mc_forum_m_13"));
		allMHashMap.put("[紫心]", resource.getDrawableId("mc_forum_m_14"));
		allMHashMap.put("[黄心]", resource.getDrawableId("mc_forum_m_15"));
		allMHashMap.put("[绿心]", resource.getDrawableId("mc_forum_m_16"));
		allMHashMap.put("[音乐]", resource.getDrawableId("mc_forum_m_21"));
		allMHashMap.put("[闪烁]", resource.getDrawableId("mc_forum_m_22"));
		allMHashMap.put("[星星]", resource.getDrawableId("mc_forum_m_23"));
		allMHashMap.put("[水滴]", resource.getDrawableId("mc_forum_m_24"));
		allMHashMap.put("[火焰]", resource.getDrawableId("mc_forum_m_25"));
		allMHashMap.put("[便便]", resource.getDrawableId("mc_forum_m_26"));
		allMHashMap.put("[踩一脚]", resource.getDrawableId("mc_forum_m_31"));
		allMHashMap.put("[下雨]", resource.getDrawableId("mc_forum_m_32"));
		allMHashMap.put("[多云]", resource.getDrawableId("mc_forum_m_33"));
		allMHashMap.put("[闪电]", resource.getDrawableId("mc_forum_m_34"));
		allMHashMap.put("[雪花]",
				resource.getDrawableId("mc_forum_m_35")); 
		allMHashMap.put("[旋风]",
				resource.getDrawableId("mc_forum_m_36")); 
		allMHashMap.put("[包]",
				resource.getDrawableId("mc_forum_m_41")); 
		allMHashMap.put("[房子]", resource.getDrawableId("mc_forum_m_42"));
		allMHashMap.put("[烟花]", resource.getDrawableId("mc_forum_m_43"));
	}

	/**
	 * Builds the instance on the first call only; every later call returns the same object
	 * whatever context it is given.
	 */
	public static MCFaceUtil getFaceConstant(Context context) {
		if (mcFaceUtil == null)
			mcFaceUtil = new MCFaceUtil(context);
		return mcFaceUtil;
	}

	public static void setStrToFace(TextView msg, String text,
			final Context context) {
		MCFaceUtil faceUtil = MCFaceUtil.getFaceConstant(context);
		// getAllFaceMap builds a fresh merged map on each call, so each render pays for a copy of
		// all three sets.
		LinkedHashMap<String, Integer> allFaceMap = faceUtil.getAllFaceMap();
		SpannableString ss = new SpannableString(text);
		msg.setText(ss);
		int tokenStart = -1;
		boolean addFlag = false;
		// Each '[' restarts the candidate, so in "[a[哈哈]" matching begins at the second '['. A ']'
		// with no open '[' is skipped. After any ']' the flag clears, so "[哈哈]]" yields one match.
		// Unknown codes such as "[abc]" stay as plain text.
		for (int i = 0; i < text.length(); i++) {
			char tChar = text.charAt(i);
			if (tChar == '[') {
				addFlag = true;
				tokenStart = i;
			}
			if (addFlag && tChar == ']') {
				Set<String> key = allFaceMap.keySet();
				// The candidate runs from the last '[' through this ']' inclusive. For "a[哈哈]b",
				// tokenStart is 1 and i is 4, giving "[哈哈]" and a span over offsets 1 to 5.
				String token = text.substring(tokenStart, i + 1);
				if (key.contains(token)) {
					ss.setSpan(new ImageSpan(
							getFaceDrawable(context, allFaceMap.get(token)), ImageSpan.ALIGN_BASELINE),
							tokenStart, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				addFlag = false;
			}
		}
		msg.setText(ss);
	}

	/**
	 * Runs the same emoticon scan as setStrToFace, then applies clickSpans on top. Click and color
	 * ranges are added after the images, so a range can cover both plain text and emoticon images.
	 */
	public static void setStrToFaceWithSpan(TextView msg, String text,
			final Context context, List<ClickSpan> clickSpans) {
		MCFaceUtil faceUtil = MCFaceUtil.getFaceConstant(context);
		LinkedHashMap<String, Integer> allFaceMap = faceUtil.getAllFaceMap();
		SpannableString ss = new SpannableString(text);
		msg.setText(ss);
		int tokenStart = -1;
		boolean addFlag = false;
		for (int i = 0; i < text.length(); i++) {
			char tChar = text.charAt(i);
			if (tChar == '[') {
				addFlag = true;
				tokenStart = i;
			}
			if (addFlag && tChar == ']') {
				Set<String> key = allFaceMap.keySet();
				String token = text.substring(tokenStart, i + 1);
				if (key.contains(token)) {
					ss.setSpan(new ImageSpan(
							getFaceDrawable(context, allFaceMap.get(token)), ImageSpan.ALIGN_BASELINE),
							tokenStart, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				addFlag = false;
			}
		}
		
		// clickSpans must not be null. Each start and end position must lie within the text,
		// because SpannableString.setSpan throws IndexOutOfBoundsException otherwise.
		int clickSpanCount = clickSpans.size();
		for (int i = 0; i < clickSpanCount; i++) {
			ClickSpan clickSpan = clickSpans.get(i);
			// A ClickSpan without a listener still gets its color below, so it can serve as
			// colored, non-clickable text.
			if (clickSpan.getClickListener() != null) {
				ss.setSpan(new Clickable(clickSpan.getClickListener()),
						clickSpan.getStartPostion(), clickSpan.getEndPostion(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// An unknown color name makes MCResource.getColor return 0, which draws that range
			// fully transparent.
			ss.setSpan(new ForegroundColorSpan(resource.getColor(clickSpan.getColorName())), clickSpan.getStartPostion(), clickSpan.getEndPostion(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		msg.setText(ss);
	}
	
	/**
	 * Forces every face to the same width and height from the dimen resources, because ImageSpan
	 * lays the image out by its bounds. A resId of 0 reaches getDrawable, which throws
	 * Resources.NotFoundException, and nothing here catches it.
	 */
	private static Drawable getFaceDrawable(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
	    drawable.setBounds(0, 0, (int)context.getResources().getDimension(resource.getDimenId("mc_forum_face_width")), (int)context.getResources().getDimension(resource.getDimenId("mc_forum_face_height")));
	    return drawable;
	}
	
	/**
	 * The local map shadows the static field, and this.allHashMap still refers to the static one.
	 * The sets are merged in order general, QQ, M, so a key repeated in a later set would take
	 * that set's id. The result is a new map, so callers can change it without touching the stored
	 * sets.
	 */
	public LinkedHashMap<String, Integer> getAllFaceMap() {
		LinkedHashMap<String, Integer> allHashMap = new LinkedHashMap<String, Integer>();
		allHashMap.putAll(this.allHashMap);
		allHashMap.putAll(this.allQQHashMap);
		allHashMap.putAll(this.allMHashMap);
		return allHashMap;
	}
	
	/**
	 * Unlike getAllFaceMap, this returns the stored maps themselves in a fixed order, so a caller
	 * that modifies one changes what every later render sees.
	 */
	public List<LinkedHashMap> getFaceList() {
		List<LinkedHashMap> list = new ArrayList<LinkedHashMap>();
		list.add(allHashMap);
		list.add(allQQHashMap);
		list.add(allMHashMap);
		return list;
	}

}
