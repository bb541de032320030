package com.brasanix.forum.android.model;

/**
 * A notice the forum pops up when it opens: its text and the page it links to (may be empty).
 * Type 1 shows it to the app's version `version` (0: to every version), type 2 to the versions
 * older than `version`.
 */
public class PopNoticeModel extends BaseModel {

    private static final long serialVersionUID = 3790262718404733512L;

    private String content;

    private String url;

    private int type;

    private int version;

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
