/*
 * Stores and reads back one snapshot of a quoted price for one market in the app's private
 * preferences: an update flag, date and time strings, buy, sell, highest, lowest and current price
 * strings, and a message. Each save method writes one key and commits at once, and each get method
 * returns the stored value or a fixed default when the key was never written. The preferences file
 * name comes from the same string resource used by AgPricePersistence and AgtdPricePersistence, so
 * all three share one file and are kept apart only by their key resources.
 */
package com.calvomex.metalPrice;

import android.content.Context;
import android.content.SharedPreferences;

public class AagPricePersistence {
    /**
     * Kept so each call can turn a key resource id into its key string, which means key text lives
     * in resources rather than in this class.
     */
    private Context mContext;
    SharedPreferences pstPref;
    
    public AagPricePersistence(Context context) {
        mContext = context;
        // MODE_PRIVATE limits the file to this app; the handle is opened once here and reused by
        // every accessor.
        pstPref = mContext.getSharedPreferences(mContext.getString(
                R.string.silver_price_persistence_preference_name),
                Context.MODE_PRIVATE);
    }
    
    public boolean saveStatus(boolean status) {
        // commit() writes synchronously and returns false if storage rejected the write, and that
        // result is what the caller receives.
        boolean saved = pstPref.edit().putBoolean(mContext.getString(
                R.string.var_name_aag_update_status), status).commit();
        return saved;
    }
    
    public Boolean getStatus() {
        // Defaults to false when no status has been saved yet, e.g. on first launch.
        Boolean status = pstPref.getBoolean(mContext.getString(
                R.string.var_name_aag_update_status), false);
        return status;
    }
    
    public boolean saveDate(String dateStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_aag_update_date),
						dateStr).commit();
		return saved;
	}
    
    public String getDate() {
		// An empty string means no date was ever saved.
		String dateStr = pstPref.getString(
				mContext.getString(R.string.var_name_aag_update_date),
				"");
		return dateStr;
	}
    
    public boolean saveTime(String timeStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_aag_update_time),
						timeStr).commit();
		return saved;
	}
    
    public String getTime() {
		String timeStr = pstPref.getString(
				mContext.getString(R.string.var_name_aag_update_time),
				"");
		return timeStr;
	}
    
    public boolean saveBuyPrice(String buyPriceStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_aag_buy_price),
						buyPriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid buy price
	 */
    public String getBuyPrice() {
		// Prices are kept as the exact strings given to the save method, so no number parsing or
		// formatting happens here.
		String buyPriceStr = pstPref.getString(
				mContext.getString(R.string.var_name_aag_buy_price),
				"??.??");
		return buyPriceStr;
	}
    
    public boolean saveSellPrice(String sellPriceStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_aag_sell_price),
						sellPriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid sell price
	 */
    public String getSellPrice() {
		String sellPriceStr = pstPref.getString(
				mContext.getString(R.string.var_name_aag_sell_price),
				"??.??");
		return sellPriceStr;
	}
    
    public boolean saveHighestPrice(String highestPriceStr) {
		boolean saved = pstPref.edit().putString(mContext.getString(
				R.string.var_name_aag_highest_price), highestPriceStr)
				.commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid highest price
	 */
    public String getHighestPrice() {
		return pstPref.getString(mContext
				.getString(R.string.var_name_aag_highest_price),
				"??.??");
	}
    
    public boolean saveLowestPrice(String lowestPriceStr) {
		boolean saved = pstPref.edit()
				.putString(
						mContext.getString(R.string.var_name_aag_lowest_price),
						lowestPriceStr).commit();
		return saved;
	}
    
    /**
	 * @return "??.??" represents invalid lowest price
	 */
    public String getLowestPrice() {
		return pstPref.getString(mContext
				.getString(R.string.var_name_aag_lowest_price),
				"??.??");
	}
    
    public boolean savePrice(String priceStr) {
		boolean saved = pstPref.edit()
				.putString(mContext.getString(R.string.var_name_aag_price),
						priceStr).commit();
		return saved;
	}
    
    public String getPrice() {
		return pstPref.getString(mContext.getString(R.string.var_name_aag_price),
				"??.??");
	}
    
    public boolean saveMessage(String msg) {
		boolean saved = pstPref.edit()
				.putString(mContext.getString(R.string.var_name_aag_message), msg)
				.commit();
		return saved;
	}
    
    public String getMessage() {
		// Empty when no message has been stored.
		String msg = pstPref.getString(
				mContext.getString(R.string.var_name_aag_message), "");
		return msg;
	}
}
