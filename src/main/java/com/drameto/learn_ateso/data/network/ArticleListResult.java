/*
 * Holds one page of an article response from the server: a page count and four article lists. Of
 * these, the code shown reads only the page count and the browsed and draft lists.
 */
package com.drameto.learn_ateso.data.network;

import com.drameto.learn_ateso.models.Article;

import java.util.List;

public class ArticleListResult {

    private int pages_count;
    private List<Article> browsedArticlesList;
    private List<Article> draftArticlesList;
    private List<Article> postedArticlesList;
    private List<Article> likedArticlesList;

    public List<Article> getBrowsedArticlesList() {
        return browsedArticlesList;
    }

    /**
     * Despite its name, this sets the browsed list. The draft, posted and liked lists have no
     * setter in this class.
     */
    public void setArticlesList(List<Article> articlesList) {
        this.browsedArticlesList = articlesList;
    }

    public List<Article> getDraftArticlesList() {
        return draftArticlesList;
    }

    public List<Article> getPostedArticlesList() {
        return postedArticlesList;
    }

    public List<Article> getLikedArticlesList() {
        return likedArticlesList;
    }

    public int getPages_count() {
        return pages_count;
    }

    public void setPages_count(int pages_count) {
        this.pages_count = pages_count;
    }

}
