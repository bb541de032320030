package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.AnnoModel;

import java.util.List;

public interface AnnounceService {

    /**
     * A page of the announcements waiting to be verified; on failure one model holding the error
     * code.
     */
    List<AnnoModel> getAnnoList(int page, int pageSize);

    /**
     * Passes (verify 1) or refuses (verify 0) an announcement; null or "" on success, else the
     * error code.
     */
    String verifyAnno(int verify, int announceId);
}
