/*
 * Holds one system message: its id, which has only a setter, and the title, content and creation
 * time, which SystemMessageListAdaptor shows as text.
 */
package calnoren.niustore.pojo;

/**
 * 系统消息
 */
public class MessageBean {
    private Long id;
    // 标题
    private String title;
    // 内容
    private String content;
    // 创建时间
    private String createTime;

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The creation time stays the server's string and is not parsed into a date here.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
