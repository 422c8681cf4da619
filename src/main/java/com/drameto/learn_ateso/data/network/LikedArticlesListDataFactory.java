/*
 * Builds a new LikedArticlesListDataSource on each create call, posts it to
 * likedArticlesLiveDataSource and keeps it in likedArticleDataSource, which the getter returns.
 */
package com.drameto.learn_ateso.data.network;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.Article;

public class LikedArticlesListDataFactory extends DataSource.Factory<Integer, Article> {

    private AtesoRepository repository;
    private MutableLiveData<PageKeyedDataSource<Integer, Article>> likedArticlesLiveDataSource = new MutableLiveData<>();
    /**
     * Most recent source made by create; null until create first runs.
     */
    private DataSource<Integer, Article> likedArticleDataSource;

    @NonNull
    @Override
    public DataSource<Integer, Article> create() {
        LikedArticlesListDataSource likedArticlesListDataSource = new LikedArticlesListDataSource();
        // postValue may be called from any thread.
        likedArticlesLiveDataSource.postValue(likedArticlesListDataSource);
        likedArticleDataSource = likedArticlesListDataSource;

        return likedArticlesListDataSource;
    }

    /**
     * Returns the plain source from the last create call, not the LiveData field, and null before
     * the first call.
     */
    public DataSource<Integer, Article> getLikedArticlesLiveDataSource() {
        return likedArticleDataSource;
    }
}
