/*
 * Lists boards to publish into. Each row shows the board name, plus a selection image that is
 * visible only when the board's selected flag is set. A null board list is tolerated: getCount
 * reports 0 and getView returns null. getBoardConvertView sets the shared holder field, and
 * getView reads it right away, so that pair must run together for each row.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.holder.MentionFriendAdapterHolder;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.BoardModel;

import java.util.List;

public class PublishTopicBoardListAdapter extends BaseAdapter {

    private List<BoardModel> boardList;

    private LayoutInflater inflater;

    private MCResource forumResource;

    /**
     * This field is shared by all rows and is valid only for the row getBoardConvertView prepared
     * most recently.
     */
    private MentionFriendAdapterHolder holder;

    public PublishTopicBoardListAdapter(Context context, List<BoardModel> boardList) {
        this.boardList = boardList;
        this.inflater = LayoutInflater.from(context);
        this.forumResource = MCResource.getInstance(context);
    }

    /**
     * Returns a row whose tag holds a holder with the name view bound, reusing convertView when
     * possible, and leaves that holder in the field.
     */
    private View getBoardConvertView(View convertView) {

        if (convertView == null) {
            convertView = inflater.inflate(forumResource
                    .getLayoutId("mc_forum_publish_board_item"), null);
            holder = new MentionFriendAdapterHolder();
            holder.setNameText((TextView)convertView.findViewById(forumResource
                    .getViewId("mc_forum_board_name_text")));
            convertView.setTag(holder);
        } else {
            holder = (MentionFriendAdapterHolder) convertView.getTag();
        }

        // A recycled view with no tag gives a null holder. In that case the view is discarded and
        // a fresh row is inflated.
        if (null == holder) {
            convertView = inflater.inflate(forumResource
                    .getLayoutId("mc_forum_publish_board_item"), null);
            holder = new MentionFriendAdapterHolder();
            holder.setNameText((TextView)convertView.findViewById(forumResource
                    .getViewId("mc_forum_board_name_text")));
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * @return the boardList
     */
    public List<BoardModel> getBoardList() {
        return boardList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never calls getView or getItem for it.
        return null == boardList ? 0 : boardList.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {

        return boardList.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes whenever the list order changes.
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (null == boardList) {
            return null;
        }
        BoardModel boardModel = (BoardModel) this.getItem(position);

        convertView = getBoardConvertView(convertView);
        // The selection image is looked up on every bind because the holder keeps only the name
        // view.
        ImageView imageSelect = (ImageView) convertView.findViewById(forumResource
                .getViewId("mc_forum_select_board_image"));
        holder.getNameText().setText(boardModel.getBoardName());
        // Visibility follows the model's flag on each bind. To change a row's selection, update
        // the model and refresh the adapter.
        if (!boardModel.isSelected()) {
            imageSelect.setVisibility(View.GONE);
        } else {
            imageSelect.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * @param boardList the boardList to set
     */
    public void setBoardList(List<BoardModel> boardList) {
        this.boardList = boardList;
    }

}
