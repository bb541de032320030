/*
 * Builds lists of integer positions counted from a start position, and joins such lists into
 * comma-separated text.
 */
package com.brasanix.ad.android.util;

import java.util.ArrayList;
import java.util.List;

public class MCPositionUtil {
    public MCPositionUtil(){ }

    /**
     * Adds startPosition + 1 when maxShow reaches showPerPage, then startPosition when startShow
     * is 1; for example start 5, showPerPage 4, maxShow 6, startShow 1 gives [6, 5].
     */
    public static List<Integer> create2Positions(int startPosition,int startShow,int showPerPage,int maxShow){
        List<Integer> positions = new ArrayList<Integer>();
        if(maxShow >= showPerPage){
            positions.add(startPosition + 1);
        }
        if(startShow == 1){
            positions.add(startPosition);
        }
        return positions;
    }

    /**
     * posBlock is half of showPerPage and loadTime is maxShow / posBlock. For example start 10,
     * showPerPage 6, maxShow 9 gives [13, 12, 11], with 10 appended when startShow is 1. A
     * showPerPage below 2 makes posBlock zero and the division throws ArithmeticException.
     */
    public static List<Integer> create3Positions(int startPosition,int startShow, int showPerPage,int maxShow){
        List<Integer> positions = new ArrayList<Integer>();
        int posBlock = showPerPage / 2;
        int loadTime = maxShow / posBlock;
        for (int i=loadTime;i>0;i--){
            positions.add(startPosition + i);
        }
        if(startShow == 1){
            positions.add(startPosition);
        }
        return positions;
    }

    /**
     * Same count as create3Positions, but offsets run from count - 1 down to 0, so start 10 with
     * count 3 gives [12, 11, 10].
     */
    public static List<Integer> createAveragePosition(int startPosition,int showPerPage,int maxShow,int maxLoaded){
        List<Integer> positions = new ArrayList<Integer>();
        int showTimePerPage = showPerPage / 2;
        int loadTimePerPage = maxShow / showTimePerPage;
        for (int i= (loadTimePerPage-1);i>=0;i--){
            positions.add(new Integer(startPosition + i));
        }
        return positions;
    }

    public static List<Integer> createMorePosition(int startPosition,int showPerPage,int maxShow,int maxLoaded){
        List<Integer> positions = new ArrayList<Integer>();
        int showTimePerPage = showPerPage / 2;
        int loadTimePerPage = maxShow / showTimePerPage;
        // Offsets run from the count down to 1, so the start position itself is excluded.
        for (int i= loadTimePerPage;i>0;i--){
            positions.add(new Integer(startPosition + i));
        }
        return positions;
    }

    public static List<Integer> createRefreshPosition(int startPosition,int showPerPage,int maxShow,int maxLoaded){
        List<Integer> positions = new ArrayList<Integer>();
        int showTimePerPage = showPerPage / 2;
        int loadTimePerPage = maxShow / showTimePerPage;
        // Offsets run from the count down to 0 inclusive, one more entry than createMorePosition.
        for (int i= loadTimePerPage;i>=0;i--){
            positions.add(new Integer(startPosition + i));
        }
        return positions;
    }

    /**
     * A null list gives ""; otherwise every element but the last is followed by a comma, so [3, 7]
     * gives "3,7".
     */
    public static String getString(List<Integer> l){
        String s = "";
        if (l == null) {
            return s;
        }
        int count = l.size();
        for (int i = 0; i < count; i++) {
            if (i != count - 1) {
                s = s + String.valueOf(l.get(i)) + ",";
            } else {
                s = s + l.get(i);
            }
        }
        return s;
    }
}
