/*
 * Serializable news item extending BaseMensaje: ids, type, text and content, date, link, author,
 * provider, several image URLs, an Instagram user, video codes, an attached MatchObject, a logo
 * number and a provider image. Whether it has a video is answered two ways: hasVideo derives it
 * from the two video code strings, while getVideo returns a flag set on its own, so the two can
 * disagree. toString leaves out the video flag, logo and provider image.
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;

public class News extends BaseMensaje implements Serializable {
    /**
     * Fixed stream identifier for serialization; changing it makes earlier serialized News objects
     * fail to deserialize.
     */
    private static final long serialVersionUID = -1136465998488504143L;
    private boolean esVideo = false;
    /**
     * Public and without accessors, unlike every other field, so it is read and written directly;
     * it is still serialized and appears in toString.
     */
    public int comments;
    private int id;
    private int type;
    private String idStr;
    private String text;
    private String content;
    private DateFan10 date;
    private String link;
    private String author;
    private String provider;
    private String image;
    private String icon;
    private String imgFull;
    private String imgLow;
    private String instagramUser;
    private String videoPCode;
    private String videoEmbedCode;
    /**
     * The attached match is serialized along with the news item, so MatchObject's own
     * serialVersionUID must also match when stored objects are read back.
     */
    private MatchObject match;
    private int logo;
    private String imagenProveedor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIdStr() {
        return idStr;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public DateFan10 getDate() {
        return date;
    }

    public void setDate(DateFan10 date) {
        this.date = date;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImgFull() {
        return imgFull;
    }

    public void setImgFull(String imgFull) {
        this.imgFull = imgFull;
    }

    public String getImgLow() {
        return imgLow;
    }

    public void setImgLow(String imgLow) {
        this.imgLow = imgLow;
    }

    public String getInstagramUser() {
        return instagramUser;
    }

    public void setInstagramUser(String instagramUser) {
        this.instagramUser = instagramUser;
    }

    public String getVideoPCode() {
        return videoPCode;
    }

    public void setVideoPCode(String videoPCode) {
        this.videoPCode = videoPCode;
    }

    public String getVideoEmbedCode() {
        return videoEmbedCode;
    }

    public void setVideoEmbedCode(String videoEmbedCode) {
        this.videoEmbedCode = videoEmbedCode;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    /**
     * True only when both videoEmbedCode and videoPCode are non-null and non-empty. Example: embed
     * code set but videoPCode empty gives false. Whitespace-only strings count as non-empty, since
     * isEmpty checks length only.
     */
    public boolean hasVideo() {
        return videoEmbedCode != null && !videoEmbedCode.isEmpty() && videoPCode != null && !videoPCode.isEmpty();
    }

    /**
     * Returns the stored esVideo flag, which defaults to false and is not derived from the video
     * codes. Bean introspection still sees a read/write property named video through getVideo and
     * setVideo.
     */
    public boolean getVideo() {
        return esVideo;
    }

    public void setVideo(boolean esVideo) {
        this.esVideo = esVideo;
    }

    public MatchObject getMatch() {
        return match;
    }

    public void setMatch(MatchObject match) {
        this.match = match;
    }

    public String getImagenProveedor() {
        return imagenProveedor;
    }

    public void setImagenProveedor(String imagenProveedor) {
        this.imagenProveedor = imagenProveedor;
    }

    /**
     * Omits esVideo, logo and imagenProveedor; the nested match prints through
     * MatchObject.toString, which makes this output long when a match is attached.
     */
    @Override
    public String toString() {
        return "News{" +
                "id=" + id +
                ", type=" + type +
                ", idStr='" + idStr + '\'' +
                ", text='" + text + '\'' +
                ", content='" + content + '\'' +
                ", date=" + date +
                ", link='" + link + '\'' +
                ", author='" + author + '\'' +
                ", provider='" + provider + '\'' +
                ", image='" + image + '\'' +
                ", icon='" + icon + '\'' +
                ", imgFull='" + imgFull + '\'' +
                ", imgLow='" + imgLow + '\'' +
                ", instagramUser='" + instagramUser + '\'' +
                ", videoPCode='" + videoPCode + '\'' +
                ", videoEmbedCode='" + videoEmbedCode + '\'' +
                ", match=" + match +
                ", comments=" + comments +
                '}';
    }

}
