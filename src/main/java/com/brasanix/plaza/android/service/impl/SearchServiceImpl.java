/*
 * Fetches a page of search results through SearchRestfulApiRequester and parses the JSON into
 * SearchModel objects with SearchServiceImplHelper.
 */
package com.brasanix.plaza.android.service.impl;

import android.content.Context;

import com.brasanix.ad.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.ad.android.util.StringUtil;
import com.brasanix.plaza.android.api.SearchRestfulApiRequester;
import com.brasanix.plaza.android.service.SearchService;
import com.brasanix.plaza.android.service.impl.helper.SearchServiceImplHelper;
import com.brasanix.plaza.android.service.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

public class SearchServiceImpl implements SearchService {
	private String TAG="SearchServiceImpl";
	private Context context;
	public SearchServiceImpl(Context context){
		this.context=context;
	}
	
	@Override
	public List<SearchModel> getSearchList(int searchType, String keyword, long boardId, 
			int currentPage, int pageSize, String forumKey, int sortType, int filterType) {
		String jsonStr = SearchRestfulApiRequester.getSearchList(context, searchType,
 keyword, boardId, currentPage,
					pageSize, forumKey, sortType, filterType);
		List<SearchModel> list=SearchServiceImplHelper.parseSearchList(jsonStr);
		// When parsing yields null, an empty list is returned instead. It holds one model with the
		// server's error code if BaseJsonHelper finds a non-empty one. Callers therefore never
		// receive null from this method, and they can tell a failure from an empty result by
		// checking the first element's error code.
		if (list==null){
			list=new ArrayList<SearchModel>();
			String msg_code=BaseJsonHelper.formJsonRS(jsonStr);
			if (!StringUtil.isEmpty(msg_code)){
				SearchModel model=new SearchModel();
				model.setErrorCode(msg_code);
				list.add(model);
			}
		}
		return list;
	}


}
