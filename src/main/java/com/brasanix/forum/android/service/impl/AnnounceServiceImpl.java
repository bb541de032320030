/*
 * Loads pages of announcements and submits announcement verification through AnnounceApiRequester,
 * turning the raw JSON responses into results. getAnnoList hands the response to
 * AnnounceServiceImplHelper. When that yields nothing, it falls back to the rs string from
 * BaseJsonHelper, so the caller still receives a list.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.AnnounceApiRequester;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.service.AnnounceService;
import com.brasanix.forum.android.service.impl.helper.AnnounceServiceImplHelper;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AnnounceServiceImpl implements AnnounceService{
    
    private Context context;
    
    public AnnounceServiceImpl(Context context) {
        super();
        this.context = context;
    }

    public List<AnnoModel> getAnnoList(int page,int pageSize) {

        List<AnnoModel> annoList = new ArrayList<AnnoModel>();

        String annoListStr = AnnounceApiRequester.getAnnoList(context,page,pageSize);

        annoList = AnnounceServiceImplHelper.getAnnounceList(annoListStr);

        // A null or empty parse with a non-empty rs string gives a one-element list whose only
        // content is that error code; an empty rs leaves the list empty but never null.
        if (annoList == null || annoList.size() == 0) {

            if (annoList == null) {
                annoList = new ArrayList<AnnoModel>();
            }

            String rs = BaseJsonHelper.formJsonRS(annoListStr);

            if (!StringUtil.isEmpty(rs)) {
                AnnoModel announce = new AnnoModel();
                announce.setErrorCode(rs);
                annoList.add(announce);
            }
        }

        return annoList;
    }

    /**
     * Returns only the rs string derived from the verify response, not a model.
     */
    public String verifyAnno(int verify, int announceId) {
        String verifyAnno = AnnounceApiRequester.verifyAnno(context,verify,announceId);
        return BaseJsonHelper.formJsonRS(verifyAnno);
    }

}
