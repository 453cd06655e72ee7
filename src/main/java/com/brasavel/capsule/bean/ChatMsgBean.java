/*
 * Holds one chat message: a local id, the message id, sender and receiver, type, text, a local
 * path and a remote url, a length, state, time and direction. An optional MessageDetail can be
 * attached. The message id has two getters, one returning the long and one its decimal string, and
 * it is written only through setMessageId. All fields are plain values that the setters store
 * without checks.
 */
package com.brasavel.capsule.bean;

public class ChatMsgBean {
    /**
     * Separate from msgId; the two are set through different setters.
     */
    private int id;
    private long msgId;
    private String from;
    private String to;
    private int msgType;
    private String msg;
    /**
     * path and url are stored independently, and nothing here chooses between them.
     */
    private String path;
    private String url;
    private int length;
    private int state;
    private long msgTime;
    private int direction;
    private MessageDetail detail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getMsgId() {
        return msgId;
    }

    /**
     * Example: a msgId of 42 gives "42".
     */
    public String getMessageId() {
        return String.valueOf(msgId);
    }

    /**
     * The only writer of msgId; there is no setMsgId.
     */
    public void setMessageId(long msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public MessageDetail getDetail() {
        return detail;
    }

    public void setDetail(MessageDetail detail) {
        this.detail = detail;
    }

    /**
     * Extra data attached to a message: coordinates, a report time, title, address, content, a
     * target flag and a url of its own, separate from the message's url.
     */
    public static class MessageDetail {
        /**
         * Coordinates are doubles here, whereas PushMessageData keeps them as strings.
         */
        private double latitude;
        private double longitude;
        private long reportTime;
        private String title;
        private String address;
        private String content;
        private boolean target;
        private String url;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public long getReportTime() {
            return reportTime;
        }

        public void setReportTime(long reportTime) {
            this.reportTime = reportTime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isTarget() {
            return target;
        }

        public void setTarget(boolean target) {
            this.target = target;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
