/*
 * A DataSource.Factory for paging through a user's posted articles. On each create() it builds a
 * fresh PostedArticlesListDataSource, posts it to a LiveData and remembers it in a field, so the
 * newest source can be reached later.
 */
package com.drameto.learn_ateso.data.network;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.Article;

public class PostedArticlesListDataFactory extends DataSource.Factory<Integer, Article> {
    private MutableLiveData<PageKeyedDataSource<Integer, Article>> postedArticlesLiveDataSource =
            new MutableLiveData<>();
    private DataSource<Integer, Article> postedArticleDataSource;
    private AtesoRepository repository;

    @Override
    public DataSource<Integer, Article> create() {
        PostedArticlesListDataSource postedArticleDataSource = new PostedArticlesListDataSource();
        postedArticlesLiveDataSource.postValue(postedArticleDataSource);
        this.postedArticleDataSource = postedArticleDataSource;
        return postedArticleDataSource;
    }

    /**
     * Returns the source from the latest create() call, not the LiveData, and returns null before
     * the first call.
     */
    public DataSource<Integer, Article> getPostedArticlesLiveDataSource() {
        return postedArticleDataSource;
    }
}
