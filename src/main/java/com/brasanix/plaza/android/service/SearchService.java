package com.brasanix.plaza.android.service;

import com.brasanix.plaza.android.service.model.SearchModel;

import java.util.List;

public interface SearchService {
	/**
	 * Never null: an empty list when nothing matched, or one model holding only the error code.
	 */
	public List<SearchModel> getSearchList(int searchType, String keyword, long boardId,
			int currentPage, int pageSize, String forumKey, int sortType, int filterType);
}
