/*
 * A loading dialog with one text line that can be tied to an AsyncTask it cancels when it stops.
 * The text view is found in onCreate, which Dialog runs on the first show, so text can only be set
 * after showing; show(String) keeps that order.
 */
package com.brasanix.base.android.ui.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.MCResource;

public class MCLoadDialog extends Dialog{

    private AsyncTask asyncTask;
    private Context context;
    private TextView loadingText;
    private MCResource mcResource;
    
    public MCLoadDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * The cancelable argument is not used; this behaves like the two-argument constructor.
     */
    public MCLoadDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        this.context = context;
    }

    public MCLoadDialog(Context context) {
        super(context);
        this.context = context;
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcResource = MCResource.getInstance(context);
        setContentView(mcResource.getLayoutId("mc_forum_load_dialog"));
        loadingText = (TextView) findViewById(mcResource.getViewId("mc_forum_loading_text"));


    }
    @Override
    protected void onStop() {

        // cancel(true) also allows the task's running thread to be interrupted; with no task set,
        // stopping only closes the dialog.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }

        super.onStop();
    }
    
    public void setAsyncTask(AsyncTask asyncTask) {
        this.asyncTask = asyncTask;
    }
    
    @Override
    public void show() {
        super.show();
    }
    
    public void show(String text) {
        show();
        
        // String concatenation turns a null argument into the text "null" instead of throwing.
        loadingText.setText(""+text);
    }

}
