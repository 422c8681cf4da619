/*
 * Supplies the paging library with data sources for the browsed-articles list. Each create() call
 * makes a fresh ArticlesListDataSource, posts it to a LiveData and also keeps it as the latest
 * source. The getter returns that latest source.
 */
package com.drameto.learn_ateso.data.network;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.Article;

public class ArticlesListDataFactory extends DataSource.Factory<Integer, Article> {

    private AtesoRepository repository;
    private MutableLiveData<PageKeyedDataSource<Integer, Article>> browsedArticlesLiveDataSource = new MutableLiveData<>();
    private DataSource<Integer, Article> articleDataSource;

    public ArticlesListDataFactory(Context context) {
    }

    @Override
    public DataSource<Integer, Article> create() {
        // Instantiate your DataSource
        ArticlesListDataSource articlesListDataSource = new ArticlesListDataSource();

        browsedArticlesLiveDataSource.postValue(articlesListDataSource);
        articleDataSource = articlesListDataSource;
        return articlesListDataSource;
    }

    /**
     * Returns the source made by the most recent create(), or null if create() has not run yet.
     * Whatever its name says, this returns the source itself, not the LiveData.
     */
    public DataSource<Integer, Article> getBrowsedArticlesLiveDataSource() {
        return articleDataSource;
    }
}
