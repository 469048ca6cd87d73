/*
 * Plain data holder for one feed item, read by SocialViewHolder.populateView. All fields are
 * public, and the numbers are boxed so that a missing value stays null.
 */
package com.zenmebex.android.view_models;

import java.util.List;

/**
 * One item of the social feed. kind picks the row layout ("post", "photo", "comment", or a
 * resource kind such as "event"); entityId identifies the item across updates.
 */
public class SocialObject {
    public String kind;
    public Long entityId;
    public Boolean approved;
    public Integer likeCount;
    public List<?> comments;
    public List<?> mediaObjects;
    public String authorName;
    public String text;
    public String imageUrl;
}
