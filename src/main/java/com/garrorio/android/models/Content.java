/*
 * Describes one media item as a set of string fields with plain accessors, plus string constants
 * that label item types, sub-types, list orders and offline file kinds. Almost every setter stores
 * its argument unchanged. The two accessors with logic are setTitle, which trims non-empty titles,
 * and getComments, which creates an empty list on first read. Nested lists let one item carry its
 * comments and, for a collection, its songs as further Content objects. Subclasses such as Blog
 * can override the id and title accessors to use fields of their own.
 */
package com.garrorio.android.models;

import android.text.TextUtils;

import java.util.ArrayList;

public class Content extends GarrorioBaseModel {

    public static final String NONE = "none";
    /**
     * SUB_TYPE_VIDEO_MOVIE and TYPE_MOVIE both hold "movie", so a string comparison cannot tell
     * that sub-type from that type.
     */
    public static final String SUB_TYPE_VIDEO_MOVIE = "movie";
    public static final String SUB_TYPE_VIDEO_TRAILER = "trailer";
    public static final String SUB_TYPE_VIDEO_EPISODE = "episode";
    public static final String SUB_TYPE_DEDICATE = "dedicate";
    /**
     * TYPE_AUDIO and OFFLINE_TYPE_AUDIO are both "song", and TYPE_VIDEO and OFFLINE_TYPE_VIDEO are
     * both "video". Editing one constant of a pair leaves the other unchanged, so values compared
     * against both would stop matching.
     */
    public static final String TYPE_AUDIO = "song";
    public static final String TYPE_ALBUM = "album";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_MOVIE_VIDEO = "movie_video";
    public static final String TYPE_TV_SERIES = "tvseries";
    public static final String TYPE_SEASON = "season";
    public static final String TYPE_MOVIE = "movie";
    public static final String TYPE_EVENTS = "events";
    public static final String TYPE_BLOG = "blog";
    public static final String TYPE_PLAYLIST = "playlist";
    public static final String TYPE_TONE = "ringtone";
    public static final String TYPE_PROFILE_PIC = "profile_pic";
    public static final String TYPE_STATUS = "status";
    public static final String TYPE_RADIO = "radio";
    /**
     * Matching is by exact string. ORDER_ALL is "ViewAll" while the other orders are lower case,
     * so a check against "viewall" fails.
     */
    public static final String ORDER_ALL = "ViewAll";
    public static final String ORDER_TOP = "top";
    public static final String ORDER_SUGGESTED = "suggested";
    public static final String ORDER_RECENT = "recent";
    /**
     * Sub-type values mix snake case ("new_arrivals") and camel case ("topHits"), and each must be
     * matched exactly as written.
     */
    public static final String SUB_TYPE_NEW_ARRIVALS = "new_arrivals";
    public static final String SUB_TYPE_TOP_HITS = "topHits";
    public static final String SUB_TYPE_RECENTLY_PLAYED = "recentlyPlayed";
    public static final String SUB_TYPE_REPOSTED_SONGS = "repostedSongs";
    public static final String PLAYLISTS = "playlists";
    /**
     * OFFLINE_TYPE_THUMB is the only offline kind that has no equal among the TYPE_ constants.
     */
    public static final String OFFLINE_TYPE_AUDIO = "song";
    public static final String OFFLINE_TYPE_VIDEO = "video";
    public static final String OFFLINE_TYPE_THUMB = "thumb";
    /**
     * Every item value here is a string, including counts, prices and flags such as liked,
     * reposted and isopen, so callers must parse them and be ready for null. Only the few fields
     * initialised further down start with anything other than null.
     */
    private String id, userId, title, length, streamLink, likes, liked, type, reposted, shareUrl, isopen, artistBio;
    private String ring_id, description, downloadUrl, date_created;
    private String song_id, video_id, price, paypal_price, views, category, date_added, video_type;
    private String album_id, page_link, artistprofile_id, artist_name, primary_genre, secondary_genre, is_visible, cover;
    /**
     * UserTitle starts with a capital letter, unlike its neighbours. setUserTitle assigns it
     * without "this." and still works because its parameter is named userTitle.
     */
    private String releaseFormatType, copyRightHolder, copyRightYear, publisher, release_date, priviously_released, original_released_date, label_name, created_date, albumhits, first_name, last_name, UserTitle, pricePoint, page_type, sub_cover, sub_fanpageid, fanpagetitle, isPurchased;
    /**
     * Stays null until setComments is called or getComments is first read, which replaces null
     * with an empty list.
     */
    private ArrayList<Comment> comments;
    private String linkUrl;
    /**
     * These explicit null initialisers match Java's default, so both fields start null like the
     * other strings.
     */
    private String OfflineStreamFile = null;
    private String OfflineStreamThumb = null;
    private String album_language;
    private String songsCount;
    private String thumbnail;
    private String artist;
    /**
     * userid is a separate field from userId in the first field line, with its own accessor pair,
     * so writing one leaves the other unchanged. The "= null" applies only to deepLink, but userid
     * starts null anyway.
     */
    private String userid, deepLink = null;
    private String comments_count, profile_pic;
    /**
     * For a collection item, holds the songs it contains as nested Content objects.
     */
    private ArrayList<Content> songs;
    private String dedicated;
    private String embeded_code;
    /**
     * No method in this class writes streamType, so it keeps this 3 unless it is set by other
     * means.
     */
    private int streamType = 3;
    private boolean mRepeat; //true-if repeat is ON, false-if repeat is OFF
    /**
     * An int flag that starts at 0. setShowAdOnVideo accepts any int without range checks.
     */
    private int showAdOnVideo = 0;

