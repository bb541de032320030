/*
 * Shows an About screen. initViews binds the layout's views by resource name, initData starts a
 * background task that loads an AboutModel, and when the model arrives updateView fills in or
 * hides each row. The task shows a loading box and progress bar before the fetch and hides them
 * afterwards, posting both changes through mHandler. The click handlers act only after a
 * successful load has stored the model in aboutModel: they copy the phone number to the clipboard,
 * open an email composer, or open a web address.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.view.MCProgressBar;
import com.brasanix.forum.android.model.AboutModel;
import com.brasanix.forum.android.service.impl.AboutServiceImpl;

import java.util.List;

public class AboutActivity extends BaseActivity {

	private TextView descText;
	private TextView emailText;
	private TextView qqText;
	private TextView weiboSina;
	private TextView weiboQQ;
	private TextView telText;
	private TextView websiteText;
	private RelativeLayout loadingBox;
	private MCProgressBar progressBar;
	private Button backBtn;
	/**
	 * Null until the background load returns a model; every click handler that reads it checks for
	 * null, so taps made before then do nothing.
	 */
	private AboutModel aboutModel;

	/**
	 * Separator images hidden together with their row when that row's value is empty: desc uses
	 * line1, email line2, website line3, qq line4, tel line5 and Sina weibo line6, while the QQ
	 * weibo row has none.
	 */
	private ImageView line1, line2, line3, line4, line5, line6;

	@Override
	protected List<String> getRecycledImgUrls() {
		return null;
	}

	@Override
	protected void initData() {
		AboutInfoAsyncTask aboutInfoAsyncTask = new AboutInfoAsyncTask();
		// The task takes no input; the empty Void array only fills execute's varargs.
		aboutInfoAsyncTask
				.execute(new Void[0]);
	}

	@Override
	protected void initViews() {
		setContentView(resource
				.getLayoutId("mc_forum_about_activity"));
		backBtn = (Button) findViewById(resource
				.getViewId("mc_forum_back_btn"));
		descText = (TextView) findViewById(resource
				.getViewId("mc_forum_desc_text"));
		emailText = (TextView) findViewById(resource
				.getViewId("mc_forum_about_email_text"));
		qqText = (TextView) findViewById(resource
				.getViewId("mc_forum_aboout_qq_text"));
		telText = (TextView) findViewById(resource
				.getViewId("mc_forum_about_tel_text"));
		websiteText = (TextView) findViewById(resource
				.getViewId("mc_forum_about_web_text"));
		weiboSina = (TextView) findViewById(resource
				.getViewId("mc_forum_about_webo_qq_text"));
		weiboQQ = (TextView) findViewById(resource
				.getViewId("mc_forum_about_weibo_sina_text"));
		loadingBox = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_loading_container"));
		progressBar = (MCProgressBar) findViewById(resource
				.getViewId("mc_forum_progress_bar"));
		
		line1 = (ImageView) findViewById(resource.getViewId("mc_forum_line1"));
		line2 = (ImageView) findViewById(resource.getViewId("mc_forum_line2"));
		line3 = (ImageView) findViewById(resource.getViewId("mc_forum_line3"));
		line4 = (ImageView) findViewById(resource.getViewId("mc_forum_line4"));
		line5 = (ImageView) findViewById(resource.getViewId("mc_forum_line5"));
		line6 = (ImageView) findViewById(resource.getViewId("mc_forum_line6"));
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		telText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the bare number, without the label prefix shown in the row, and only when
				// it is not blank.
				if (aboutModel != null
						&& aboutModel.getTel() != null
						&& !aboutModel.getTel().trim().equals("")) {
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(aboutModel.getTel());
					warnMessageById("mc_forum_tel_copy_to_clipboard");
				}
			}
		});
		
		emailText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(aboutModel != null){
					// An ACTION_SEND of type text/plain lets the user pick any app that takes
					// plain text; only the recipient address is filled in.
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,  
			                new String[]{aboutModel.getEmail()});   
					startActivity(emailIntent);
				}
			}
		});
		
		websiteText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(aboutModel != null){
					String url = aboutModel.getWebsite();
					if (!url.contains("http://") && !url.contains("https://")) {
						url = "http://" + aboutModel.getWebsite();
					}
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					startActivity(intent);
				}
			}
		});
		
		weiboQQ.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(aboutModel != null){
					// Same scheme handling as the website row, applied to the QQ weibo address.
					String url = aboutModel.getWeibo_qq();
					if (!url.contains("http://") && !url.contains("https://")) {
						url = "http://" + aboutModel.getWeibo_qq();
					}
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					startActivity(intent);
				}
			}
		});
		
		weiboSina.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(aboutModel != null){
					// Same scheme handling as the website row, applied to the Sina weibo address.
					String url = aboutModel.getWeibo_sina();
					if (!url.contains("http://") && !url.contains("https://")) {
						url = "http://" + aboutModel.getWeibo_sina();
					}
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Reads only its parameter, which shadows the field. Each value is compared to "" directly, so
	 * the getters must return non-null strings. A non-empty value shows the label, a space and the
	 * value, and an empty one hides the row and its separator. The two weibo rows show only their
	 * label, because their addresses are used only on click.
	 */
	public void updateView(AboutModel aboutModel) {
		if (aboutModel != null) {
			if (!aboutModel.getDesc().equals("")) {
				descText.setText(aboutModel.getDesc());
			} else {
				descText.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
			}
			if (!aboutModel.getEmail().equals("")) {
				emailText.setText((getResources().getString(resource
						.getStringId("mc_forum_about_email")))
						+ " "
						+ aboutModel.getEmail());
			} else {
				emailText.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
			}
			if (!aboutModel.getQq().equals("")) {
				qqText.setText((getResources().getString(resource
						.getStringId("mc_forum_about_qq")))
						+ " " + aboutModel.getQq());
			} else {
				qqText.setVisibility(View.GONE);
				line4.setVisibility(View.GONE);
			}
			if (!aboutModel.getTel().equals("")) {
				telText.setText((getResources().getString(resource
						.getStringId("mc_forum_about_tel")))
						+ " " + aboutModel.getTel());
			} else {
				telText.setVisibility(View.GONE);
				line5.setVisibility(View.GONE);
			}
			if (!aboutModel.getWebsite().equals("")) {
				websiteText.setText((getResources().getString(resource
						.getStringId("mc_forum_about_web")))
						+ " " + aboutModel.getWebsite());
			} else {
				websiteText.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
			}
			if (!aboutModel.getWeibo_sina().equals("")) {
				weiboSina.setText(getResources().getString(resource
						.getStringId("mc_forum_about_weibo_sina")));
			} else {
				weiboSina.setVisibility(View.GONE);
				line6.setVisibility(View.GONE);
			}
			if (!aboutModel.getWeibo_qq().equals("")) {
				weiboQQ.setText(getResources().getString(resource
						.getStringId("mc_forum_about_weibo_qq")));
			} else {
				weiboQQ.setVisibility(View.GONE);
			}
		}
	}
	
	class AboutInfoAsyncTask extends
			AsyncTask<Void, Void, AboutModel> {

		@Override
		protected AboutModel doInBackground(Void... params) {
			// Runs off the main thread and builds a new service for each run, with the activity as
			// its context.
			AboutServiceImpl aboutService = new AboutServiceImpl(
					AboutActivity.this);
			return aboutService.getAoutInfo();
		}

		@Override
		protected void onPostExecute(AboutModel aboutModel) {
			super.onPostExecute(aboutModel);

			// The loading box is hidden if it is still visible, whether or not a model came back.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (loadingBox.getVisibility() == View.VISIBLE) {
						loadingBox.setVisibility(View.GONE);
						progressBar.hide();
					}
				}
			});

			// The field is set only when a model came back, and that is what makes the click
			// handlers work; on null a warning is shown and the rows keep their layout defaults.
			if (aboutModel != null) {
				updateView(aboutModel);
				AboutActivity.this.aboutModel = aboutModel;
			} else {
				warnMessageById("mc_forum_no_about");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows the loading box and progress bar while the fetch runs.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					loadingBox.setVisibility(View.VISIBLE);
					progressBar.show();
				}
			});
		}
	}
}
