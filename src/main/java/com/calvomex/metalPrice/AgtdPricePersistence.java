/*
 * Persists the latest quote of another market in the app's private preferences: update flag, date,
 * time, newest, highest, lowest, open and close price strings, two int counters and a message.
 * Each save writes one key with a synchronous commit and returns whether it was stored; each get
 * returns the stored value or a default ("??.??" for prices, "" for text, 0 for counters, false
 * for the flag). It opens the same preferences file as AgPricePersistence and AagPricePersistence
 * through one shared name resource, relying on its agtd key resources to stay apart from theirs.
 */
package com.calvomex.metalPrice;

import android.content.Context;
import android.content.SharedPreferences;

public class AgtdPricePersistence {
    
    /**
     * Resolves both the file name and each key name from string resources.
     */
    private Context mContext;
    SharedPreferences pstPref;
    
    public AgtdPricePersistence(Context context) {
        mContext = context;
        // Within one process Android hands back the same preferences object for a given name, so
        // this instance and the other persistence classes observe each other's committed writes.
        pstPref = mContext.getSharedPreferences(mContext.getString(
                R.string.silver_price_persistence_preference_name),
                Context.MODE_PRIVATE);
    }
    
    public boolean saveStatus(boolean status) {
        // commit() writes synchronously; false means the value did not reach storage.
        boolean saved = pstPref.edit().putBoolean(mContext.getString(
                R.string.var_name_agtd_update_status), status).commit();
        return saved;
    }
    
    public Boolean getStatus() {
        // False when nothing has been saved yet.
        Boolean status = pstPref.getBoolean(mContext.getString(
                R.string.var_name_agtd_update_status), false);
        return status;
    }
    
    public boolean saveDate(String dateStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_agtd_update_date),
						dateStr).commit();
		return saved;
	}
    
    public String getDate() {
		String dateStr = pstPref.getString(
				mContext.getString(R.string.var_name_agtd_update_date),
				"");
		return dateStr;
	}
    
    public boolean saveTime(String timeStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_agtd_update_time),
						timeStr).commit();
		return saved;
	}
    
    public String getTime() {
		String timeStr = pstPref.getString(
				mContext.getString(R.string.var_name_agtd_update_time),
				"");
		return timeStr;
	}
    
    public boolean saveNewestPrice(String newestPriceStr) {
		// The current quote is stored here as a newest price, where AgPricePersistence uses
		// savePrice; the string is kept as given, without parsing.
		boolean saved = pstPref
				.edit()
				.putString(
						mContext.getString(R.string.var_name_agtd_newest_price),
						newestPriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid newest price
	 */
    public String getNewestPrice() {
		return pstPref.getString(
				mContext.getString(R.string.var_name_agtd_newest_price),
				"??.??");
	}
    
    public boolean saveHighestPrice(String highestPriceStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_agtd_highest_price),
						highestPriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid highest price
	 */
    public String getHighestPrice() {
		return pstPref.getString(mContext
				.getString(R.string.var_name_agtd_highest_price),
				"??.??");
	}
    
    public boolean saveLowestPrice(String lowestPriceStr) {
		boolean saved = pstPref
				.edit()
				.putString(
						mContext.getString(R.string.var_name_agtd_lowest_price),
						lowestPriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid lowest price
	 */
    public String getLowestPrice() {
		return pstPref.getString(mContext
				.getString(R.string.var_name_agtd_lowest_price),
				"??.??");
	}
    
    public boolean saveOpenPrice(String openPriceStr) {
		boolean saved = pstPref
				.edit()
				.putString(
						mContext.getString(R.string.var_name_agtd_open_price),
						openPriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid open price
	 */
    public String getOpenPrice() {
		return pstPref.getString(
				mContext.getString(R.string.var_name_agtd_open_price),
				"??.??");
	}
    
    public boolean saveClosePrice(String closePriceStr) {
		// Stores a close price, where AgPricePersistence keeps a last close price under a
		// different key.
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_agtd_close_price),
						closePriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" if the prices are invalid
	 */
    public String getClosePrice() {
		return pstPref.getString(
				mContext.getString(R.string.var_name_agtd_close_price),
				"??.??");
	}
    
    public boolean saveTraffic(int traffic) {
        boolean saved = pstPref.edit().putInt(mContext.getString(
                R.string.var_name_agtd_traffic), traffic).commit();
        return saved;
    }

    public int getTraffic() {
        // Defaults to 0 before the first save.
        int traffic = pstPref.getInt(mContext.getString(
                R.string.var_name_agtd_traffic), 0);
        return traffic;
    }
    
    public boolean saveChartTraffic(int traffic) {
        boolean saved = pstPref.edit().putInt(mContext.getString(
                R.string.var_name_agtd_chart_traffic), traffic).commit();
        return saved;
    }

    public int getChartTraffic() {
        int traffic = pstPref.getInt(mContext.getString(
                R.string.var_name_agtd_chart_traffic), 0);
        return traffic;
    }
    
    public boolean saveMessage(String msg) {
		boolean saved = pstPref.edit()
				.putString(mContext.getString(R.string.var_name_agtd_message), msg)
				.commit();
		return saved;
	}
    
    public String getMessage() {
		// Empty when no message has been stored.
		String msg = pstPref.getString(
				mContext.getString(R.string.var_name_agtd_message), "");
		return msg;
	}

}