    public String getComments_count() {
        return comments_count;
    }

    public void setComments_count(String comments_count) {
        this.comments_count = comments_count;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getArtistBio() {
        return artistBio;
    }

    public void setArtistBio(String artistBio) {
        this.artistBio = artistBio;
    }

    public String getSub_fanpageid() {
        return sub_fanpageid;
    }

    public void setSub_fanpageid(String sub_fanpageid) {
        this.sub_fanpageid = sub_fanpageid;
    }

    /**
     * Reads userid, not userId; the two are independent fields.
     */
    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPage_type() {
        return page_type;
    }

    public void setPage_type(String page_type) {
        this.page_type = page_type;
    }

    public String getSub_cover() {
        return sub_cover;
    }

    public void setSub_cover(String sub_cover) {
        this.sub_cover = sub_cover;
    }

    public String getFanpagetitle() {
        return fanpagetitle;
    }

    public void setFanpagetitle(String fanpagetitle) {
        this.fanpagetitle = fanpagetitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Reads userId, which is independent of the userid read by getUserid.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Blog overrides this to return its own post title, so the title field here stays unused for
     * blog items.
     */
    public String getTitle() {
        return title;
    }

    /**
     * The plain assignment handles null and "", which are stored unchanged, and keeps them away
     * from trim(), which would throw on null. Any other value is trimmed: " Hello " becomes
     * "Hello", and "   " is non-empty, so it becomes "".
     */
    public void setTitle(String title) {
        this.title = title;
        if (!TextUtils.isEmpty(title)) {
            this.title = title.trim();
        }
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getStreamLink() {
        return streamLink;
    }

    public void setStreamLink(String streamLink) {
        this.streamLink = streamLink;
    }

    public String getLikes() {
        return likes;
    }

    /**
     * Counts such as likes, views and songsCount are plain strings, so no numeric range or
     * overflow check happens, and "1,204" or "abc" is accepted as is.
     */
    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getReposted() {
        return reposted;
    }

    public void setReposted(String reposted) {
        this.reposted = reposted;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    /**
     * Never returns null. A missing list is replaced by a new empty one that is kept, so callers
     * can add to the result directly. After setComments(null), the next call creates a fresh empty
     * list.
     */
    public ArrayList<Comment> getComments() {
        if (comments == null)
            comments = new ArrayList<>();
        return comments;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show through
     * getComments.
     */
    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getIsopen() {
        return isopen;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSong_id() {
        return song_id;
    }

    public void setSong_id(String song_id) {
        this.song_id = song_id;
    }

    public String getPrice() {
        return price;
    }

    /**
     * price, paypal_price and pricePoint are independent strings; setting one does not update the
     * others.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public String getPage_link() {
        return page_link;
    }

    public void setPage_link(String page_link) {
        this.page_link = page_link;
    }

    public String getRing_id() {
        return ring_id;
    }

    public void setRing_id(String ring_id) {
        this.ring_id = ring_id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getIs_visible() {
        return is_visible;
    }

    public void setIs_visible(String is_visible) {
        this.is_visible = is_visible;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getArtistprofile_id() {
        return artistprofile_id;
    }

    public void setArtistprofile_id(String artistprofile_id) {
        this.artistprofile_id = artistprofile_id;
    }

    public String getSongsCount() {
        return songsCount;
    }

    public void setSongsCount(String songsCount) {
        this.songsCount = songsCount;
    }

    /**
     * Unlike getComments, this returns null until setSongs has been called.
     */
    public ArrayList<Content> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<Content> songs) {
        this.songs = songs;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public String getAlbum_language() {
        return album_language;
    }

    public void setAlbum_language(String album_language) {
        this.album_language = album_language;
    }

    public String getPrimary_genre() {
        return primary_genre;
    }

    public void setPrimary_genre(String primary_genre) {
        this.primary_genre = primary_genre;
    }

    public String getSecondary_genre() {
        return secondary_genre;
    }

    public void setSecondary_genre(String secondary_genre) {
        this.secondary_genre = secondary_genre;
    }

    public String getReleaseFormatType() {
        return releaseFormatType;
    }

    public void setReleaseFormatType(String releaseFormatType) {
        this.releaseFormatType = releaseFormatType;
    }

    public String getCopyRightYear() {
        return copyRightYear;
    }

    public void setCopyRightYear(String copyRightYear) {
        this.copyRightYear = copyRightYear;
    }

    public String getCopyRightHolder() {
        return copyRightHolder;
    }

    public void setCopyRightHolder(String copyRightHolder) {
        this.copyRightHolder = copyRightHolder;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getRelease_date() {
        return release_date;
    }

    public void setRelease_date(String release_date) {
        this.release_date = release_date;
    }

    public String getPriviously_released() {
        return priviously_released;
    }

    public void setPriviously_released(String priviously_released) {
        this.priviously_released = priviously_released;
    }

    public String getOriginal_released_date() {
        return original_released_date;
    }

    public void setOriginal_released_date(String original_released_date) {
        this.original_released_date = original_released_date;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getAlbumhits() {
        return albumhits;
    }

    public void setAlbumhits(String albumhits) {
        this.albumhits = albumhits;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getUserTitle() {
        return UserTitle;
    }

    public void setUserTitle(String userTitle) {
        UserTitle = userTitle;
    }

    public String getPricePoint() {
        return pricePoint;
    }

    public void setPricePoint(String pricePoint) {
        this.pricePoint = pricePoint;
    }

    public String getPaypal_price() {
        return paypal_price;
    }

    public void setPaypal_price(String paypal_price) {
        this.paypal_price = paypal_price;
    }

    /**
     * Returns mRepeat, which is false for a newly created object.
     */
    public boolean getRepeat() {
        return this.mRepeat;
    }

    public void setRepeat(boolean repeat) {
        mRepeat = repeat;
    }

    /**
     * Null until setOfflineStreamFile is called, and the thumb path works the same way with its
     * own setter.
     */
    public String getOfflineStreamFile() {
        return OfflineStreamFile;
    }

    public void setOfflineStreamFile(String offlineStreamFile) {
        OfflineStreamFile = offlineStreamFile;
    }

    public String getOfflineStreamThumb() {
        return OfflineStreamThumb;
    }

    public void setOfflineStreamThumb(String offlineStreamThumb) {
        OfflineStreamThumb = offlineStreamThumb;
    }

    public String getVideo_type() {
        return video_type;
    }

    /**
     * Like getVideo_type and getEmbeded_code, this has no matching setter in the class, so it
     * returns null unless the field is filled by other means.
     */
    public String getDeepLink() {
        return deepLink;
    }

    public int getStreamType() {
        return streamType;
    }

    public int getShowAdOnVideo() {
        return showAdOnVideo;
    }

    public void setShowAdOnVideo(int showAdOnVideo) {
        this.showAdOnVideo = showAdOnVideo;
    }

    public String getDedicated() {
        return dedicated;
    }

    public void setDedicated(String dedicated) {
        this.dedicated = dedicated;
    }

    /**
     * Returns the stored text unchanged. A null result only means the value was never set; callers
     * must read the purchase state from the text itself.
     */
    public String getIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(String isPurchased) {
        this.isPurchased = isPurchased;
    }

    public String getEmbeded_code() {
        return embeded_code;
    }
}
