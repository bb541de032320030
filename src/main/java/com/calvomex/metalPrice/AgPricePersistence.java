/*
 * Keeps the latest quote for one market in the app's private preferences: update flag, date and
 * time, buy, sell, highest, lowest, open, last close and current price strings, two integer
 * counters and a message. Every setter writes a single key and commits synchronously, returning
 * whether storage accepted it; every getter reads the key with a fixed default, "??.??" for
 * prices, an empty string for text and dates, 0 for counters and false for the flag. The file name
 * resource matches the one used by AagPricePersistence and AgtdPricePersistence, so the three
 * classes write into one shared file and rely on distinct key resources to avoid overwriting each
 * other.
 */
package com.calvomex.metalPrice;

import android.content.Context;
import android.content.SharedPreferences;

public class AgPricePersistence {
    /**
     * Used both to open the preferences and to turn key resource ids into key strings on each
     * access.
     */
    private Context mContext;
    /**
     * Package-private, so other classes in this package can read or edit the same preferences
     * directly.
     */
    SharedPreferences pstPref;
    
    public AgPricePersistence(Context context) {
        mContext = context;
        // Within one process Android returns the same preferences object for the same name, so
        // several instances, and the other persistence classes, see each other's committed writes.
        pstPref = mContext.getSharedPreferences(mContext.getString(
                R.string.silver_price_persistence_preference_name),
                Context.MODE_PRIVATE);
    }
    
    public boolean saveStatus(boolean status) {
        // commit() blocks until the value is written and reports failure as false, which is the
        // result returned here.
        boolean saved = pstPref.edit().putBoolean(mContext.getString(
                R.string.var_name_update_status), status).commit();
        return saved;
    }
    
    public Boolean getStatus() {
        // False until a status is first saved.
        Boolean status = pstPref.getBoolean(mContext.getString(
                R.string.var_name_update_status), false);
        return status;
    }
    
    public boolean saveDate(String dateStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_update_date),
						dateStr).commit();
		return saved;
	}
    
    public String getDate() {
		// An empty string means no date was ever stored.
		String dateStr = pstPref.getString(
				mContext.getString(R.string.var_name_update_date),
				"");
		return dateStr;
	}
    
    public boolean saveTime(String timeStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_update_time),
						timeStr).commit();
		return saved;
	}
    
    public String getTime() {
		String timeStr = pstPref.getString(
				mContext.getString(R.string.var_name_update_time),
				"");
		return timeStr;
	}
    
    public boolean saveBuyPrice(String buyPriceStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_buy_price),
						buyPriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid buy price
	 */
    public String getBuyPrice() {
		String buyPriceStr = pstPref.getString(
				mContext.getString(R.string.var_name_buy_price),
				"??.??");
		return buyPriceStr;
	}
    
    public boolean saveSellPrice(String sellPriceStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_sell_price),
						sellPriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid sell price
	 */
    public String getSellPrice() {
		String sellPriceStr = pstPref.getString(
				mContext.getString(R.string.var_name_sell_price),
				"??.??");
		return sellPriceStr;
	}
    
    public boolean saveHighestPrice(String highestPriceStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_highest_price),
						highestPriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid highest price
	 */
    public String getHighestPrice() {
		return pstPref.getString(mContext
				.getString(R.string.var_name_highest_price),
				"??.??");
	}
    
    public boolean saveLowestPrice(String lowestPriceStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_lowest_price),
						lowestPriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid lowest price
	 */
    public String getLowestPrice() {
		return pstPref.getString(mContext
				.getString(R.string.var_name_lowest_price),
				"??.??");
	}
    
    public boolean saveOpenPrice(String openPriceStr) {
		// Like the other prices, the open price is stored exactly as the string passed in; no
		// parsing or validation happens here.
		boolean saved = pstPref.edit()
				.putString(mContext.getString(R.string.var_name_open_price),
						openPriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid open price
	 */
    public String getOpenPrice() {
		return pstPref.getString(mContext.getString(R.string.var_name_open_price),
				"??.??");
	}
    
    public boolean saveLastClosePrice(String lastClosePriceStr) {
		boolean saved = pstPref
				.edit()
				.putString(
						mContext.getString(R.string.var_name_last_close_price),
						lastClosePriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" if the prices are invalid
	 */
    public String getLastClosePrice() {
		return pstPref.getString(
				mContext.getString(R.string.var_name_last_close_price),
				"??.??");
	}
    
    public boolean savePrice(String priceStr) {
		boolean saved = pstPref.edit()
				.putString(mContext.getString(R.string.var_name_price),
						priceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid price
	 */
    public String getPrice() {
		return pstPref.getString(mContext.getString(R.string.var_name_price),
				"??.??");
	}

    public boolean saveTraffic(int traffic) {
        // Stored as an int under its own key; reading before any save yields 0.
        boolean saved = pstPref.edit().putInt(mContext.getString(
                R.string.var_name_traffic), traffic).commit();
        return saved;
    }

    public int getTraffic() {
        int traffic = pstPref.getInt(mContext.getString(
                R.string.var_name_traffic), 0);
        return traffic;
    }
    
    public boolean saveChartTraffic(int traffic) {
        // Kept under a separate key from the value saved by saveTraffic, so the two counters
        // change independently.
        boolean saved = pstPref.edit().putInt(mContext.getString(
                R.string.var_name_chart_traffic), traffic).commit();
        return saved;
    }

    public int getChartTraffic() {
        int traffic = pstPref.getInt(mContext.getString(
                R.string.var_name_chart_traffic), 0);
        return traffic;
    }
    
    public boolean saveMessage(String msg) {
		boolean saved = pstPref.edit()
				.putString(mContext.getString(R.string.var_name_message), msg)
				.commit();
		return saved;
	}
    
    public String getMessage() {
		// Empty string when no message is stored.
		String msg = pstPref.getString(
				mContext.getString(R.string.var_name_message), "");
		return msg;
	}

}
