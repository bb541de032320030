/*
 * Footer pager that lets the user step back, step forward or type a page number, and reports each
 * chosen page to a GoToPageDelegate. The constructor inflates the bar and wires its controls;
 * updatePagerInfo must then be called with the item count to set the total and show the bar. Every
 * navigation path ends in goToPage, which sets currentPage, hides the back or next button at the
 * ends, writes the number into the edit box and calls the delegate. A text watcher keeps the edit
 * box numeric and no larger than the total.
 */
package com.brasanix.base.android.ui.activity.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.delegate.GoToPageDelegate;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

public class MCFooterPagerBar {

	private String TAG = "PagerBar";

	private Button prePageBtn;
	private Button nextPageBtn;
	private TextView totalPageText;
	private EditText pageEdit;
	private Button goToPageBtn;

	private GoToPageDelegate goToPageDelegate;
	private int totalPage;
	/**
	 * Pages are counted from 1.
	 */
	private int currentPage = 1;
	
	private Activity activity;
	private LayoutInflater inflater;
	private View pagerContainer;
	private MCResource resource;
	
	/**
	 * Last accepted text of the edit box; the watcher writes it back when new input is rejected.
	 */
	private String pageEditTempStr;
	
	public MCFooterPagerBar(Activity activity, GoToPageDelegate goToPageDelegate){
		this.activity = activity;
		this.goToPageDelegate = goToPageDelegate;
		resource = MCResource.getInstance(activity);
		
		inflater = LayoutInflater.from(this.activity);
		initPagerBarWidgets();
	}
	

	private void initPagerBarActions() {
		prePageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On page 1 the count stays at 1, yet goToPage still runs and the delegate loads
				// page 1 again.
				if (currentPage > 1) {
					currentPage--;
				}

				goToPage(currentPage);
			}
		});

		nextPageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPage < totalPage) {
					currentPage++;
				}

				goToPage(currentPage);
			}
		});

		goToPageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pageStr = pageEdit.getText().toString();
				if (pageStr.trim().equals("")) {
					return;
				}

				try {
					// Text that does not parse leaves currentPage unchanged, so the current page
					// is loaded again.
					currentPage = Integer.parseInt(pageStr);
				} catch (Exception e) {
					MCLogUtil.e(TAG, "Parse page error. The error page is " + pageStr);
				}

				// Hides the soft keyboard before navigating.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pageEdit.getWindowToken(), 0);
				goToPage(currentPage);
			}
		});
		
		pageEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// setText inside this callback fires it again; the repeat sees the accepted text
				// and takes the last branch.
				try {
					String pageStr = pageEdit.getText().toString();
					if (pageStr.trim().equals("")) {
						return;
					}
					//不能输入字母
					if(!StringUtil.isNumeric(pageStr)){
						
						pageEdit.setText(pageEditTempStr);
						
					} else if(Integer.parseInt(pageStr) > totalPage){
						// Clamped to the total: typing 9 with 5 pages gives "5", and the cursor
						// moves to the end.
						pageEditTempStr = totalPage + "";
						pageEdit.setText(pageEditTempStr);
						int positon = pageEdit.getText().length();
						pageEdit.setSelection(positon);
					} else {
						pageEditTempStr = pageStr;
						// icon30 when the typed page is already shown, icon26 when Go would change
						// the page.
						if(pageEditTempStr.equals(currentPage + "") ){
							goToPageBtn.setBackgroundResource(resource.getDrawableId("mc_forum_icon30"));
						} else {
							goToPageBtn.setBackgroundResource(resource.getDrawableId("mc_forum_icon26"));
						}
					}
				} catch (Exception e) {
					pageEdit.setText(pageEditTempStr);
				}
				
			}
		});

		pageEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int length = pageEdit.getText().length();
				// Selects all the text so a new number replaces it.
				pageEdit.setSelection(0, length);
			}
		});
	}

	private void initPagerBarWidgets() {
		pagerContainer = inflater.inflate(resource.getLayoutId("mc_forum_widget_footer_page_bar"), null);
		prePageBtn = (Button) pagerContainer.findViewById(resource.getViewId("mc_forum_pre_page_btn"));
		nextPageBtn = (Button) pagerContainer.findViewById(resource.getViewId("mc_forum_next_page_btn"));
		goToPageBtn = (Button) pagerContainer.findViewById(resource.getViewId("mc_forum_go_to_btn"));
		pageEdit = (EditText) pagerContainer.findViewById(resource.getViewId("mc_forum_page_edit"));
		totalPageText = (TextView) pagerContainer.findViewById(resource.getViewId("mc_forum_total_page_text"));

		// Requests a numeric keyboard; the watcher still checks what arrives.
		pageEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		initPagerBarActions();
	}

	private void initWidgets(int totalPage) {
		this.totalPage = totalPage;
		pagerContainer.setVisibility(View.VISIBLE);

		initPagerBarActions();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public View getView() {
		return pagerContainer;
	}

	public void goToPage(int goTopage) {
		MCLogUtil.i(TAG, "Go to page " + goTopage);

		this.currentPage = goTopage;
		// Page 0 is treated as page 1.
		if (currentPage == 0) {
			currentPage = 1;
		}

		if (currentPage <= 1) {
			prePageBtn.setVisibility(View.GONE);
		} else {
			prePageBtn.setVisibility(View.VISIBLE);
		}

		if (currentPage >= totalPage) {
			nextPageBtn.setVisibility(View.GONE);
		} else {
			nextPageBtn.setVisibility(View.VISIBLE);
		}
		// Set before setText so the watcher's fallback matches the shown number.
		pageEditTempStr = currentPage+"";
		pageEdit.setText(currentPage + "");
		pageEdit.clearFocus();

		// The delegate runs last, after the buttons and text show the new page.
		goToPageDelegate.goToPage(currentPage);
	}

	public void updatePagerInfo(int count, int pageSize) {
		// Rounds up, with at least one page: count 25 and pageSize 10 give 2 + 1 = 3, while count
		// 0 gives 0, then 1. pageSize must not be 0.
		if (count % pageSize == 0) {
			totalPage = count / pageSize;
		} else {
			totalPage = (count / pageSize) + 1;
		}

		if (totalPage == 0) {
			totalPage = 1;
		}

		// The first call makes the bar visible; later calls only refresh text and buttons.
		if (pagerContainer.getVisibility() != View.VISIBLE) {
			initWidgets(totalPage);
		}

		// currentPage is kept, not reset, when the total changes.
		pageEdit.setText(currentPage + "");

		totalPageText.setText(" / " + totalPage);
		goToPageBtn.setBackgroundResource(resource.getDrawableId("mc_forum_icon30"));
		if (currentPage <= 1) {
			prePageBtn.setVisibility(View.GONE);
		} else {
			prePageBtn.setVisibility(View.VISIBLE);
		}

		if (currentPage >= totalPage) {
			nextPageBtn.setVisibility(View.GONE);
		} else {
			nextPageBtn.setVisibility(View.VISIBLE);
		}

	}
}
