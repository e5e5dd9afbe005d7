/*
 * Plain record for one download row, passed between DownloadManager, DownloadDatabase and
 * DownloadTaskFactory. It offers both public fields and getter and setter pairs over the same
 * fields, so either route reads and writes the same data.
 */
package com.veltetor.downloadprovider.downloads;

import com.veltetor.INoProGuard;

import java.util.List;

public class Downloads implements INoProGuard {

    /**
     * Boxed, so it can be null before the row is stored; DownloadTaskFactory.copyFrom unboxes it
     * into a long and would throw on null.
     */
    public Long _id;
    public String uri;
    /**
     * DownloadTaskFactory keeps only the low 28 bits of this value.
     */
    public int method;
    /**
     * Local file path of the download: DownloadManager deletes or renames the file at this path,
     * and rename rewrites the value.
     */
    public String _data;
    public String mimetype;
    public int destination;
    /**
     * enqueue stores 0 and enqueuePaused stores 1, and DownloadTask.canStart refuses control 1
     * unless status is 190 or 192.
     */
    public int control;
    /**
     * DownloadPaths treats 200–299 and 400–599 as finished, and DownloadManager.rename works only
     * on 200.
     */
    public int status;
    public int numfailed;
    public long lastmod;
    public String cookiedata;
    public String useragent;
    public String referer;
    public long total_bytes;
    public long current_bytes;
    public String etag;
    /**
     * Stored as an int: deleteByUri sets 1, and DownloadTask maps exactly 1 to true.
     */
    public int deleted;
    public String title;
    public String description;
    public int flag;
    public List<String> header_value;

    public Downloads() {

    }

    /**
     * Sets only the id and leaves every other field at its default, such as a null header_value.
     */
    public Downloads(long id) {
        _id = id;
    }

    /**
     * Parameters follow the field order except that title and description come before deleted,
     * flag and header_value, so positional callers must use this order rather than the field list.
     */
    public Downloads(Long _id, String uri, int method, String _data, String mimetype, int destination, int control,
                     int status, int numfailed, long lastmod, String cookiedata, String useragent,
                     String referer, long total_bytes, long current_bytes, String etag, String title,
                     String description, int deleted, int flag, List<String> header_value) {
        this._id = _id;
        this.uri = uri;
        this.method = method;
        this._data = _data;
        this.mimetype = mimetype;
        this.destination = destination;
        this.control = control;
        this.status = status;
        this.numfailed = numfailed;
        this.lastmod = lastmod;
        this.cookiedata = cookiedata;
        this.useragent = useragent;
        this.referer = referer;
        this.total_bytes = total_bytes;
        this.current_bytes = current_bytes;
        this.etag = etag;
        this.title = title;
        this.description = description;
        this.deleted = deleted;
        this.flag = flag;
        this.header_value = header_value;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String get_data() {
        return _data;
    }

    public void set_data(String _data) {
        this._data = _data;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public int getDestination() {
        return destination;
    }

    public void setDestination(int destination) {
        this.destination = destination;
    }

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNumfailed() {
        return numfailed;
    }

    public void setNumfailed(int numfailed) {
        this.numfailed = numfailed;
    }

    public long getLastmod() {
        return lastmod;
    }

    public void setLastmod(long lastmod) {
        this.lastmod = lastmod;
    }

    public String getCookiedata() {
        return cookiedata;
    }

    public void setCookiedata(String cookiedata) {
        this.cookiedata = cookiedata;
    }

    public String getUseragent() {
        return useragent;
    }

    public void setUseragent(String useragent) {
        this.useragent = useragent;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public long getTotal_bytes() {
        return total_bytes;
    }

    public void setTotal_bytes(long total_bytes) {
        this.total_bytes = total_bytes;
    }

    public long getCurrent_bytes() {
        return current_bytes;
    }

    public void setCurrent_bytes(long current_bytes) {
        this.current_bytes = current_bytes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public List<String> getHeader_value() {
        return header_value;
    }

    public void setHeader_value(List<String> header_value) {
        this.header_value = header_value;
    }

    /**
     * Builds one line with each field's label and value and quotes the string fields. The id
     * appears under the label "id".
     */
    @Override
    public String toString() {
        return "Downloads{" +
                "id=" + _id +
                ", uri='" + uri + '\'' +
                ", method=" + method +
                ", _data='" + _data + '\'' +
                ", mimetype='" + mimetype + '\'' +
                ", destination=" + destination +
                ", control=" + control +
                ", status=" + status +
                ", numfailed=" + numfailed +
                ", lastmod=" + lastmod +
                ", cookiedata='" + cookiedata + '\'' +
                ", useragent='" + useragent + '\'' +
                ", referer='" + referer + '\'' +
                ", total_bytes=" + total_bytes +
                ", current_bytes=" + current_bytes +
                ", etag='" + etag + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", deleted=" + deleted +
                ", header_value=" + header_value +
                '}';
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
