/*
 * Holds one saved draft: its id, title, content, chosen board and poll options, each stored as
 * given.
 */
package com.brasanix.forum.android.model;

/**
 * A draft of a publish screen, kept on the device under its id (1 to 4, one a screen).
 */
public class TopicDraftModel extends BaseModel {

    private static final long serialVersionUID = 1039707199724355976L;

    /**
     * setId accepts any long; nothing here keeps the id within the range the class comment gives.
     */
    private long id;

    private String title;

    private String content;

    /**
     * boardId defaults to 0 and boardName to null, so a draft saved before a board is picked
     * carries both unset.
     */
    private long boardId;

    private String boardName;

    /**
     * the poll's options as a JSON array
     */
    private String voteString;

    public long getBoardId() {
        return boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVoteString() {
        return voteString;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the JSON text as given; it is neither parsed nor checked here.
     */
    public void setVoteString(String voteString) {
        this.voteString = voteString;
    }
}
